/**
 * Stand-in for the host platform's ResManager: user texts come back as the caller wrote them
 * (no resource bundles here), formatted only when arguments are given.
 */
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {

    /**
     * 返回传入的文本
     */
    public static String loadKDString(String text, String key, String project) {
        return text;
    }

    /**
     * 返回传入的文本；有参数时按 String.format 填入参数
     */
    public static String loadKDString(String text, String key, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return String.format(text, args);
    }

    /**
     * 返回传入文本的多语言值
     */
    public static LocaleString getLocaleString(String text, String key, String project) {
        return new LocaleString(text);
    }
}
