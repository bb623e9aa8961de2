package kd.bos.mvc;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

/**
 * Stand-in for the host platform's SessionManager: the pages open in the current session, by page id.
 * The stand-in has one session per JVM; whoever opens a page registers its view with addView.
 */
public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new HashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /**
     * 取已打开的页面
     *
     * @param pageId 页面id
     * @return 页面，未打开时为 null
     */
    public synchronized IFormView getView(String pageId) {
        return views.get(pageId);
    }

    /**
     * 登记已打开的页面（替身由打开页面的一方调用）
     */
    public synchronized void addView(IFormView view) {
        views.put(view.getPageId(), view);
    }
}
