/*
 * Builds a page from its definition in a fixed order: model, initial entry rows, a control for
 * each field, then the listed controls, then the plugin. open then runs the plugin's events in
 * sequence and resets change tracking at the end. What a browser client would display is kept in
 * lists and maps for the caller to read instead.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.SessionManager;

/**
 * Stand-in for the host platform's FormView: an open page built from its page definition (the model of its
 * fields and entries, an entry starting with the "rows" its definition gives, a control per field and per
 * listed control, the plugin), kept in the session. It keeps
 * what it shows so a caller can read it: notifications ("tip: ...", "success: ...", "error: ...",
 * "message: ..."), the pending confirm, the pages it opened, enabled and visible states (a page opened in the
 * VIEW status locks its fields), downloads. A caller acts as the user: {@link #click}, {@link #itemClick},
 * values through {@link #getModel()}, {@link #answerConfirm}, {@link #close}, the client's state of a control
 * ({@link #setViewState}), and the controls' own actions.
 */
public class FormView implements IFormView {

    private static final String[] CONTROL_PACKAGES = { "kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.list." };

    private final FormShowParameter parameter;

    private final FormView parent;

    private final AbstractFormPlugin plugin;

    private final FormDataModel model;

    private final Map<String, String> cache = new HashMap<>();

    private final Map<String, Control> controls = new HashMap<>();

    private final Set<String> clickKeys = new HashSet<>();

    private final Map<String, Boolean> enabled = new HashMap<>();

    private final Map<String, Boolean> visible = new HashMap<>();

    private final List<String> notifications = new ArrayList<>();

    private final List<FormView> shownForms = new ArrayList<>();

    private final List<String> downloads = new ArrayList<>();

    private final Map<String, Object> viewStates = new HashMap<>();

    private String confirmMessage;

    private ConfirmCallBackListener confirmListener;

    private Object returnData;

    private boolean closed;

    private boolean activated;

    private boolean opening;

    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }
    };

    public FormView(FormShowParameter parameter, FormView parent, JSONObject definition) {
        this.parameter = parameter;
        this.parent = parent;
        JSONObject typeDef = new JSONObject(definition);
        typeDef.put("name", parameter.getFormId());
        MainEntityType type = EntityMetadataCache.mainType(typeDef);
        this.model = new FormDataModel(type, this);
        JSONArray fieldDefs = definition.getJSONArray("properties");
        for (int i = 0; fieldDefs != null && i < fieldDefs.size(); i++) {
            model.batchCreateNewEntryRow(fieldDefs.getJSONObject(i).getString("name"),
                    fieldDefs.getJSONObject(i).getIntValue("rows"));
        }
        Map<String, String> editors = new HashMap<>();
        collectEditors(definition.getJSONArray("properties"), editors);
        for (IDataEntityProperty field : type.getAllFields().values()) {
            String editor = editors.get(field.getName());
            addControl(newControl(editor != null ? editor : field instanceof BasedataProp ? "BasedataEdit"
                    : field instanceof ComboProp ? "ComboEdit" : "TextEdit"), field.getName());
        }
        JSONArray controlDefs = definition.getJSONArray("controls");
        for (int i = 0; controlDefs != null && i < controlDefs.size(); i++) {
            String key = controlDefs.getJSONObject(i).getString("key");
            Control control = newControl(controlDefs.getJSONObject(i).getString("type"));
            if (control instanceof EntryGrid) {
                EntryProp entry = (EntryProp) type.getProperties().get(key);
                for (IDataEntityProperty field : entry.getDynamicCollectionItemPropertyType().getProperties()) {
                    // the grid's columns are the entry's defined fields, not its id and seq
                    if (!"id".equals(field.getName()) && !"seq".equals(field.getName())
                            && controls.get(field.getName()) instanceof FieldEdit) {
                        ((EntryGrid) control).getFieldEdits().add((FieldEdit) controls.get(field.getName()));
                    }
                }
            }
            addControl(control, key);
        }
        String pluginClass = definition.getString("plugin");
        try {
            this.plugin = pluginClass == null ? new AbstractFormPlugin() {
            } : (AbstractFormPlugin) Class.forName(pluginClass).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDBizException("页面" + parameter.getFormId() + "的插件" + pluginClass + "无法创建：" + e);
        }
        plugin.setView(this);
    }

    /** the edit controls the definition names for its fields ("control"), entries' fields included */
    private static void collectEditors(JSONArray fields, Map<String, String> editors) {
        for (int i = 0; fields != null && i < fields.size(); i++) {
            JSONObject field = fields.getJSONObject(i);
            if (field.containsKey("control")) {
                editors.put(field.getString("name"), field.getString("control"));
            }
            collectEditors(field.getJSONArray("properties"), editors);
        }
    }

    private static Control newControl(String type) {
        for (String pkg : CONTROL_PACKAGES) {
            try {
                return (Control) Class.forName(pkg + type).newInstance();
            } catch (ClassNotFoundException e) {
                // next package
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return new Control();
    }

    protected void addControl(Control control, String key) {
        control.setKey(key);
        control.setView(this);
        controls.put(key, control);
    }

    /**
     * 按平台的顺序触发页面的事件：initialize, registerListener, afterCreateNewData, beforeBindData, afterBindData；
     * 打开过程中设置的值是初始化，不触发 propertyChanged
     */
    public void open() {
        EventObject e = new EventObject(this);
        opening = true;
        plugin.initialize();
        plugin.registerListener(e);
        beforeCreateNewData(e);
        plugin.afterCreateNewData(e);
        plugin.beforeBindData(e);
        plugin.afterBindData(e);
        opening = false;
        model.setDataChanged(false);
        afterBindData();
    }

    protected void beforeCreateNewData(EventObject e) {
    }

    protected void afterBindData() {
    }

    public AbstractFormPlugin getPlugin() {
        return plugin;
    }

    boolean isOpening() {
        return opening;
    }

    public void listenClicks(String... keys) {
        for (String key : keys) {
            clickKeys.add(key);
        }
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return pageId == null ? null : SessionManager.getCurrent().getView(pageId);
    }

    @Override
    public void activate() {
        activated = true;
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    @Override
    public void showTipNotification(String message, int duration) {
        // The duration is ignored in this stub, whereas the host platform shows the tip for that
        // long.
        showTipNotification(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add("success: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    @Override
    public void showErrMessage(String errorCode, String message) {
        notifications.add("error: " + message + " " + errorCode);
    }

    @Override
    public void showMessage(String message) {
        notifications.add("message: " + message);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        // Only the message and listener are kept; detail, options, confirm type and button names
        // are ignored here, unlike the host platform, where they shape the dialog.
        confirmMessage = message;
        confirmListener = listener;
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener) {
        showConfirm(message, null, options, type, listener, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, ConfirmTypes.Default, listener, null);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // The child page is opened at once and its plugin events run before this call returns; the
        // host platform opens it through the client after the current request.
        shownForms.add(SessionManager.getCurrent().open(parameter, this));
    }

    /** the stand-in host has no client to send actions to */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void returnDataToParent(Object returnData) {
        this.returnData = returnData;
    }

    /**
     * 关闭页面：插件可在 beforeClosed 中取消；关闭后把返回数据交给打开时指定的回调
     */
    @Override
    public void close() {
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        plugin.beforeClosed(e);
        if (e.isCancel()) {
            return;
        }
        closed = true;
        SessionManager.getCurrent().removeView(getPageId());
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack == null) {
            return;
        }
        ClosedCallBackEvent closed = new ClosedCallBackEvent(this, callBack.getActionId(), returnData);
        if (callBack.getPlugin() instanceof BasedataEdit) {
            ((BasedataEdit) callBack.getPlugin()).closedCallBack(closed);
        } else {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(closed);
        }
    }

    /** the stand-in host has no client: a caller reads the values from the model */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + row, enable);
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void download(String url) {
        // Only the URL is recorded; the host platform has the client fetch it.
        downloads.add(url);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(Class<T> serviceClass) {
        if (serviceClass != IClientViewProxy.class) {
            throw new IllegalArgumentException("页面不提供服务" + serviceClass.getName());
        }
        IClientViewProxy proxy = viewStates::get;
        return (T) proxy;
    }

    // ---- what the user does

    /** 点击按钮或字段（插件须已用 addClickListeners 监听） */
    public void click(String key) {
        if (!clickKeys.contains(key)) {
            throw new IllegalStateException("页面" + parameter.getFormId() + "没有监听" + key + "的点击");
        }
        plugin.click(new EventObject(getControl(key)));
    }

    /** 点击工具栏按钮 */
    public void itemClick(String itemKey) {
        plugin.itemClick(new ItemClickEvent(this, itemKey));
    }

    /** 客户端提交的控件状态，如文本字段中光标的位置 */
    public void setViewState(String key, Object state) {
        viewStates.put(key, state);
    }

    /** 回答当前的确认框 */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirmListener;
        confirmMessage = null;
        confirmListener = null;
        ((IConfirmCallBack) listener.getPlugin())
                .confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
    }

    // ---- what the page shows

    public List<String> getNotifications() {
        return notifications;
    }

    /** the confirm waiting for an answer; null when none */
    public String getConfirmMessage() {
        return confirmMessage;
    }

    /** the pages opened from this one, in order */
    public List<FormView> getShownForms() {
        return shownForms;
    }

    public boolean isEnabled(String key) {
        Boolean enable = enabled.get(key);
        return enable != null ? enable
                : !(parameter.getStatus() == OperationStatus.VIEW && controls.get(key) instanceof FieldEdit);
    }

    public boolean isVisible(String key) {
        return !Boolean.FALSE.equals(visible.get(key));
    }

    public List<String> getDownloads() {
        return downloads;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isActivated() {
        return activated;
    }
}
