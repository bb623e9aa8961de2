package kd.bos.mvc;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/**
 * Stand-in for the host platform's SessionManager: the pages open in the current session, by page id. The
 * stand-in has one session per JVM. It opens a page by form id from its page definition
 * ({@code forms/<formId>.json} on the class path: "plugin", "caption" (the page's caption when the caller
 * set none), "properties" as in entity definitions, "controls"; a list page names the "entity" it lists) and
 * keeps it until it closes. A list page opened with a ListShowParameter and no definition of its own is a
 * plain list of its billFormId.
 */
public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new HashMap<>();

    private Map<String, JSONObject> forms;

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

    public synchronized void removeView(String pageId) {
        views.remove(pageId);
    }

    /**
     * 用户打开页面（如从菜单）
     */
    public FormView showForm(FormShowParameter parameter) {
        return open(parameter, null);
    }

    /**
     * 打开页面：按表单id读取页面定义，建立模型、视图和插件，触发页面事件；该页面id的页面已打开时激活它
     *
     * @param parent 打开它的页面，没有时为 null
     */
    public FormView open(FormShowParameter parameter, FormView parent) {
        FormView opened = (FormView) getView(parameter.getPageId());
        if (opened != null) {
            opened.activate();
            return opened;
        }
        JSONObject definition = forms().get(parameter.getFormId());
        if (definition == null && parameter instanceof ListShowParameter) {
            definition = new JSONObject();
            definition.put("entity", ((ListShowParameter) parameter).getBillFormId());
        } else if (definition == null) {
            throw new KDBizException("页面" + parameter.getFormId() + "不存在。");
        }
        if (parameter.getCaption() == null) {
            parameter.setCaption(definition.getString("caption"));
        }
        if (parameter.getPageId() == null) {
            parameter.setPageId(UUID.randomUUID().toString());
        }
        FormView view = definition.containsKey("entity") ? new ListView(parameter, parent, definition)
                : new FormView(parameter, parent, definition);
        synchronized (this) {
            views.put(view.getPageId(), view);
        }
        view.open();
        return view;
    }

    private synchronized Map<String, JSONObject> forms() {
        if (forms == null) {
            forms = new HashMap<>();
            for (String text : EntityMetadataCache.definitions("forms/")) {
                JSONObject definition = JSON.parseObject(text);
                forms.put(definition.getString("formId"), definition);
            }
        }
        return forms;
    }
}
