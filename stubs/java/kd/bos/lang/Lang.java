/**
 * Stand-in for the host platform's Lang: the languages, named like "zh_CN"; the current one comes
 * from the RequestContext.
 */
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {

    zh_CN, zh_TW, en_US;

    /**
     * 当前语言
     */
    public static Lang get() {
        return RequestContext.get().getLang();
    }

    /**
     * 按名称（如 "en_US"）取语言
     */
    public static Lang from(String name) {
        return valueOf(name);
    }
}
