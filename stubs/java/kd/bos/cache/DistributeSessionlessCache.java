/**
 * Stand-in for the host platform's DistributeSessionlessCache: in-process counters per key.
 */
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class DistributeSessionlessCache {

    private final Map<String, long[]> counters = new HashMap<>();

    /**
     * 计数加一并返回新值；计数在最后一次调用后 timeout 秒过期，过期后从 1 重新开始
     */
    public synchronized Long inc(String key, int timeout) {
        long now = System.currentTimeMillis();
        long[] counter = counters.get(key);
        if (counter == null || counter[1] < now) {
            counter = new long[]{0L, 0L};
            counters.put(key, counter);
        }
        counter[0]++;
        counter[1] = now + timeout * 1000L;
        return counter[0];
    }
}
