/**
 * Stand-in for the host platform's RequestContext: one context for the whole JVM (user, account,
 * language). Defaults: user "1", account "0", language zh_CN; the example and tests set the user
 * and the language.
 */
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private volatile String userId = "1";

    private volatile String accountId = "0";

    private volatile Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return CURRENT;
    }

    public static RequestContext getOrCreate() {
        return CURRENT;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCurrUserId() {
        return Long.parseLong(userId);
    }

    public String getAccountId() {
        return accountId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
