/**
 * Stand-in for the host platform's StringUtils (kd.bos.dataentity.utils): null-safe string checks,
 * split on a set of separator characters, join.
 */
package kd.bos.dataentity.utils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    public static final String EMPTY = "";

    public static boolean isBlank(String str) {
        return isBlank((CharSequence) str);
    }

    /**
     * null、空串或只含空白字符时为 true
     */
    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * null 为 true，其余按 toString() 的结果判断
     */
    public static boolean isBlank(Object obj) {
        return obj == null || isBlank(obj.toString());
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean isNotBlank(Object obj) {
        return !isBlank(obj);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static boolean equalsIgnoreCase(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }

    public static String[] split(String str, String separatorChars) {
        return split(str, separatorChars, -1);
    }

    /**
     * 按分隔字符拆分：separatorChars 中的每个字符都是分隔符（如 "\\." 按点拆分），
     * 相邻的分隔符视为一个，不产生空串；max 大于 0 时最多拆成 max 段，最后一段保留剩余部分。
     * str 为 null 时返回 null。
     */
    public static String[] split(String str, String separatorChars, int max) {
        if (str == null) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        int start = -1;
        for (int i = 0; i < str.length(); i++) {
            boolean separator = separatorChars.indexOf(str.charAt(i)) >= 0;
            if (separator && start >= 0) {
                parts.add(str.substring(start, i));
                start = -1;
            } else if (!separator && start < 0) {
                if (max > 0 && parts.size() == max - 1) {
                    parts.add(str.substring(i));
                    return parts.toArray(new String[0]);
                }
                start = i;
            }
        }
        if (start >= 0) {
            parts.add(str.substring(start));
        }
        return parts.toArray(new String[0]);
    }

    public static String join(Object[] array, char separator) {
        return join(array, String.valueOf(separator));
    }

    /**
     * 用分隔符连接数组元素，null 元素作空串；数组为 null 时返回 null
     */
    public static String join(Object[] array, String separator) {
        if (array == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            if (array[i] != null) {
                sb.append(array[i]);
            }
        }
        return sb.toString();
    }
}
