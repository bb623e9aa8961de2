/*
 * Runs a designer form for one early-warning object and its chain of extension objects, held as a
 * tree of nodes. EarlyWarnDesignerTreeHolder keeps that tree in the page cache and tracks the
 * current node, while EarlyWarnDesignerEditHolder copies one node's metadata into the form fields
 * and back. Switching nodes, extending and saving all first run checkEditData on the form fields,
 * then saveCurrent writes them into the current node's design JSON, so the tree holds the latest
 * edits before anything reads it. Saving gathers every node, validates numbers and referenced
 * forms across the whole set, persists added and modified nodes, deletes removed ones and rebuilds
 * the tree.
 */
package kd.bos.designer.earlywarn.warn;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.permission.EarlyWarnPermission;
import kd.bos.designer.earlywarn.permission.EarlyWarnPermissionEnum;
import kd.bos.designer.earlywarn.utils.LogUtils;
import kd.bos.designer.earlywarn.warn.kit.IdePluginKit;
import kd.bos.designer.earlywarn.warn.widget.EarlyWarnDesignerEditHolder;
import kd.bos.designer.earlywarn.warn.widget.EarlyWarnDesignerTreeHolder;
import kd.bos.designer.earlywarn.warn.widget.WarnTreeDataNode;
import kd.bos.entity.earlywarn.warn.EWPlugin;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.earlywarn.warn.DesignEarlyWarnMeta;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warn.EarlyWarnTemplate;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;

public class EarlyWarnDesignerEditPlugin extends AbstractFormPlugin implements TreeNodeClickListener {

	private static final String FORM_NUMBER = "warn_earlywarn_designer";
	private static final String FORM_PARAM_NUMBER = "number";
	private static final String FORM_PARAM_NAME = "name";
	private static final String FORM_PARAM_DATA_SOURCE = "data_source";
	private static final String FORM_PARAM_CONDITION_FORM = "condition_form";
	private static final String FORM_PARAM_PLUGIN_GET_DATA = "plugin_get_data";
	private static final String FORM_PARAM_PLUGIN_WRITE_OUT = "plugin_write_out";
	private static final String FORM_PARAM_PLUGIN_MESSAGE_COMPILER = "plugin_message_compiler";
	private static final String FORM_PARAM_PLUGIN_MESSAGE_HANDLER = "plugin_message_handler";
	private static final String FORM_PARAM_PLUGIN_CUSTOM_RECEIVER = "plugin_custom_receiver";
	/**
	 * Field keys that afterCreateNewData disables together when the user lacks modify permission.
	 */
	private static final String[] FORM_PARAM_ALL = new String[] { FORM_PARAM_NUMBER, FORM_PARAM_NAME,
			FORM_PARAM_DATA_SOURCE, FORM_PARAM_CONDITION_FORM, FORM_PARAM_PLUGIN_GET_DATA, FORM_PARAM_PLUGIN_WRITE_OUT,
			FORM_PARAM_PLUGIN_MESSAGE_COMPILER, FORM_PARAM_PLUGIN_MESSAGE_HANDLER, FORM_PARAM_PLUGIN_CUSTOM_RECEIVER };

	private static final String EARLY_WARN_DESIGNER_EDIT_PLUGIN_7 = "EarlyWarnDesignerEditPlugin_7";

	private static final String APPID = "cts";
	private static final String ENTITY_NAME = "warn_earlywarn";
	private static final String EARLYWARN_NUMBER = "number";
	private static final String BOS_EARLYWARN = "bos-earlywarn";
	/**
	 * Keys of the plugin fields. Each key is both the model field holding that plugin list's JSON
	 * and the CloseCallBack action id, which lets closedCallBack write the editor's result back to
	 * the same field.
	 */
	protected final static List<String> PLUGINS = Arrays.asList(FORM_PARAM_PLUGIN_GET_DATA, FORM_PARAM_PLUGIN_WRITE_OUT,
			FORM_PARAM_PLUGIN_MESSAGE_COMPILER, FORM_PARAM_PLUGIN_MESSAGE_HANDLER,
			FORM_PARAM_PLUGIN_CUSTOM_RECEIVER);

	/**
	 * Moves values between the current tree node's metadata and the form model.
	 */
	private EarlyWarnDesignerEditHolder editHolder;
	/**
	 * Holds the node tree and the id of the node being edited; every handler reads the current
	 * node through it.
	 */
	private EarlyWarnDesignerTreeHolder treeHolder;
	private static Log log = LogFactory.getLog(EarlyWarnDesignerEditPlugin.class);

	@Override
	public void initialize() {
		super.initialize();
		// The holders are created here because every later event handler depends on them.
		this.editHolder = new EarlyWarnDesignerEditHolder(getModel(), getView());
		this.treeHolder = new EarlyWarnDesignerTreeHolder(getView(), getPageCache());
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Toolbar buttons go to itemClick, tree clicks to treeNodeClick, and clicks on the plugin
		// fields to click.
		addItemClickListeners("tbar_treeview");
		TreeView treeView = this.getView().getControl("tree_view");
		treeView.addTreeNodeClickListener(this);
		addClickListeners(
				new String[] { FORM_PARAM_PLUGIN_GET_DATA, FORM_PARAM_PLUGIN_WRITE_OUT,
						FORM_PARAM_PLUGIN_MESSAGE_COMPILER, FORM_PARAM_PLUGIN_MESSAGE_HANDLER,
						FORM_PARAM_PLUGIN_CUSTOM_RECEIVER });
	}

	@Override
	public void treeNodeClick(TreeNodeEvent e) {
		String nodeId = (String) e.getNodeId();
		if (StringUtils.isEmpty(nodeId)) {
			return;
		}
		// A failed check leaves the previous node focused and keeps its unsaved form values on
		// screen.
		if (!checkEditData()) {
			return;
		}
		// Must run before focusNode, because saveCurrent writes into whatever node is current at
		// call time.
		saveCurrent();
		treeHolder.focusNode(nodeId);
		WarnTreeDataNode rootNode = treeHolder.getRootTreeNode();
		WarnTreeDataNode currentNode = rootNode.findById(nodeId);
		editHolder.setEditNode(currentNode);
		// Clears the changed flag after the form is refilled from the new node, so beforeClosed
		// only reacts to edits made after the switch.
		getModel().setDataChanged(false);
	}

	@Override
	public void click(EventObject e) {
		Control control = (Control) e.getSource();
		String key = control.getKey();
		// Opens the plugin list editor for the clicked field, seeded with the field's current
		// JSON; its result arrives in closedCallBack under the same key.
		if (PLUGINS.contains(key)) {
			Object val = getModel().getValue(key);
			String formId = this.getView().getFormShowParameter().getFormId();
			List<?> plugins = IdePluginKit.getPluginsArray(val);
			FormShowParameter showParam = IdePluginKit.buildShowParams(formId, plugins, new CloseCallBack(this, key));
			this.getView().showForm(showParam);
			return;
		}
	}

	/**
	 * 保存全部更改。
	 */
	private void doSaveAll() {
		// Steps run in a fixed order: permission, validation of the current form, flushing the
		// form into the tree, cross-node checks, then database writes, so nothing is written
		// unless every check passes.
		if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.SAVE,
				Long.parseLong(RequestContext.get().getUserId()), "cts", "warn_earlywarn")) {
			showNoPermissionErrorNotification(ResManager.loadKDString("保存", "EarlyWarnDesignerEditPlugin_32",
					BOS_EARLYWARN));
			return;
		}
		if (!checkEditData()) {
			return;
		}
		saveCurrent();
		WarnTreeDataNode rootNode = treeHolder.getRootTreeNode();
		List<WarnTreeDataNode> allNodes = rootNode.getAllChildNodes();

		List<EarlyWarnMetadata> saveList = new ArrayList<EarlyWarnMetadata>();
		List<EarlyWarnMetadata> modifyList = new ArrayList<EarlyWarnMetadata>();
		List<EarlyWarnMetadata> addList = new ArrayList<EarlyWarnMetadata>();
		List<String> deleteList = new ArrayList<String>();

		// check number
		Map<String, String> numberMap = new HashMap<String, String>();
		// check Entityobject
		Set<String> entityObjectIds = new HashSet<String>();
		// Deleted nodes contribute only their id; every other node is deserialized and sorted into
		// added or modified by isNew.
		for (WarnTreeDataNode node : allNodes) {
			if (node.isDeleted()) {
				deleteList.add(node.getId());
				continue;
			}
			EarlyWarnMetadata meta = node.deserialize();
			// The leaf flag is taken from the tree position, not from the stored metadata.
			meta.setLeaf(node.isLeaf());
			saveList.add(meta);
			if (node.isNew()) {
				addList.add(meta);
			} else {
				modifyList.add(meta);
			}
			// add number,number重复校验。
			numberMap.put(meta.getNumber(), meta.getId());
			// checkEntityObject exist or not
			// collection data source id
			String dataSourceId = meta.getWarnElement().getDataSourceId();
			// Data source and condition form ids are collected so checkEntityObjects can load them
			// in one query.
			if (!StringUtils.isEmpty(dataSourceId)) {
				entityObjectIds.add(dataSourceId);
			}
			String conditionFormId = meta.getWarnElement().getConditionFormId();
			if (!StringUtils.isEmpty(conditionFormId)) {
				entityObjectIds.add(conditionFormId);
			}
		}
		// number check
		if (!checkNumbers(saveList, numberMap)) {
			return;
		}
		if (!checkEntityObjects(saveList, entityObjectIds)) {
			return;
		}
		// Modified nodes are saved before new ones, and deletions go last.
		for (EarlyWarnMetadata meta : modifyList) {
			EarlyWarnMetaServicHelper.save(meta);
		}
		for (EarlyWarnMetadata meta : addList) {
			EarlyWarnMetaServicHelper.save(meta);
		}
		EarlyWarnMetaServicHelper.delete(deleteList);
		// The tree is rebuilt from the first saved node's master id with that node focused; if
		// every node was deleted both ids are empty strings.
		EarlyWarnMetadata firstMeta = saveList.isEmpty() ? null : saveList.get(0);
		String masterId = firstMeta == null ? "" : firstMeta.getMasterId();
		String currentId = firstMeta == null ? "" : firstMeta.getId();
		treeHolder.buildTreeNodes(masterId, currentId);
		rootNode = treeHolder.getRootTreeNode();
		WarnTreeDataNode currentNode = rootNode.findById(currentId);
		editHolder.setEditNode(currentNode);
		getView().showSuccessNotification(
				ResManager.loadKDString("保存成功。", "EarlyWarnDesignerEditPlugin_0", BOS_EARLYWARN));
		// Assumes this form was opened from a list view; the list is refreshed and the action sent
		// so the client shows the new data.
		ListView parentView = (ListView) getView().getParentView();
		parentView.refresh();
		getView().sendFormAction(parentView);
		getModel().setDataChanged(false);

		AppLogInfo logInfo = new AppLogInfo();
		logInfo.setOpName("savelog");
		logInfo.setOpDescription(ResManager.loadKDString("保存成功。", "EarlyWarnDesignerEditPlugin_0", BOS_EARLYWARN));
		logInfo.setBizObjID("warn_earlywarn");
		LogUtils.addLog(this.getView(), logInfo);
	}

	/**
	 * Copies each language entry of the model's name field into a plain map to build the
	 * LocaleString that saveCurrent stores as the node's form name.
	 */
	private LocaleString getLocaleStringName() {
		OrmLocaleValue name = (OrmLocaleValue) getModel().getValue("name");
		Map<String, String> localNameMap = new HashMap<String, String>(16);
		for (String loId : name.keySet()) {
			localNameMap.put(loId, name.get(loId));
		}
		return LocaleString.fromMap(localNameMap);
	}

	/*
	 * 验证数据数据是否有效
	 */
	private boolean checkNumbers(List<EarlyWarnMetadata> list, Map<String, String> numberMap) {
		// Runs two passes: first against the numbers of the nodes being saved, then, after the
		// byte-length check, against database rows holding any of those numbers. For example, if
		// the database has number A with id 5 and a saved node has number A with id 7, the second
		// pass fails.
		if (numberMap.isEmpty()) {
			return true;
		}
		for (EarlyWarnMetadata meta : list) {
			if (!checkSingleNumber(meta, numberMap)) {
				return false;
			}
		}
		if (!checkSingleNumberLength(numberMap.keySet())) {
			return false;
		}
		DynamicObject[] existNumbers = BusinessDataServiceHelper.load(ENTITY_NAME, "id,number",
				new QFilter[] { new QFilter(EARLYWARN_NUMBER, "in", numberMap.keySet()) });
		if (null == existNumbers || existNumbers.length == 0) {
			return true;
		}
		// The map is replaced by number-to-id pairs from the database, so the second pass compares
		// each node against stored records.
		numberMap = new HashMap<>(16);
		for (DynamicObject obj : existNumbers) {
			numberMap.put(obj.getString(EARLYWARN_NUMBER), obj.getString("id"));
		}
		for (EarlyWarnMetadata meta : list) {
			if (!checkSingleNumber(meta, numberMap)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Measures each number in UTF-8 bytes, so 12 Chinese characters (36 bytes) pass while 13 (39
	 * bytes) fail; an encoding exception is logged and that number counts as passing.
	 */
	private boolean checkSingleNumberLength(Set<String> keySet) {
		for (String s : keySet) {
			try {
				if (s.getBytes("utf-8").length <= 36) {
					continue;
				}
				getView().showTipNotification(ResManager.loadKDString("编码不能超过36字节(UTF-8)，请修改后再保存。",
						"EarlyWarnDesignerEditPlugin_29", BOS_EARLYWARN));
				return false;
			} catch (UnsupportedEncodingException e) {
				log.error(e.getMessage(), e);
			}
		}
		return true;
	}

	private boolean checkSingleNumber(EarlyWarnMetadata meta, Map<String, String> numberMap) {
		// Fails only when the number maps to a non-empty id that differs from this node's id; a
		// missing entry, or a node keeping its own number, passes.
		String tId = numberMap.get(meta.getNumber());
		boolean flag = (!StringUtils.isEmpty(tId) && !tId.equals(meta.getId()));
		if (flag) {
			String msg = String.format(
					ResManager.loadKDString("预警对象%1$s的编码:%2$s已经被其他业务预警对象使用。", "EarlyWarnDesignerEditPlugin_40",
							BOS_EARLYWARN),
					meta.getName().getLocaleValue(), meta.getNumber());
			getView().showTipNotification(msg);
		}
		return !flag;
	}

	private boolean checkEntityObjects(List<EarlyWarnMetadata> saveList, Set<String> entityObjectIds) {
		// Loads the entity object rows named in entityObjectIds and collects their number field
		// into existEntityObjectIds. Each node's data source and condition form ids must appear in
		// that set, and singleMetaCheck then runs on each node; the first failure shows one tip
		// and stops.
		if (saveList.isEmpty() || entityObjectIds.isEmpty()) {
			return true;
		}
		DynamicObject[] entityObjects = BusinessDataServiceHelper.load("bos_entityobject", "id,number",
				new QFilter[] { new QFilter("id", "in", entityObjectIds) });
		Set<String> existEntityObjectIds = new HashSet<>();
		if (null != entityObjects) {
			for (DynamicObject obj : entityObjects) {
				existEntityObjectIds.add(obj.getString("number"));
			}
		}
		for (EarlyWarnMetadata meta : saveList) {
			String dataSourceId = meta.getWarnElement().getDataSourceId();
			if (!StringUtils.isEmpty(dataSourceId) && !existEntityObjectIds.contains(dataSourceId)) {
				String msg = String.format(ResManager.loadKDString("未能找到预警对象%1$s设置的数据源：%2$s。", "EarlyWarnDesignerEditPlugin_41",
						BOS_EARLYWARN), meta.getName().getLocaleValue(), dataSourceId);
				getView().showTipNotification(msg);
				return false;
			}
			String conditionFormId = meta.getWarnElement().getConditionFormId();
			if (!StringUtils.isEmpty(conditionFormId) && !existEntityObjectIds.contains(conditionFormId)) {
				String msg = String.format(
						ResManager.loadKDString("未能找到预警对象%1$s设置的条件表单：%2$s。", "EarlyWarnDesignerEditPlugin_42",
								BOS_EARLYWARN),
						meta.getName().getLocaleValue(), conditionFormId);
				getView().showTipNotification(msg);
				return false;
			}
			if (!singleMetaCheck(meta)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Prefixes a tip with the early-warning object's name, so cross-node checks say which node
	 * failed.
	 */
	private String getTipMsg(final String warnObjName, final String tipContent) {
		return String.format(
				ResManager.loadKDString("预警对象：%1$s%2$s", "EarlyWarnDesignerEditPlugin_6", BOS_EARLYWARN), warnObjName,
				tipContent);
	}

	/**
	 * 单个预警对象元数据校验。
	 */
	private boolean singleMetaCheck(EarlyWarnMetadata meta) {
		// Checks run in order and the first failure shows a tip: a data source id or a data source
		// plugin is required, a condition form also requires a data source plugin, and at most one
		// plugin may be enabled for each of data source, write-out, message compiler and message
		// handler.
		final String name = meta.getName().getLocaleValue();
		final EarlyWarnElement element = meta.getWarnElement();
		final List<EWPlugin> dataSources = element.getDataSources();
		// 1. 数据源设置检查
		if (StringKit.isBlank(element.getDataSourceId()) && dataSources.isEmpty()) {
			getView().showTipNotification(getTipMsg(name, ResManager.loadKDString("请设置数据源或注册数据源插件。",
					"EarlyWarnDesignerEditPlugin_8", BOS_EARLYWARN)));
			return false;
		}
		if (StringKit.isNotBlank(element.getConditionFormId()) && dataSources.isEmpty()) {
			getView().showTipNotification(getTipMsg(name, ResManager.loadKDString("自定义条件表单需要与数据源插件配合使用，请注册数据源插件。",
					"EarlyWarnDesignerEditPlugin_9", BOS_EARLYWARN)));
			return false;
		}
		// 2.1 数据源单例插件检查
		if (!dataSources.isEmpty() && plugInLengthCheckFail(element.getDataSources())) {
			getView().showTipNotification(getTipMsg(name,
					ResManager.loadKDString("数据源插件为单插件机制，只能有一个插件生效。", "EarlyWarnDesignerEditPlugin_10", BOS_EARLYWARN)));
			return false;
		}
		// 2.2 数据写出单例插件检查
		if (!element.getWriteOuts().isEmpty() && plugInLengthCheckFail(element.getWriteOuts())) {
			getView().showTipNotification(getTipMsg(name, ResManager.loadKDString("数据写出插件采用单插件机制，仅允许一个插件生效。",
					"EarlyWarnDesignerEditPlugin_12", BOS_EARLYWARN)));
			return false;
		}
		// 2.3 消息编译单例插件检查
		if (!element.getMessageCompilers().isEmpty() && plugInLengthCheckFail(element.getMessageCompilers())) {
			getView().showTipNotification(getTipMsg(name,
					ResManager.loadKDString("消息编译插件为单插件机制，仅可生效一个插件。", "EarlyWarnDesignerEditPlugin_14", BOS_EARLYWARN)));
			return false;
		}
		// 2.4 消息处理单例插件检查
		if (!element.getMessageHandlers().isEmpty() && plugInLengthCheckFail(element.getMessageHandlers())) {
			getView().showTipNotification(getTipMsg(name,
					ResManager.loadKDString("消息处理插件为单插件机制，请进行检查。", "EarlyWarnDesignerEditPlugin_16", BOS_EARLYWARN)));
			return false;
		}
		return true;
	}

	/**
	 * true:检查不通过
	 */
	private boolean plugInLengthCheckFail(final List<EWPlugin> plugins) {
		// Returns true when the check fails. Only enabled plugins are counted, so three registered
		// with one enabled passes, while two enabled fails.
		final long count = plugins.stream().filter(d -> d.isEnabled()).count();
		return count > 1;
	}

	@Override
	public void itemClick(ItemClickEvent e) {
		super.itemClick(e);
		String key = e.getItemKey();
		// Keys without a case are ignored.
		switch (key) {
		case "btn_save":
			doSaveAll();
			break;
		case "btn_extend":
			doExtend();
			break;
		case "btn_del":
			doDelete();
			break;
		case "btn_xml":
			doShowXml();
			break;
		default:
		}
	}

	/**
	 * 重写关闭之前事件，进行更改检测，如果存在更改，询问是否需要返回修改。
	 */
	@Override
	public void beforeClosed(final BeforeClosedEvent e) {
		// The close cache entry is set by confirmCallBack once the user chooses to exit. Without
		// it, the close call there would find the data still changed and prompt again.
		if (getPageCache().get("close") != null || !getModel().getDataChanged()) {
			return;
		}
		e.setCancel(true);
		final Map<Integer, String> btnNameMaps = new HashMap<>();
		// No is relabelled "return to editing" and Yes "exit directly"; the model's change
		// description is shown as the detail.
		btnNameMaps.put(MessageBoxResult.No.getValue(),
				ResManager.loadKDString("返回编辑", "EarlyWarnDesignerEditPlugin_25", BOS_EARLYWARN));
		btnNameMaps.put(MessageBoxResult.Yes.getValue(),
				ResManager.loadKDString("直接退出", "EarlyWarnDesignerEditPlugin_26", BOS_EARLYWARN));

		final String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？", "EarlyWarnDesignerEditPlugin_27",
				BOS_EARLYWARN);
		this.getView().showConfirm(msg, String.valueOf(this.getModel().getChangeDesc()), MessageBoxOptions.YesNo,
				ConfirmTypes.Save, new ConfirmCallBackListener("continue_close", this), btnNameMaps);
	}

	/**
	 * 重写关闭回调，根据callBackId判断是否正常关闭。
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// Only Yes on the continue_close prompt closes the form; any other answer leaves it open.
		if ("continue_close".equals(callBackId) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
			getPageCache().put("close", "");
			this.getView().close();
		}
	}

	/**
	 * 删除
	 */
	private void doDelete() {
		// The root node (empty parent id) and nodes that cannot be modified are refused. No
		// database call is made here; doSaveAll sends the ids of nodes flagged deleted to
		// EarlyWarnMetaServicHelper.delete.
		if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.DELETE,
				Long.parseLong(RequestContext.get().getUserId()), "cts", "warn_earlywarn")) {
			showNoPermissionErrorNotification(ResManager.loadKDString("删除", "EarlyWarnDesignerEditPlugin_33",
					BOS_EARLYWARN));
			return;
		}
		// 删除节点。
		WarnTreeDataNode rootNode = treeHolder.getRootTreeNode();
		String currentId = treeHolder.getCurrentTreeNodeId();
		WarnTreeDataNode currentNode = rootNode.findById(currentId);
		if (StringUtils.isEmpty(currentNode.getParentId())) {
			getView().showTipNotification(ResManager.loadKDString("业务预警对象根节点不允许删除。",
					"EarlyWarnDesignerEditPlugin_18", BOS_EARLYWARN));
			return;
		}
		if (!currentNode.isCanModify()) {
			getView().showTipNotification(ResManager.loadKDString("该业务预警对象不允许删除。",
					"EarlyWarnDesignerEditPlugin_19", BOS_EARLYWARN));
			return;
		}
		treeHolder.deleteNode(currentId);
		// currentNode was read before deleteNode, so its parent id is still available for moving
		// focus and the form to the parent.
		WarnTreeDataNode parentNode = rootNode.findById(currentNode.getParentId());
		treeHolder.focusNode(parentNode.getId());
		editHolder.setEditNode(parentNode);
		AppLogInfo logInfo = new AppLogInfo();
		logInfo.setOpName("dellog");
		logInfo.setOpDescription(
				ResManager.loadKDString("删除成功。", "EarlyWarnDesignerEditPlugin_34", BOS_EARLYWARN));
		logInfo.setBizObjID("warn_earlywarn");
		LogUtils.addLog(this.getView(), logInfo);
	}

	/**
	 * 扩展，创建子对象节点
	 */
	private void doExtend() {
		// Permission and form validation come first, then two limits: at most 10 nodes under the
		// root, and a derived number within 36 bytes.
		if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.EXTEND,
				Long.parseLong(RequestContext.get().getUserId()), "cts", "warn_earlywarn")) {
			showNoPermissionErrorNotification(ResManager.loadKDString("扩展", "EarlyWarnDesignerEditPlugin_38",
					BOS_EARLYWARN));
			return;
		}
		if (!checkEditData()) {
			return;
		}
		WarnTreeDataNode rootNode = treeHolder.getRootTreeNode();
		if (rootNode.getAllChildNodes().size() >= 10) {
			getView().showTipNotification(ResManager.loadKDString("业务预警对象最多允许扩展10次。",
					"EarlyWarnDesignerEditPlugin_31", BOS_EARLYWARN));
			return;
		}
		// The new node's number is the current number plus "_extend", e.g. W01 becomes W01_extend
		// (10 bytes); a number that would exceed the save limit is rejected here.
		String newNodeNumber = getModel().getValue(EARLYWARN_NUMBER) + "_extend";
		// 1. number 36 bytes
		try {
			if (newNodeNumber.getBytes("utf-8").length > 36) {
				getView().showTipNotification(
						ResManager.loadKDString("预警对象编码过长，请缩短编码长度，否则无法保存入库。", "EarlyWarnDesignerEditPlugin_28", BOS_EARLYWARN));
				return;
			}
		} catch (UnsupportedEncodingException e) {
			log.error(e.getMessage(), e);
		}

		// Flushes the form into the tree before the leaf check, so edits are kept even when the
		// extension is refused.
		WarnTreeDataNode currentNode = saveCurrent();
		// A node that already has a child is refused, so each node is extended at most once.
		if (!currentNode.isLeaf()) {
			getView().showTipNotification(ResManager.loadKDString("业务预警对象只能扩展一次。",
					"EarlyWarnDesignerEditPlugin_20", BOS_EARLYWARN));
			return;
		}
		WarnTreeDataNode newNode = treeHolder.extendNode(currentNode);
		editHolder.setEditNode(newNode);
		getView().updateView();
	}

	/**
	 * 验证对应操作的权限
	 */
	private Boolean permissionVerification(String operation) {
		// Extend needs the new permission plus one specific permission; delete needs one specific
		// permission; any other operation gets false.
		long userId = Long.parseLong(RequestContext.get().getUserId());
		Boolean hasNewPermission;
		switch (operation) {
		case "extend": {
			hasNewPermission = PermissionServiceHelper.hasNewPermission(userId, APPID, ENTITY_NAME);
			Boolean hasModifyPermission = PermissionServiceHelper.hasSpecificPerm(userId, APPID, ENTITY_NAME,
					"4715a0df000000ac");
			hasNewPermission = hasNewPermission && hasModifyPermission;
			break;
		}
		case "delete": {
			hasNewPermission = PermissionServiceHelper.hasSpecificPerm(userId, APPID, ENTITY_NAME,
					"4715e1f1000000ac");
			break;
		}
		default:
			hasNewPermission = false;
		}
		return hasNewPermission;
	}

	/**
	 * 验证当前编辑数据
	 */
	private boolean checkEditData() {
		// Validates the form values for the current node. The number must not be empty and, only
		// when it differs from the node's stored number, must not already be used by another tree
		// node or a stored object. The name must not be empty.
		WarnTreeDataNode rootNode = treeHolder.getRootTreeNode();
		String currentId = treeHolder.getCurrentTreeNodeId();
		WarnTreeDataNode currentNode = rootNode.findById(currentId);
		// 基本校验：编码，名称。
		String number = editHolder.getNumber();
		if (StringUtils.isEmpty(number)) {
			getView().showTipNotification(ResManager.loadKDString("请输入业务预警对象编码。",
					"EarlyWarnDesignerEditPlugin_21", BOS_EARLYWARN));
			return false;
		}
		// 更改了编码，进行重复性检查。
		boolean isNumberConflict = false;
		if (!number.equals(currentNode.getNumber())) {
			WarnTreeDataNode cacheTmp = rootNode.findByNumber(number);
			if (null != cacheTmp) {
				isNumberConflict = true;
			} else {
				EarlyWarnMetadata metadata = EarlyWarnMetaServicHelper.loadMetaByNumber(number, false);
				isNumberConflict = metadata != null;
			}
		}
		if (isNumberConflict) {
			getView().showTipNotification(ResManager.loadKDString("该编码已经被其他业务预警对象使用。",
					"EarlyWarnDesignerEditPlugin_22", BOS_EARLYWARN));
			return false;
		}
		// 校验名称
		OrmLocaleValue name = editHolder.getName();
		if (null == name || name.isEmpty()) {
			getView().showTipNotification(ResManager.loadKDString("请输入业务预警对象名称。",
					"EarlyWarnDesignerEditPlugin_23", BOS_EARLYWARN));
			return false;
		}
		// The form values are applied to a freshly deserialized copy only for singleMetaCheck; the
		// node itself is updated later by saveCurrent.
		EarlyWarnMetadata meta = currentNode.deserialize();
		editHolder.updateMeta(meta);
		return singleMetaCheck(meta);
	}

	/**
	 * 保存当前操作项数据，并返回当前的树形结构节点对象。
	 */
	private WarnTreeDataNode saveCurrent() {
		// Marks the node modified even when it cannot be modified; form values and the display
		// name are applied only when isCanModify is true.
		WarnTreeDataNode rootNode = treeHolder.getRootTreeNode();
		String currentId = treeHolder.getCurrentTreeNodeId();
		WarnTreeDataNode currentNode = rootNode.findById(currentId);
		currentNode.setModified(true);
		EarlyWarnMetadata meta = currentNode.deserialize();
		if (currentNode.isCanModify()) {
			meta = editHolder.updateMeta(meta);
			// reset name
			currentNode.setName(meta.getName().getLocaleValue());
			currentNode.setFormName(getLocaleStringName());
		}
		// reset designJson
		String currentIsv = ISVService.getISVInfo().getId();
		String designJson = WarnTreeDataNode.buildDesignJson(new EarlyWarnTemplate(), meta, currentIsv);
		currentNode.setDesignJson(designJson);
		// Called after each node change here and in updateXml, before any later handler reads the
		// tree again.
		treeHolder.updateTreeDataNodeCache(rootNode);
		return currentNode;
	}

	/**
	 * 显示XML 编辑器。
	 */
	private void doShowXml() {
		// Shows the current node's XML as a diff against its parent; the root has no parent, so
		// its XML is built against null. The editor opens read-only for nodes that cannot be
		// modified, and its result returns to closedCallBack as btn_xml.
		WarnTreeDataNode rootNode = treeHolder.getRootTreeNode();
		String currentId = treeHolder.getCurrentTreeNodeId();
		WarnTreeDataNode currentNode = rootNode.findById(currentId);
		if (null == currentNode) {
			getView().showMessage(ResManager.loadKDString("请选择需要查看XML的业务预警对象。",
					"EarlyWarnDesignerEditPlugin_24", BOS_EARLYWARN));
			return;
		}
		WarnTreeDataNode parentNode = rootNode.findById(currentNode.getParentId());
		EarlyWarnTemplate template = new EarlyWarnTemplate();
		EarlyWarnMetadata currentMeta = currentNode.deserialize();
		EarlyWarnMetadata parentMeta = parentNode == null ? null : parentNode.deserialize();
		String xml = template.buildDiffXml(currentMeta, parentMeta, false);

		CloseCallBack callBack = new CloseCallBack(this, "btn_xml");

		FormShowParameter showParam = EarlyWarnXmlEditPlugin.show(xml, !currentNode.isCanModify(), callBack);
		this.getView().showForm(showParam);
	}

	/**
	 * 打开默认数据后，初始化展示数据内容。 主要操作：树形结构数据读取，初始化设置当前编辑节点。
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		// Reads the number passed by show and loads the root metadata; if nothing is found an
		// error is shown and the tree is not built.
		super.afterCreateNewData(e);
		FormShowParameter showParams = getView().getFormShowParameter();
		String number = (String) showParams.getCustomParam(FORM_PARAM_NUMBER);
		EarlyWarnMetadata rootMeta = EarlyWarnMetaServicHelper.loadMetaByNumber(number, false);
		if (rootMeta == null) {
			getView().showErrorNotification(ResManager.loadKDString("您要读取的数据在系统中不存在，可能已经被删除。",
					"EarlyWarnDesignerEditPlugin_43", BOS_EARLYWARN));
			return;
		}
		String masterId = rootMeta == null ? "" : rootMeta.getMasterId();
		String currentId = rootMeta == null ? "" : rootMeta.getId();
		treeHolder.buildTreeNodes(masterId, currentId);
		WarnTreeDataNode rootNode = treeHolder.getRootTreeNode();
		// The current id is read back from the tree holder after building instead of reusing the
		// root id.
		currentId = treeHolder.getCurrentTreeNodeId();
		WarnTreeDataNode currentNode = rootNode.findById(currentId);
		editHolder.setEditNode(currentNode);

        //判断权限编辑权限
        if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.MODIFY, Long.parseLong(RequestContext.get().getUserId()), "cts", "warn_earlywarn")){
            // 设置控件不可用
            getView().setEnable(Boolean.FALSE, FORM_PARAM_ALL);
        }
	}

	/**
	 * 重写界面关闭回调，用于接收插件编辑数据及XML编辑数据。
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// An empty action id or null return data, as when a child form closes without returning
		// anything, is ignored.
		super.closedCallBack(e);
		String actionId = e.getActionId();
		Object returnData = e.getReturnData();
		if (StringUtils.isEmpty(actionId) || null == returnData) {
			return;
		}
		if (PLUGINS.contains(actionId)) {
			// The plugin editor returns a map whose value entry is the plugin list; it is
			// converted to JSON and stored in the field named by the action id.
			@SuppressWarnings("unchecked")
			Map<String, Object> dataMap = (Map<String, Object>) returnData;
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> plugins = (List<Map<String, Object>>) dataMap.get("value");
			getModel().setValue(actionId, IdePluginKit.getJson(plugins));
			return;
		}
		if ("btn_xml".equals(actionId)) {
			this.updateXml((String) returnData);
		}
	}

	/**
	 * Parses the edited XML against the parent's metadata and carries over the node's design
	 * metadata. It then rebuilds the full XML with no parent diff and stores it as the design
	 * metadata's data XML. The node's JSON is reserialized, the node marked modified, and the form
	 * refilled from it. Empty XML is ignored.
	 */
	private void updateXml(String xml) {
		if (StringUtils.isEmpty(xml)) {
			return;
		}
		WarnTreeDataNode rootNode = treeHolder.getRootTreeNode();
		String currentId = treeHolder.getCurrentTreeNodeId();
		WarnTreeDataNode currentNode = rootNode.findById(currentId);
		WarnTreeDataNode parentNode = rootNode.findById(currentNode.getParentId());
		EarlyWarnTemplate template = new EarlyWarnTemplate();
		EarlyWarnMetadata parentMeta = (parentNode == null ? null : parentNode.deserialize());
		EarlyWarnMetadata newMeta = template.getMetadata(xml, parentMeta);
		DesignEarlyWarnMeta designMeta = currentNode.getDesignMeta();
		newMeta.convertFromDesignMeta(designMeta);
		String fullXml = template.buildDiffXml(newMeta, null, false);
		designMeta.setDataXml(fullXml);
		String designJson = SerializationUtils.toJsonString(designMeta);
		currentNode.setDesignJson(designJson);
		currentNode.setModified(true);
		treeHolder.updateTreeDataNodeCache(rootNode);
		editHolder.setEditNode(currentNode);
	}

	/**
	 * 打开指定number的预警对象， 标签页为新标签页。
	 */
	public static FormShowParameter show(String number) {
		// Builds parameters that open the designer in a new main tab; afterCreateNewData reads the
		// number custom parameter.
		FormShowParameter params = new FormShowParameter();
		params.setFormId(FORM_NUMBER);
		params.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		params.setCustomParam(FORM_PARAM_NUMBER, number);
		return params;
	}

	/**
	 * 无权限提示error通知消息
	 *
	 * @param opName 操作名
	 */
	private void showNoPermissionErrorNotification(String opName) {
		// Fills the message with the form caption as the object and opName as the operation.
		this.getView().showErrorNotification(String.format(
				ResManager.loadKDString("您没有“%1$s”的“%2$s”功能操作权限。","EarlyWarnDesignerEditPlugin_39", BOS_EARLYWARN),
				this.getView().getFormShowParameter().getCaption(), opName));
	}
}
