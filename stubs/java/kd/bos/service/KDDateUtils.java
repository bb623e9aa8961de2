/**
 * Stand-in for the host platform's KDDateUtils: the current time of the JVM, and dates read from text.
 */
package kd.bos.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KDDateUtils {

    public static Date now() {
        return new Date();
    }

    /**
     * 文本转为日期："yyyy-MM-dd" 或 "yyyy-MM-dd HH:mm:ss"
     *
     * @throws IllegalArgumentException 不是这两种格式的日期
     */
    public static Date parseDate(String text) {
        String value = text.trim();
        try {
            return new SimpleDateFormat(value.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(value);
        } catch (ParseException e) {
            throw new IllegalArgumentException("不是日期：" + value, e);
        }
    }
}
