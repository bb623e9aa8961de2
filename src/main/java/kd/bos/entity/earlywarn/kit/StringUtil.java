/*
 * Small string helpers of the engine and the message compiler.
 */
package kd.bos.entity.earlywarn.kit;

import java.util.Collection;

/**
 * 字符串工具
 *
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * 非 null 且含非空白字符
     */
    public static boolean isNotBlank(String str) {
        return str != null && !str.trim().isEmpty();
    }

    /**
     * null 为空串，其余为 toString()
     */
    public static String toSafeString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * 用逗号连接，null 元素为空串；集合为 null 时返回空串
     */
    public static String join(Collection<?> collection) {
        if (collection == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object item : collection) {
            if (!first) {
                sb.append(',');
            }
            sb.append(toSafeString(item));
            first = false;
        }
        return sb.toString();
    }
}
