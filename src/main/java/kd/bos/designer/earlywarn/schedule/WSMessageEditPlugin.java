/*
 * Runs a modal dialog in which the user edits a warning message and inserts field placeholders of
 * the form {id} by clicking leaf nodes of a field tree, then hands the text and a quick-process
 * flag back to the opener. The static show method packs the message and the tree, as JSON, into
 * the form's custom parameters. afterCreateNewData reads them to build the tree and prefill the
 * text. treeNodeClick splices a placeholder in at the cursor. On OK, each placeholder is checked
 * against the tree's leaf ids, and unknown ones must be confirmed before the data is returned. The
 * tree is rebuilt from the parameter on every getRootNode call, while the leaf-id list is cached
 * in the page cache under "fieldNodeList".
 */
package kd.bos.designer.earlywarn.schedule;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.earlywarn.kit.CollectionKit;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.earlywarn.kit.StringTemplateParser;
import kd.bos.entity.earlywarn.warnschedule.MessageContent;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 预警消息内容填写
 */
public class WSMessageEditPlugin extends AbstractFormPlugin implements TreeNodeClickListener, IConfirmCallBack {

    /** 国际化资源包 */
    private static final String BOS_EARLYWARN = "bos-earlywarn";

    /** 窗体标识 */
    private static final String FORM_NUMBER = "bos_warn_message_edit";
    /** 文本框的key */
    private static final String TXT_TEXT = "text";
    /** 快速处理的key */
    private static final String QUICK_PROCESS = "quick_process";
    /** 树形控件的key */
    private static final String TREE_VIEW = "tree_view";
    /** 确定按钮 */
    private static final String BTN_OK = "btn_ok";

    /** 参数:后台预警中心未保存数据 */
    private static final String PARAM_TEXT = "param_text";
    /** 参数:后台预警中心的字段树 */
    private static final String PARAM_TREE = "param_tree";

    /** 字段的左大括号 */
    private static final String LEFT_BRACKET = "{";
    /** 字段的右大括号 */
    public static final String RIGHT_BRACKET = "}";
    /** 特殊字段数据校验标记 */
    public static final String KEY_SPECIAL_FIELD = "special_field";

    /**
     * Without these registrations neither click for the OK button nor treeNodeClick for the tree
     * would be called.
     */
    public void registerListener(EventObject e) {
        super.registerListener(e);

        this.addClickListeners(new String[] {BTN_OK});

        TreeView treeView = getView().getControl(TREE_VIEW);
        treeView.addTreeNodeClickListener(this);
    }

    public void click(EventObject e) {
        super.click(e);
        final Control control = (Control)e.getSource();

        if (BTN_OK.equals(control.getKey())) {
            String text = StringKit.toSafeString(this.getModel().getValue(TXT_TEXT));
            String checkResultMessage = "";
            // If the parser reports an InvalidTemplate error, the dialog shows it and stays open.
            // Any other KDBizException is caught and leaves the message empty, so the data is
            // returned as if the check had passed.
            try {
                checkResultMessage = checkText(text);
            } catch (KDBizException exception) {
                if ("InvalidTemplate".equals(exception.getErrorCode().getCode())) {
                    this.getView().showErrorNotification(exception.getMessage());
                    return;
                }
            }

            // A non-empty message lists unknown placeholders; returning then waits for
            // confirmCallBack under the KEY_SPECIAL_FIELD id.
            if (checkResultMessage.length() > 0) {
                this.getView().showConfirm(checkResultMessage, MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener(KEY_SPECIAL_FIELD, this));
            } else {
                IFormView view = this.getView();
                view.returnDataToParent(this.getReturnData());
                view.close();
            }
        }
    }

    /**
     * 校验文本输入
     * 
     * @param text 预警内容
     * @return
     */
    private String checkText(String text) {
        // Returns an empty string when nothing is wrong, so the caller tests only the length.
        // Example: text "a {x} b {amount}" with leaf ids [amount] builds "{x}、", which becomes the
        // prefix + "{x}" + "，" + the suffix.
        StringBuilder errorText = new StringBuilder();
        TreeNode rootNode = this.getRootNode();
        // With no tree passed in there is nothing to check against, so any text passes.
        if (rootNode == null) {
            return "";
        }

        String fieldNodeListJson = this.getPageCache().get("fieldNodeList");
        List<String> fieldNodeList;
        // The leaf-id walk runs once per page, and later OK clicks reuse the JSON cached in the
        // page cache.
        if (StringUtils.isBlank(fieldNodeListJson)) {
            fieldNodeList = getFieldNodeList(rootNode);
            this.getPageCache().put("fieldNodeList", SerializationUtils.toJsonString(fieldNodeList));
        } else {
            fieldNodeList = SerializationUtils.fromJsonStringToList(fieldNodeListJson, String.class);
        }

        // 解析内容
        StringTemplateParser parser = new StringTemplateParser();
        final List<String> fieldList = new ArrayList<>();
        // The callback only collects macro names, and its empty return value is ignored. A name
        // that appears twice is collected twice, so an unknown one is listed twice.
        parser.parse(text, macroName -> {
            if (macroName != null) {
                fieldList.add(macroName);
            }
            return "";
        });

        // 检校内容
        for (String field : fieldList) {
            if (!fieldNodeList.contains(field)) {
                errorText.append(LEFT_BRACKET).append(field).append(RIGHT_BRACKET).append("、");
            }
        }

        if (errorText.length() != 0) {
            // Drops the trailing "、" left by the last appended entry.
            errorText.deleteCharAt(errorText.length() - 1);
            String errTextPre = ResManager.loadKDString("预警内容中输入的关键字：", "WSMessageEditPlugin_0", BOS_EARLYWARN);
            String errorTextSuf = ResManager.loadKDString("系统无法识别，请确认是否按文本处理。", "WSMessageEditPlugin_1", BOS_EARLYWARN);
            errorText.insert(0, errTextPre).append("，").append(errorTextSuf);
        }
        return errorText.toString();
    }

    /**
     * 获取级联节点的id
     * 
     * @param node
     * @return
     */
    private List<String> getFieldNodeList(TreeNode node) {
        // Collects ids depth-first, left to right. A node whose children list is null counts as a
        // leaf, even the root. A node with an empty, non-null list adds nothing.
        List<String> fieldNodeList = new ArrayList<>(10);
        List<TreeNode> children = node.getChildren();
        if (children == null) {
            fieldNodeList.add(node.getId());
            return fieldNodeList;
        }
        for (TreeNode childNode : children) {
            fieldNodeList.addAll(getFieldNodeList(childNode));
        }
        return fieldNodeList;
    }

    /**
     * 回调
     * 
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Other callback ids are passed to the superclass only. Any result other than Yes leaves
        // the dialog open for more editing.
        if (StringUtils.equalsIgnoreCase(KEY_SPECIAL_FIELD, messageBoxClosedEvent.getCallBackId())) {
            // 特殊字段
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                IFormView view = this.getView();
                view.returnDataToParent(this.getReturnData());
                view.close();
            }
        }
    }

    public void afterCreateNewData(EventObject e) {
        // 树节点，设置默认展开
        TreeNode root = this.getRootNode();
        // The node is opened before it is added so that it is sent to the tree control already
        // expanded.
        if (null != root) {
            root.setIsOpened(true);
            TreeView treeView = this.getTreeView();
            treeView.addNode(root);
        }

        // 参数：未保存数据
        FormShowParameter param = this.getView().getFormShowParameter();
        String text = (String)param.getCustomParam(PARAM_TEXT);
        // Both flags are unboxed and must be present as Booleans. show does not set them, so the
        // opener has to add them to the parameter it returns.
        boolean isQuickProcessing = (Boolean)param.getCustomParam("param_isQuickProcessing");
        boolean isMergeSendMessage = (Boolean)param.getCustomParam("param_isMergeSendMessage");

        try {
            // The text may be a serialized MessageContent, in which case only its head is edited.
            // Any parse failure falls back to the raw string.
            MessageContent messageContent = SerializationUtils.fromJsonString(text, MessageContent.class);
            this.getModel().setValue(TXT_TEXT, messageContent.getMessageHead());
        } catch (Exception exception) {
            this.getModel().setValue(TXT_TEXT, text);
        }
        this.getModel().setValue(QUICK_PROCESS, isQuickProcessing);
        // When messages are merged, the quick-process field is hidden but still keeps the passed
        // value for getReturnData.
        if (isMergeSendMessage) {
            this.getView().setVisible(false, QUICK_PROCESS);
        }
    }

    public void treeNodeClick(TreeNodeEvent e) {
        String nodeId = StringKit.toSafeString(e.getNodeId());
        if (StringKit.isBlank(nodeId)) {
            return;
        }
        TreeNode root = this.getRootNode();
        if (null == root) {
            return;
        }

        // Searches the freshly deserialized tree for the clicked id; a null result means the id is
        // not in it.
        TreeNode selectedNode = root.getTreeNode(nodeId, 16);
        if (null == selectedNode) {
            return;
        }

        if (CollectionKit.isNotEmpty(selectedNode.getChildren())) { // 不可选中非叶子节点
            return;
        }

        IDataModel model = this.getModel();
        String text = StringKit.toSafeString(model.getValue(TXT_TEXT));
        int cursorFocusIndex = getCursorFocusIndex(this.getView(), TREE_VIEW, TXT_TEXT);// 鼠标焦点位置
        String postText = text.substring(cursorFocusIndex);
        // Moves the cursor past an existing placeholder when the next "}" comes before the next
        // "{" or no "{" follows. Example: "Hi {name} there" with the cursor at 5 gives "ame}
        // there", the cursor moves to 9, and the result is "Hi {name}{id} there".
        if (postText.indexOf(LEFT_BRACKET) > postText.indexOf(RIGHT_BRACKET)
            || !postText.contains(LEFT_BRACKET) && postText.contains(RIGHT_BRACKET)) {
            cursorFocusIndex += postText.indexOf(RIGHT_BRACKET) + 1;
            postText = text.substring(cursorFocusIndex);
        }
        String preText = text.substring(0, cursorFocusIndex);// 焦点前文本
        StringBuilder showText =
            new StringBuilder().append(preText).append(LEFT_BRACKET).append(nodeId).append(RIGHT_BRACKET).append(postText);
        model.setValue(TXT_TEXT, showText);
    }

    /**
     * Defaults to the end of the text, or 0 when the text is blank. It then prefers the Integer
     * under focus[textFieldKey] in the client view state of controlKey, else a direct textFieldKey
     * entry.
     */
    private int getCursorFocusIndex(IFormView view, String controlKey, String textFieldKey) {
        String textValue = (String)view.getModel().getValue(textFieldKey);
        int cursorIndex = StringUtils.isBlank(textValue) ? 0 : textValue.length();
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        Object viewState = proxy.getViewState(controlKey);// 鼠标焦点位置
        if (viewState instanceof Map) {
            Map map = (Map)viewState;
            if (map.get("focus") != null) {
                Map focus = (Map)map.get("focus");
                if (focus.get(textFieldKey) != null && focus.get(textFieldKey) instanceof Integer) {
                    cursorIndex = (Integer)focus.get(textFieldKey);// 鼠标焦点位置
                }
            }else if (map.get(textFieldKey) != null) {
                cursorIndex = (Integer)map.get(textFieldKey);
            }
        }
        return cursorIndex;
    }

    /**
     * 获取TreeView对象
     *
     * @return
     */
    private TreeView getTreeView() {
        return this.getView().getControl(TREE_VIEW);
    }

    /**
     * 获取tree view 的根节点
     * <p>
     * 页面参数传参，服务端TreeNode对象
     * </p>
     *
     * @return
     */
    private TreeNode getRootNode() {
        // Each call returns a new object, so changes such as setIsOpened are not kept in the
        // parameter. A blank parameter, which show writes for a null tree, yields null.
        IFormView view = this.getView();
        FormShowParameter param = view.getFormShowParameter();
        String json = (String)param.getCustomParam(PARAM_TREE);
        if (StringKit.isNotBlank(json)) {
            return SerializationUtils.fromJsonString(json, TreeNode.class);
        }
        return null;
    }

    /**
     * 页面显示
     *
     * @param message
     * @param treeRoot
     * @param callback
     * @return
     */
    public static FormShowParameter show(String message, TreeNode treeRoot, CloseCallBack callback) {
        // Serialising a null tree as "" makes getRootNode return null, which turns off both the
        // tree and the placeholder check.
        String treeJson = treeRoot == null ? "" : SerializationUtils.toJsonString(treeRoot);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_NUMBER);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam(PARAM_TEXT, message);
        parameter.setCustomParam(PARAM_TREE, treeJson);
        parameter.setCloseCallBack(callback);
        return parameter;
    }

    /**
     * 获取预警中心消息内容
     * 
     * @return
     */
    private Map<String, Object> getReturnData() {
        // The keys "text" and "isQuickProcessing" are what the opener's close callback reads. The
        // cast assumes the checkbox value is a non-null Boolean.
        Map<String, Object> returnDataMap = new HashMap<>(16);
        String text = StringKit.toSafeString(this.getModel().getValue(TXT_TEXT));
        boolean isQuickProcessing = (boolean)this.getModel().getValue(QUICK_PROCESS);
        returnDataMap.put(TXT_TEXT, text);
        returnDataMap.put("isQuickProcessing", isQuickProcessing);
        return returnDataMap;
    }
}
