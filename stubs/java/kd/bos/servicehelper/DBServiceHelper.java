/**
 * Stand-in for the host platform's DBServiceHelper: ids unique within the JVM.
 */
package kd.bos.servicehelper;

import java.util.concurrent.atomic.AtomicLong;

public class DBServiceHelper {

    private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis() * 1000L);

    /**
     * 全局唯一的递增长整型 id
     */
    public static long genGlobalLongId() {
        return LAST_ID.incrementAndGet();
    }

    /**
     * 全局唯一的字符串 id（递增 id 的 36 进制大写形式）
     */
    public static String genStringId() {
        return Long.toString(genGlobalLongId(), 36).toUpperCase();
    }
}
