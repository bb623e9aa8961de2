/*
 * Null-safe string helpers of the early-warning pages: blank checks, safe conversion, comma
 * joining, and the date and time-of-day texts of the run-cycle dialog.
 */
package kd.bos.designer.earlywarn.kit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 字符串工具
 *
 */
public class StringKit {

    private static final String COMMA = ",";

    /**
     * null、空串或只含空白字符时为 true
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * 两个都为 null 时也相等
     */
    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * null 转为空串，其余取 toString()
     */
    public static String toSafeString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * 用逗号连接，null 元素作空串；列表为 null 时返回空串。RunCyclePeriod.getList 按逗号拆回。
     */
    public static String join(List<String> list) {
        if (list == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(COMMA);
            }
            sb.append(toSafeString(list.get(i)));
        }
        return sb.toString();
    }

    /**
     * 按格式输出日期，日期为 null 时返回空串
     */
    public static String formatDate(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 按格式解析日期，空串或格式不对时返回 null
     */
    public static Date strToDate(String str, String pattern) {
        if (isBlank(str)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(str.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 一天中的秒数转为 HH:mm:ss，如 3661 为 01:01:01；null 时返回空串
     */
    public static String secondToTime(Integer seconds) {
        if (seconds == null) {
            return "";
        }
        int value = seconds;
        return String.format("%02d:%02d:%02d", value / 3600, value % 3600 / 60, value % 60);
    }
}
