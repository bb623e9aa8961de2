/*
 * Drives the early-warning object list page: a tree of clouds and apps on the left filters a list
 * of early-warning metadata on the right. Toolbar clicks go through itemClick; each action first
 * checks the current user's permission for that operation. Copy, export and delete then require
 * exactly one selected row. Add, import and copy open child forms whose close callbacks carry the
 * button key as action id, and delete opens a confirm box, so the actual refresh, copy or delete
 * happens later in closedCallBack or confirmCallBack. The page cache maps each metadata number to
 * the page id of its open designer, so a second hyperlink click reactivates that designer instead
 * of opening another.
 */
package kd.bos.designer.earlywarn.warn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.designer.earlywarn.kit.BillListKit;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.permission.EarlyWarnPermission;
import kd.bos.designer.earlywarn.permission.EarlyWarnPermissionEnum;
import kd.bos.designer.earlywarn.utils.LogUtils;
import kd.bos.designer.earlywarn.utils.TreeNodeUtils;
import kd.bos.designer.earlywarn.warn.bo.EWCopyBo;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.log.api.AppLogInfo;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.svc.util.TreeNodeFilter;
import kd.bos.util.StringUtils;

public class EarlyWarnTreeListPlugin extends StandardTreeListPlugin {
    /**
     * Resource project passed to every ResManager.loadKDString call in this class.
     */
    private static final String BOS_EARLYWARN = "bos-earlywarn";
    /**
     * Prefix of page cache keys; the clicked metadata number is appended, e.g. "newPageId" +
     * "ew01" gives "newPageIdew01".
     */
    private static final String NEW_PAGE_ID = "newPageId";
    /**
     * Toolbar item keys; BTN_ADD, BTN_COPY, BTN_IMPORT and BTN_DEL are also used as callback ids,
     * which is how closedCallBack and confirmCallBack tell which form or dialog returned.
     */
    private static final String BTN_ADD = "btn_add";
    private static final String BTN_COPY = "btn_copy";
    private static final String BTN_EXPORT = "btn_export";
    private static final String BTN_IMPORT = "btn_import";
    private static final String BTN_DEL = "btn_del";
    /**
     * Entity passed to every permission check and log entry, and queried directly in doDelete.
     */
    private static final String ENTITY_NAME = "warn_earlywarn";
    /**
     * App id passed to every permission check together with ENTITY_NAME.
     */
    private static final String APPID = "cts";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
	}
	
	public void initTreeToolbar(EventObject e) {
		// 隐藏树节点所有按钮
	    this.getView().setVisible(false, new String[]{"btnnew","btnedit","btndel"});
	}
	
	@Override
	public void itemClick(ItemClickEvent e) {
		super.itemClick(e);
		// Keys not listed below do nothing here beyond what the superclass already did.
		String itemKey = e.getItemKey();
		switch (itemKey) {
		case BTN_ADD:
			doAdd();
			break;
        case BTN_COPY:
        	showCopyForm();
        	break;
        case BTN_IMPORT:
        	showImportForm();
        	break;
        case BTN_EXPORT:
        	showExportForm();
        	break;
        case BTN_DEL:
        	showDelConfirm();
			break;
		}
	}

	/**
	 * 重写本类，定位树节点
	 */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Focusing the root node makes buildTreeListFilter add no app filter, so the first list
        // shows every record setFilter allows.
        getTreeListView().focusRootNode();
    }

    /**
     * 是否有导入功能权限
     */
    private void showImportForm() {
		// 判断是否具有导入权限
		if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.IMPORT,
				Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
			// 提示暂无权限信息
			showNoPermissionErrorNotification(ResManager.loadKDString("导入", "EarlyWarnTreeListPlugin_15", BOS_EARLYWARN));
			// On a failed check, showNoPermissionErrorNotification has already reported the
			// operation name and the form caption, so nothing else runs.
			return;
		}
		// 显示导入页面
		FormShowParameter param = EarlyWarnImportPlugin.show(new CloseCallBack(this, BTN_IMPORT));
		this.getView().showForm(param);
    }

    /**
     * 是否有导出功能权限
     */
    private void showExportForm() {		
		// 判断是否具有导出权限
		if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.EXPORT,
				Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
			// 提示暂无权限信息
			showNoPermissionErrorNotification(ResManager.loadKDString("导出", "EarlyWarnTreeListPlugin_16", BOS_EARLYWARN));
			return;
		}
        IListView view = (IListView)this.getView();
        ListSelectedRowCollection collection = view.getSelectedRows();
        // Export handles a single object: a null or empty selection and a multi-row selection each
        // stop with a tip.
        if(null == collection || collection.isEmpty()){
        	view.showTipNotification(ResManager.loadKDString("请选择需要导出的业务预警对象。", "EarlyWarnTreeListPlugin_0", BOS_EARLYWARN));
        	return;
        }
        if(collection.size() > 1){
        	view.showTipNotification(ResManager.loadKDString("业务预警对象暂不支持批量导出。", "EarlyWarnTreeListPlugin_1", BOS_EARLYWARN));
        	return;
        }
        
        // The row's primary key is used to load the metadata, and only its master id is passed to
        // the export form.
        String id = String.valueOf(collection.get(0).getPrimaryKeyValue());
        EarlyWarnMetadata meta = EarlyWarnMetaServicHelper.loadMetaById(id, false);
        // 显示导出页面
        FormShowParameter param = EarlyWarnExportPlugin.show(meta.getMasterId());
        this.getView().showForm(param);
    }

    /**
     * 是否有复制功能权限
     */
    private void showCopyForm() {
    	
		// 判断是否具有复制权限
		if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.COPY,
				Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
			// 提示暂无权限信息
			showNoPermissionErrorNotification(ResManager.loadKDString("复制", "EarlyWarnTreeListPlugin_17", BOS_EARLYWARN));
			return;
		}
		
        IListView view = (IListView)this.getView();
        ListSelectedRowCollection collection = view.getSelectedRows();
        if(null == collection || collection.isEmpty()){
        	view.showTipNotification(ResManager.loadKDString("请选择需要拷贝的业务预警对象。", "EarlyWarnTreeListPlugin_2", BOS_EARLYWARN));
        	return;
        }
        if(collection.size() > 1){
        	view.showTipNotification(ResManager.loadKDString("业务预警对象不能批量复制。", "EarlyWarnTreeListPlugin_3", BOS_EARLYWARN));
        	return;
        }
        
        String id = String.valueOf(collection.get(0).getPrimaryKeyValue());
        EarlyWarnMetadata meta = EarlyWarnMetaServicHelper.loadMetaById(id, false);
        // 显示复制页面
        FormShowParameter param = EarlyWarnCopyPlugin.show(meta.getNumber() + "_copy", copy(meta.getName(),
				ResManager.loadKDString("_复制", "EarlyWarnTreeListPlugin_4", BOS_EARLYWARN)).getLocaleValue(), meta.getBizappId(),
				new CloseCallBack(this, BTN_COPY));
        this.getView().showForm(param);
    
    }

    /**
     * 尾部增加后缀
     */
    private LocaleString copy(LocaleString name,String str){
        // Builds the new LocaleString from the current-locale value of the name alone.
        return new LocaleString(name.getLocaleValue() + str);
    }

    /**
     * 是否有删除功能权限
     */
    private void showDelConfirm() {
    	
		// 判断是否具有删除权限
		if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.DELETE,
				Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
			// 提示暂无权限信息
			showNoPermissionErrorNotification(ResManager.loadKDString("删除", "EarlyWarnTreeListPlugin_18", BOS_EARLYWARN));
			return;
		}
		
        IListView view = (IListView)this.getView();
        ListSelectedRowCollection selectedRows = view.getSelectedRows();
        if(null == selectedRows || selectedRows.isEmpty()){
        	view.showTipNotification(ResManager.loadKDString("请选择需要删除的业务预警对象。", "EarlyWarnTreeListPlugin_5", BOS_EARLYWARN));
        	return;
        }
        if(selectedRows.size() > 1){
        	view.showTipNotification(ResManager.loadKDString("业务预警对象不能批量删除。", "EarlyWarnTreeListPlugin_6", BOS_EARLYWARN));
        	return;
        }
        
		// Delete is checked before asking: the id must not be used by any warn schedule, otherwise
		// a tip is shown and no confirm box appears.
		String deleteId = StringKit.toSafeString(selectedRows.get(0).getPrimaryKeyValue());
		// 已经被预警方案使用的不能删掉
		if (EarlyWarnMetaServicHelper.hasUsedByWarnSchedule(deleteId)) {
			view.showTipNotification(ResManager.loadKDString("该业务预警对象已经被预警方案使用，不能删除。",
					"EarlyWarnTreeListPlugin_7", BOS_EARLYWARN));
			return;
		}
        
        // The confirm result comes back in confirmCallBack under BTN_DEL, and only a Yes answer
        // reaches doDelete.
        ConfirmCallBackListener callBack = new ConfirmCallBackListener(BTN_DEL, this);
        this.getView().showConfirm(ResManager.loadKDString("删除选中记录后将无法恢复，确定要删除该记录吗？", "EarlyWarnTreeListPlugin_25", BOS_EARLYWARN),
            MessageBoxOptions.YesNo, ConfirmTypes.Delete, callBack);

    }

    private void doAdd(){

		// 判断是否具有新增权限
		if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.NEW,
				Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
			// 提示暂无权限信息
			showNoPermissionErrorNotification(ResManager.loadKDString("新增", "EarlyWarnTreeListPlugin_20", BOS_EARLYWARN));
			return;
		}

		// Empty string when the root node, no node or a cloud node is selected; otherwise the
		// selected app's id preselects the app in the new form.
		String bizAppId = getSelectedAppId();
		CloseCallBack callBack = new CloseCallBack(this, BTN_ADD);
		FormShowParameter parameter = EarlyWarnNewPlugin.show(bizAppId, callBack);
		this.getView().showForm(parameter);
		// The add log entry is written as soon as the new form is opened.
		AppLogInfo logInfo = new AppLogInfo();
		logInfo.setOpName("addlog");
		logInfo.setOpDescription(ResManager.loadKDString("新增成功。", "EarlyWarnTreeListPlugin_21", BOS_EARLYWARN));
		logInfo.setBizObjID(ENTITY_NAME);
		LogUtils.addLog(this.getView(), logInfo);
    }
    
    /** 新增功能 获取传入appid
     */
	private String getSelectedAppId() {
		// A node is treated as a cloud when getAppsIdByCloudId returns apps for it; only a node
		// with no such apps is returned as an app id.
		Object nodeId = getTreeModel().getCurrentNodeId();
		String currentNodeId = nodeId == null ? "" : nodeId.toString();
		if (StringUtils.isEmpty(currentNodeId) || "rootNode".equals(nodeId)) {
			return "";
		}
		List<String> appIds = BizAppServiceHelp.getAppsIdByCloudId(currentNodeId);
		if(appIds != null && !appIds.isEmpty()) {
			return "";
		}
		return currentNodeId;
	}

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    	
    	// Cancelling stops the default hyperlink handling so this method decides what the click
    	// opens.
    	args.setCancel(true);
    	HyperLinkClickEvent e = args.getHyperLinkClickEvent();
        
        BillList billList = (BillList) e.getSource();

        // When the list was opened as an F7 lookup, the clicked row is returned to the parent view
        // and this page closes instead of opening a designer.
        if (BillListKit.isF7Open(billList)) {
            ListSelectedRowCollection currentSelectedRowCollection = new ListSelectedRowCollection();
            currentSelectedRowCollection.add(billList.getCurrentSelectedRowInfo());
            this.getView().returnDataToParent(currentSelectedRowCollection);
            this.getView().close();
            return;
        }

        DynamicObject obj = BillListKit.getSelectedRow(billList);
        String number = obj == null ? "" : obj.getString("number");
        // A missing row and a row with an empty number both end with the same tip.
        if (StringUtils.isEmpty(number)) {
        	this.getView().showTipNotification(ResManager.loadKDString("请选择需要修改的业务对象。", "EarlyWarnTreeListPlugin_9", BOS_EARLYWARN));
        	return;
        }

        FormShowParameter params = EarlyWarnDesignerEditPlugin.show(number);

        // If the page id cached for this number still has a live view, that designer is brought to
        // the front and nothing new is opened.
        String newPageId = this.getPageCache().get(NEW_PAGE_ID + number);
        IFormView iFormView = this.getView().getView(newPageId);
        if (iFormView != null) {
            iFormView.activate();
            this.getView().sendFormAction(iFormView);
            return;
        }
        // The cached id points to no live view here, so the entry is dropped and the form opens
        // under that id; the page id the form ends up with is cached after showForm.
        this.getPageCache().remove(NEW_PAGE_ID + number);
        params.setPageId(newPageId);
        params.setCaption(ResManager.loadKDString("业务预警对象", "EarlyWarnTreeListPlugin_14", BOS_EARLYWARN));
        this.getView().showForm(params);
        this.clearSelection();
        this.getPageCache().put(NEW_PAGE_ID + number, params.getPageId());
    }

	@Override
	public void buildTreeListFilter(BuildTreeListFilterEvent e) {
		super.buildTreeListFilter(e);
		// 取消默认过滤，使用自定义过滤
		e.setCancel(true);

		String nodeId = e.getNodeId().toString();
		// The root node adds no filter, so all records allowed by setFilter are listed.
		if ("rootNode".equals(nodeId)) {
			return;
		}

		// 根据云id获取关联的应用id
		List<String> appIds = BizAppServiceHelp.getAppsIdByCloudId(nodeId);
		// A cloud node lists the early warnings of all its apps and their child apps.
		if (appIds != null && !appIds.isEmpty()) {
			// 选中的是云节点，查询云下所有应用的业务预警
			QFilter filter = new QFilter("biz_app_id", "in", getAllAppIds(appIds));
			e.addQFilter(filter);
			return;
		}
		// 选中的是应用节点，连同其子应用一起查询
		List<Object> extAppIds = getAllAppIds(Collections.singletonList(nodeId));
		QFilter filter = new QFilter("biz_app_id", "in", extAppIds);
		e.addQFilter(filter);
	}

	/** 查询父应用为传入应用的应用id，并与传入的应用id合并
	 */
	private List<Object> getAllAppIds(List<String> appIds){
		// Adds one level only: for input [A] where B and C have parent A, the result is [A, B, C];
		// apps whose parent is B or C are not included.
		QFilter qFilter = new QFilter("parentid", "in", appIds);
		Map<Object, DynamicObject> dynamicObjectMap = BusinessDataServiceHelper
				.loadFromCache("bos_devportal_bizapp", "id", new QFilter[] { qFilter });
		List<Object> extAppIds = new ArrayList<>();
		extAppIds.addAll(appIds);
		// Child ids come from the keys of the cached map and are appended after the input ids.
		extAppIds.addAll(dynamicObjectMap.keySet());
		return extAppIds;
	}

	/**
	 * 初始化应用树
	 */
	@Override
	public void initializeTree(EventObject e) {
		super.initializeTree(e);
		// A "refappid" custom parameter limits the tree to that one app; without it the tree
		// covers all apps.
		String appid = (String)this.getView().getFormShowParameter().getCustomParam("refappid");
		String[] appIds=null;
		if (StringUtils.isNotEmpty(appid)) {
			appIds =new String[] {appid};
		}
		// Cloud nodes are filtered by TreeNodeUtils before the tree is installed, and the root is
		// made the current node.
		TreeNode root = (TreeNode) BizAppServiceHelp.getRuntimeSubsysTree(null, appIds, null, "app");
		root.setChildren(TreeNodeUtils.filterCloudTreeNode(root.getChildren()));
		this.getTreeModel().setRoot(root);
		if (root != null) {
			this.getTreeModel().setCurrentNodeId(root.getId());
		}
	}

	public void refreshNode(RefreshNodeEvent e) {
		String nodeId = StringKit.toSafeString(e.getNodeId());
		// A blank node id leaves the event untouched.
		if (StringKit.isBlank(nodeId)) {
			return;
		}
		// The tree is rebuilt without the "refappid" restriction and the requested node's children
		// are taken from it.
		TreeNode root = (TreeNode) BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app");
		root.setChildren(TreeNodeUtils.filterCloudTreeNode(root.getChildren()));

		if (root != null) {
			TreeNode treeNode = root.getTreeNode(nodeId, 16);
			if (treeNode != null) {
				e.setChildNodes(treeNode.getChildren());
			}
		}
	}

	public void setFilter(SetFilterEvent e){
        // Lists only rows with leaf = "1"; doDelete sets a parent's leaf back to true when its
        // child is removed, making it listable again.
        QFilter filter = new QFilter("leaf", "=", "1");
		// 启用新应用信息时按应用过滤
		if (TreeNodeUtils.isUseNewAppInfo()) {
			TreeNodeFilter treeNodeFilter = new TreeNodeFilter();
			QFilter appFilter = treeNodeFilter.getAppFilter("biz_app_id");
			if (appFilter != null) {
				filter.and(appFilter);
			}
		}
        e.addCustomQFilter(filter);
        // Newest records first.
        e.setOrderBy("createdate desc");

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
    	super.closedCallBack(e);
    	
    	String actionId = e.getActionId();
    	// Callbacks with no action id or no return data are ignored, so nothing is refreshed or
    	// copied.
    	if(StringUtils.isEmpty(actionId) || e.getReturnData() == null){
    		return;
    	}
    	switch (actionId) {
    	case BTN_IMPORT:
    	// Import and add share the same handling: a plain list refresh.
    	case BTN_ADD:
    		((IListView)this.getView()).refresh();
    		break;
        case BTN_COPY:
        	doCopy((EWCopyBo)e.getReturnData());
        	break;
		}
    }

    private void doCopy(EWCopyBo data) {
        IListView view = (IListView)this.getView();
        // Reads the selection again, so the row chosen in showCopyForm must still be selected; an
        // empty selection silently ends the copy.
        ListSelectedRowCollection collection = view.getSelectedRows();
        if(null == collection || collection.isEmpty()){
        	return;
        }
        String id = String.valueOf(collection.get(0).getPrimaryKeyValue());
        EarlyWarnMetadata currentMeta = EarlyWarnMetaServicHelper.loadMetaById(id, false);
    	if (null == currentMeta) {
            this.getView().showTipNotification(ResManager.loadKDString("未能找到拷贝业务对象的元数据。", "EarlyWarnTreeListPlugin_10", BOS_EARLYWARN));
            return;
    	}
    	//查找所有要复制的对象
    	String masterId = currentMeta.getMasterId();
        // Loads every metadata entry that shares the selected entry's master id; these are the
        // entries copied below.
        List<EarlyWarnMetadata> list = EarlyWarnMetaServicHelper.loadMetasByMasterId(masterId);
        
        // 按照继承顺序排序，这样依次生成id时，父节点的id已经生成了
        list.sort((m1, m2) -> {
			String s1 = m1.getInheritPath();
			String s2 = m2.getInheritPath();
			s1 = s1 == null ? "" : s1;
			s2 = s2 == null ? "" : s2;
			return Integer.compare(s1.length(), s2.length());
		});
        
        // The entry with an empty parent id takes this new master id as its own id, so the copied
        // root's id equals the new master id.
        String newMasterId = String.valueOf(DBServiceHelper.genGlobalLongId());
        String number = data.getNumber();
        LocaleString name = data.getName();
        String bizAppId = data.getBizAppId();
        String parentId = "";
        String inheritPath = "";
        // 批次
        int index = 1;
        for (EarlyWarnMetadata meta : list) {
             // 如果是根节点，Id用新的MasterId
             // 非根节点，生成新的Id
             String newId = StringUtils.isEmpty(meta.getParentId()) ? newMasterId : String.valueOf(DBServiceHelper
                 .genGlobalLongId());

            // The path grows by one new id per entry, e.g. "M", then "M,X", then "M,X,Y", where M
            // is the new master id.
            inheritPath = StringUtils.isBlank(inheritPath) ? newId : inheritPath + "," + newId;
           
            meta.setId(newId);
            meta.setMasterId(newMasterId);
            meta.setParentId(parentId);
            meta.setBizappId(bizAppId);
            meta.setInheritPath(inheritPath);
            // 下一批次使用父批次的id
            parentId = newId;
            
            String newNumber = number;
            LocaleString newName = name;
            // Every entry except the last gets a random four-letter suffix on both number and
            // name, e.g. for three entries and number "ew": "ew_xxxx", "ew_yyyy", "ew"; the last
            // keeps the number and name entered by the user.
            if (index < list.size()) {
				// 名称带英文字母
				String randomWord = '_' + StringUtils.randomWord(4);
				// 编码和名称一一对应
				newNumber = number + randomWord;
				newName = new LocaleString(name.getLocaleValue() + randomWord);
            }
            // 子元数据的名称需要新生成，避免名称主键重复
            meta.setNumber(newNumber);
            meta.setName(newName);
            // Entries are saved one at a time in sorted order.
            EarlyWarnMetaServicHelper.save(meta);
            
            index++;
		}
        
		this.getView().showSuccessNotification(ResManager.loadKDString("复制成功。", "EarlyWarnTreeListPlugin_12", BOS_EARLYWARN));
        // Opens the designer by the user-entered number, which the last saved entry carries.
        FormShowParameter param = EarlyWarnDesignerEditPlugin.show(number);
        param.setCaption(ResManager.loadKDString("业务预警对象", "EarlyWarnTreeListPlugin_14", BOS_EARLYWARN));
        this.getView().showForm(param);
        ((IListView)this.getView()).clearSelection();
        ((IListView)this.getView()).refresh();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
    	
        super.confirmCallBack(e);
        String callBackId = e.getCallBackId();
        // Any other callback id or answer leaves the record untouched.
        if (BTN_DEL.equals(callBackId) && MessageBoxResult.Yes == e.getResult()) {
        	doDelete();
        }
    }

    private void doDelete() {
        IListView view = (IListView)this.getView();
        ListSelectedRowCollection selectedRows = view.getSelectedRows();
        // An empty selection ends the delete without a message.
        if (selectedRows.isEmpty()) {
        	return;
        }

        Map<String, Object> result = new HashMap<>(16);
        String deleteId = StringKit.toSafeString(selectedRows.get(0).getPrimaryKeyValue());
        // Only id and parentid are read, to find the parent whose leaf flag must change.
        DynamicObject earlyObj = QueryServiceHelper.queryOne(ENTITY_NAME, "id,parentid", new QFilter[] { new QFilter("id", "=",
        		deleteId)});
        String parentId = earlyObj.getString("parentid");
        
        DynamicObject parentObj = null;
        // The parent is loaded and its leaf flag set before the transaction starts; it is written
        // only inside the transaction.
        if (!StringUtils.isBlank(parentId)) {
              parentObj = BusinessDataServiceHelper.loadSingleFromCache(ENTITY_NAME, "id,leaf",
                  new QFilter[] {new QFilter("id", "=", parentId) });
              // 删除子节点之后，将父节点的leaf改为true
              if (null != parentObj) {
                  parentObj.set("leaf", true);
              }
        }
        // The parent update and the delete share one transaction; on any exception the transaction
        // is marked for rollback, the error message is shown, and the success message, refresh and
        // log are skipped.
        try (TXHandle h = TX.required()) {
            try {
              if (null != parentObj) {
                  SaveServiceHelper.update(parentObj);
              }
              result = EarlyWarnMetaServicHelper.delete(Collections.singletonList(deleteId));
            } catch (Exception e) {
              h.markRollback();
              this.getView().showErrorNotification(e.getMessage());
              return;
            }
        }
          
		// The success text is the "message" entry of the map returned by
		// EarlyWarnMetaServicHelper.delete.
		String message = (String) result.get("message");
		this.getView().showSuccessNotification(message);
		((IListView) this.getView()).clearSelection();
		((IListView) this.getView()).refresh();

		AppLogInfo logInfo = new AppLogInfo();
		logInfo.setOpName("dellog");
		logInfo.setOpDescription(ResManager.loadKDString("删除成功。", "EarlyWarnTreeListPlugin_22", BOS_EARLYWARN));
		logInfo.setBizObjID(ENTITY_NAME);
		LogUtils.addLog(this.getView(), logInfo);
    }
    
    /* 提示暂无功能权限信息
     */
    private void showNoPermissionErrorNotification(String opName) {
		// Fills %1$s with the form caption and %2$s with the operation name, e.g. the caption and
		// "导入" for import.
		this.getView().showErrorNotification(String.format(ResManager.loadKDString("您没有“%1$s”的“%2$s”功能操作权限。",
				"EarlyWarnTreeListPlugin_23", BOS_EARLYWARN), this.getView().getFormShowParameter().getCaption(), opName));
	}
}
