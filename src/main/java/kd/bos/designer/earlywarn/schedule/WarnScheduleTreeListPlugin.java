/*
 * Drives the tree-list form that manages warn schedules: a left tree of clouds and apps filters
 * the list on the right, and toolbar buttons create, copy, enable, disable and delete schedules.
 * Each toolbar action first checks the current user's permission and the row selection. Enable,
 * disable and delete then ask for confirmation, and confirmCallBack sends a Yes answer to the
 * matching do method, which calls WarnScheduleMetaServiceHelper, keeps jobs in step through
 * JobKit, refreshes the list and writes an app log. The new, copy and hyperlink paths open the
 * edit form through showEditForm, which reuses page ids kept in the page cache. closedCallBack
 * refreshes the list when that form closes.
 */
package kd.bos.designer.earlywarn.schedule;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.earlywarn.kit.BillListKit;
import kd.bos.designer.earlywarn.kit.CollectionKit;
import kd.bos.designer.earlywarn.kit.JobKit;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.permission.EarlyWarnPermission;
import kd.bos.designer.earlywarn.permission.EarlyWarnPermissionEnum;
import kd.bos.designer.earlywarn.utils.LogUtils;
import kd.bos.designer.earlywarn.utils.TreeNodeUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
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
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.earlywarn.WarnScheduleMetaServiceHelper;
import kd.bos.svc.util.TreeNodeFilter;

public class WarnScheduleTreeListPlugin extends StandardTreeListPlugin {

    /**
     * Toolbar item keys. BTN_ENABLE, BTN_DISABLE and BTN_DELETE are also used as confirm callback
     * ids, and BTN_NEW as the close callback action id, so the switches in confirmCallBack and
     * closedCallBack depend on these exact values.
     */
    private static final String BTN_NEW = "btn_new";
    private static final String BTN_COPY = "btn_copy";
    private static final String BTN_DELETE = "btn_del";
    private static final String BTN_ENABLE = "btn_enable";
    private static final String BTN_DISABLE = "btn_disable";
    /**
     * Entity number and app id passed to every permission check in this class.
     */
    private static final String ENTITY_NAME = "bos_warnschedule";
    private static final String APPID = "cts";
    /**
     * Resource project used for every ResManager.loadKDString lookup here.
     */
    private static final String BOS_EARLYWARN = "bos-earlywarn";

    /**
     * Keys of the tree panel's own buttons. They are hidden in initialize and disabled in
     * initializeTree.
     */
    private static final String BTN_TREENEW = "btnnew";
    private static final String BTN_TREEEDIT = "btnedit";
    private static final String BTN_TREEDELETE = "btndel";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void initialize() {

        super.initialize();

        this.getView().setVisible(Boolean.FALSE, new String[] { BTN_TREENEW, BTN_TREEEDIT, BTN_TREEDELETE });

    }

    /**
     * Opens the clicked schedule in the edit form instead of the list's default handling. If the
     * user lacks MODIFY permission, the form opens read-only rather than being refused.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {

        // Cancelling first stops the default hyperlink behaviour, including on the early-return
        // paths below.
        args.setCancel(true);
        HyperLinkClickEvent e = args.getHyperLinkClickEvent();
        BillList billList = (BillList) e.getSource();

        // When the list is open as an F7 selector, clicking a link opens nothing.
        if (BillListKit.isF7Open(billList)) {
            return;
        }

        ListSelectedRow selectedRow = billList.getCurrentSelectedRowInfo();
        // An empty id after conversion means no usable current row, so the user gets a tip and no
        // form opens.
        String id = StringKit.toSafeString(selectedRow.getPrimaryKeyValue());

        if (StringUtils.isEmpty(id)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择需要修改的监控方案。", "WarnScheduleTreeListPlugin_0", BOS_EARLYWARN));
            return;
        }

        // isView is true when the MODIFY check fails. This check takes the user id from
        // getCurrUserId, while the other checks parse getUserId.
        boolean isView = !EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.MODIFY,
                RequestContext.get().getCurrUserId(), APPID, ENTITY_NAME);
        // 打开监控方案
        showEditForm(StringUtils.EMPTY, id, Boolean.FALSE, isView);
    }

    @Override
    public void itemClick(ItemClickEvent e) {
        super.itemClick(e);

        // Only the five known keys act here; any other key falls through to default and does
        // nothing beyond the superclass handling.
        String itemKey = e.getItemKey();
        switch (itemKey) {
            case BTN_NEW:
                // Creating a schedule needs NEW permission. On failure an error is shown and the
                // form is not opened.
                if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.NEW,
                        Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
                    showNoPermissionErrorNotification(
                            ResManager.loadKDString("新增", "WarnScheduleTreeListPlugin_17", BOS_EARLYWARN));
                    return;
                }
                // Passes the focused tree node's app id, or an empty string for root and cloud
                // nodes. The fixed id "new_warn_schedule" is also the page cache key in
                // showEditForm, so repeated clicks on new reuse one page id.
                showEditForm(getBizAppId(), "new_warn_schedule", Boolean.FALSE, Boolean.FALSE);
                // The log entry is written right after the form is shown, not after the new
                // schedule is saved.
                final AppLogInfo logInfo = new AppLogInfo();
                logInfo.setOpName("addlog");
                logInfo.setOpDescription(ResManager.loadKDString("新增成功。", "WarnScheduleTreeListPlugin_16", BOS_EARLYWARN));
                logInfo.setBizObjID(ENTITY_NAME);
                LogUtils.addLog(this.getView(), logInfo);
                break;
            // Copy, enable, disable and delete each run their own permission check inside their
            // helper method.
            case BTN_COPY:
                doCopy();
                break;
            case BTN_ENABLE:
                this.showEnableConfirm();
                break;
            case BTN_DISABLE:
                this.showDisableConfirm();
                break;
            case BTN_DELETE:
                this.showDeleteConfirm();
                break;
            default:
                break;
        }

    }

    /**
     * Checks DELETE permission and a non-empty selection, then loads each selected schedule's
     * metadata. A single enabled schedule aborts the whole delete before any confirmation is
     * shown. Unlike enable, disable and copy, several rows may be deleted at once.
     */
    private void showDeleteConfirm() {
        if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.DELETE,
                Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
            showNoPermissionErrorNotification(
                    ResManager.loadKDString("删除", "WarnScheduleTreeListPlugin_18", BOS_EARLYWARN));
            return;
        }
        IListView view = (IListView) this.getView();
        ListSelectedRowCollection collection = view.getSelectedRows();

        if (null == collection || collection.isEmpty()) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择需要删除的监控方案。", "WarnScheduleTreeListPlugin_1", BOS_EARLYWARN));
            return;
        }
        // Each primary key is cast to String for loadMetaById, so the keys are expected to be
        // strings here.
        for (ListSelectedRow listSelectedRow : collection) {
            boolean isEnable = WarnScheduleMetaServiceHelper
                    .loadMetaById((String) listSelectedRow.getPrimaryKeyValue(), false).getWarnSchedule().isEnable();
            if (isEnable) {
                this.getView().showTipNotification(ResManager.loadKDString(
                        "选择的监控方案中存在已启用的方案，不可删除，请禁用已启用的方案后重试。", "WarnScheduleTreeListPlugin_14", BOS_EARLYWARN));
                return;
            }
        }
        // The callback id BTN_DELETE makes confirmCallBack route a Yes answer to doDelete.
        ConfirmCallBackListener callBack = new ConfirmCallBackListener(BTN_DELETE, this);
        this.getView().showConfirm(ResManager.loadKDString("删除选中记录后将无法恢复，确定要删除该记录吗？", "EarlyWarnTreeListPlugin_25", BOS_EARLYWARN), MessageBoxOptions.YesNo,
                ConfirmTypes.Delete, callBack);
    }

    /**
     * Disabling needs DISABLE permission and exactly one selected row. Zero rows and several rows
     * are each rejected with their own tip.
     */
    private void showDisableConfirm() {
        if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.DISABLE,
                Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
            showNoPermissionErrorNotification(
                    ResManager.loadKDString("禁用", "WarnScheduleTreeListPlugin_20", BOS_EARLYWARN));
            return;
        }
        IListView view = (IListView) this.getView();
        ListSelectedRowCollection collection = view.getSelectedRows();

        if (null == collection || collection.isEmpty()) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择需要禁用的监控方案。", "WarnScheduleTreeListPlugin_3", BOS_EARLYWARN));
            return;
        }

        // Batches are rejected here because doDisable acts only on the first selected row.
        if (collection.size() > 1) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("暂不支持批量禁用监控方案。", "WarnScheduleTreeListPlugin_4", BOS_EARLYWARN));
            return;
        }

        // Unlike delete, which uses YesNo with the Delete confirm type, this dialog uses OKCancel
        // and no confirm type.
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        ConfirmCallBackListener callBack = new ConfirmCallBackListener(BTN_DISABLE, this);
        this.getView().showConfirm(ResManager.loadKDString("确定要禁用监控方案吗？", "WarnScheduleTreeListPlugin_5", BOS_EARLYWARN), options, callBack);
    }

    /**
     * Mirrors showDisableConfirm with ENABLE permission and the BTN_ENABLE callback id, and also
     * allows exactly one row.
     */
    private void showEnableConfirm() {

        if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.ENABLE,
                Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
            showNoPermissionErrorNotification(
                    ResManager.loadKDString("启用", "WarnScheduleTreeListPlugin_21", BOS_EARLYWARN));
            return;
        }
        IListView view = (IListView) this.getView();
        ListSelectedRowCollection collection = view.getSelectedRows();

        if (null == collection || collection.isEmpty()) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择需要启用的监控方案。", "WarnScheduleTreeListPlugin_6", BOS_EARLYWARN));
            return;
        }

        if (collection.size() > 1) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("暂不支持批量启用监控方案。", "WarnScheduleTreeListPlugin_7", BOS_EARLYWARN));
            return;
        }

        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        ConfirmCallBackListener callBack = new ConfirmCallBackListener(BTN_ENABLE, this);
        this.getView().showConfirm(ResManager.loadKDString("确定要启用监控方案吗？", "WarnScheduleTreeListPlugin_8", BOS_EARLYWARN), options, callBack);
    }

    /**
     * Any result other than MessageBoxResult.Yes ends here. A Yes answer is dispatched on the
     * callback id set by the matching show-confirm method.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        if (MessageBoxResult.Yes != e.getResult()) {
            return;
        }
        String callBackId = e.getCallBackId();
        switch (callBackId) {
            case BTN_ENABLE:
                doEnable();
                break;
            case BTN_DISABLE:
                doDisable();
                break;
            case BTN_DELETE:
                doDelete();
                break;
            default:
                break;
        }

    }

    /**
     * Reads the selection again at confirmation time. Job infos are fetched while the schedule
     * rows still exist, so that JobKit.deleteBatch can remove the related jobs after the schedules
     * are deleted.
     */
    private void doDelete() {
        IListView view = (IListView) this.getView();
        ListSelectedRowCollection collection = view.getSelectedRows();
        // String.valueOf turns each primary key into the string form that the service helper
        // takes.
        List<String> pkIds = collection.stream().map(d -> String.valueOf(d.getPrimaryKeyValue()))
                .collect(Collectors.toList());
        DynamicObjectCollection jobInfos = WarnScheduleMetaServiceHelper.getJobInfosBy(pkIds);
        WarnScheduleMetaServiceHelper.delete(pkIds);
        JobKit.deleteBatch(jobInfos);
        this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "WarnScheduleTreeListPlugin_9", BOS_EARLYWARN));
        ((IListView) this.getView()).clearSelection();
        ((IListView) this.getView()).refresh();
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setOpName("dellog");
        logInfo.setOpDescription(ResManager.loadKDString("删除成功。", "WarnScheduleTreeListPlugin_9", BOS_EARLYWARN));
        logInfo.setBizObjID(ENTITY_NAME);
        LogUtils.addLog(this.getView(), logInfo);
    }

    /**
     * Persists the enable flag first, then reloads the metadata and sets enable to true on the
     * loaded copy. This way JobKit.sync works from an enabled schedule.
     */
    private void doEnable() {
        IListView view = (IListView) this.getView();
        ListSelectedRowCollection collection = view.getSelectedRows();
        // An empty selection gives an empty id. showEnableConfirm has already required exactly one
        // row.
        String id = collection.isEmpty() ? StringUtils.EMPTY : StringKit.toSafeString(collection.get(0).getPrimaryKeyValue());
        WarnScheduleMetaServiceHelper.enable(id);
        WarnScheduleMetadata meta = WarnScheduleMetaServiceHelper.loadMetaById(id, false);
        meta.getWarnSchedule().setEnable(true);
        JobKit.sync(meta);
        this.getView().showSuccessNotification(ResManager.loadKDString("启用成功。", "WarnScheduleTreeListPlugin_10", BOS_EARLYWARN));
        ((IListView) this.getView()).clearSelection();
        ((IListView) this.getView()).refresh();
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setOpName("enablelog");
        logInfo.setOpDescription(ResManager.loadKDString("启用成功。", "WarnScheduleTreeListPlugin_10", BOS_EARLYWARN));
        logInfo.setBizObjID(ENTITY_NAME);
        LogUtils.addLog(this.getView(), logInfo);
    }

    /**
     * Mirrors doEnable but persists the disable flag and syncs the job with enable set to false.
     */
    private void doDisable() {
        IListView view = (IListView) this.getView();
        ListSelectedRowCollection collection = view.getSelectedRows();
        String id = collection.isEmpty() ? StringUtils.EMPTY : StringKit.toSafeString(collection.get(0).getPrimaryKeyValue());
        WarnScheduleMetaServiceHelper.disable(id);
        WarnScheduleMetadata meta = WarnScheduleMetaServiceHelper.loadMetaById(id, false);
        meta.getWarnSchedule().setEnable(false);
        JobKit.sync(meta);
        this.getView().showSuccessNotification(ResManager.loadKDString("禁用成功。", "WarnScheduleTreeListPlugin_11", BOS_EARLYWARN));
        ((IListView) this.getView()).clearSelection();
        ((IListView) this.getView()).refresh();
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setOpName("disablelog");
        logInfo.setOpDescription(ResManager.loadKDString("禁用成功。", "WarnScheduleTreeListPlugin_11", BOS_EARLYWARN));
        logInfo.setBizObjID(ENTITY_NAME);
        LogUtils.addLog(this.getView(), logInfo);
    }

    /**
     * Checks COPY permission and exactly one selected row. It then opens the edit form in copy
     * mode for that row's id, with an empty app id.
     */
    private void doCopy() {
        if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.COPY,
                Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
            showNoPermissionErrorNotification(
                    ResManager.loadKDString("复制", "WarnScheduleTreeListPlugin_22", BOS_EARLYWARN));
            return;
        }
        IListView view = (IListView) this.getView();
        ListSelectedRowCollection collection = view.getSelectedRows();

        if (null == collection || collection.isEmpty()) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择需要复制的监控方案。", "WarnScheduleTreeListPlugin_12", BOS_EARLYWARN));
            return;
        }

        if (collection.size() > 1) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("暂不支持批量复制监控方案。", "WarnScheduleTreeListPlugin_13", BOS_EARLYWARN));
            return;
        }
        String id = StringKit.toSafeString(collection.get(0).getPrimaryKeyValue());
        showEditForm(StringUtils.EMPTY, id, Boolean.TRUE, Boolean.FALSE);
    }

    /**
     * Returns the focused node id only when it is an app node. For example, a focus of "rootNode"
     * gives "", a cloud id that has apps gives "", and any other id is returned unchanged as the
     * app id.
     */
    private String getBizAppId() {
        String nodeId = this.getTreeListView().getTreeView().getTreeState().getFocusNodeId();
        // 如果是根节点，返回空
        if ("rootNode".equals(nodeId)) {
            return "";
        }
        // 如果是云节点，返回空
        List<String> appIds = BizAppServiceHelp.getAppsIdByCloudId(nodeId);
        if (CollectionKit.isNotEmpty(appIds)) {
            return "";
        }
        return nodeId;
    }

    /**
     * 打开新增或修改表单
     */
    private void showEditForm(String bizAppId, String id, boolean copy, boolean isView) {
        // New, edit and copy all use BTN_NEW as the close action id, so closedCallBack refreshes
        // the list after any of these forms closes.
        CloseCallBack callback = new CloseCallBack(this, BTN_NEW);
        FormShowParameter parameter = WarnScheduleEditPlugin.show(bizAppId, id, copy, callback);
        // Copy mode gets its own key, so for id "123" the copy page is cached under "123_copy" and
        // the edit page under "123". The two never share a page id.
        String cacheKey = copy ? id + "_copy" : id;
        // On the first open for a key, the new parameter's page id is stored. Later opens reuse
        // the stored page id, so the same schedule is shown again in the same page.
        String pageId = getPageCache().get(cacheKey);
        if (pageId == null) {
            getView().getPageCache().put(cacheKey, parameter.getPageId());
        } else {
            parameter.setPageId(pageId);
        }
        // Status is only forced to VIEW. Otherwise it stays as WarnScheduleEditPlugin.show
        // returned it.
        if (isView) {
            parameter.setStatus(OperationStatus.VIEW);
        }
        this.getView().showForm(parameter);
    }

    /**
     * Focusing the root node means buildTreeListFilter adds no app filter, so the list first shows
     * schedules from every app.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.getTreeListView().focusRootNode();
    }

    @Override
    public void initializeTree(EventObject e) {
        // Builds the runtime app tree, filters its cloud children through TreeNodeUtils, installs
        // it as the tree root and makes the root the current node.
        TreeNode root = (TreeNode) BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app");
        root.setChildren(TreeNodeUtils.filterCloudTreeNode(root.getChildren()));
        this.getTreeModel().setRoot(root);
        if (root != null) {
            this.getTreeModel().setCurrentNodeId(root.getId());
        }
        // 所有节点页面按钮初始化不可用状态
        setBarItemEnable(false, true);
    }

    /**
     * Does nothing unless isSetAll is true. In that case the enable flag is applied to all three
     * tree buttons.
     */
    private void setBarItemEnable(boolean enable, boolean isSetAll) {
        if (isSetAll) {
            this.getView().setEnable(enable, new String[] { BTN_TREENEW, BTN_TREEEDIT, BTN_TREEDELETE });
        }
    }

    /**
     * 加载树列表数据事件
     */
    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {

        // Chooses the list filter from the clicked node. The root adds no filter. A cloud id that
        // maps to apps filters biz_app by those apps. Any other id is treated as a single app and
        // filtered by equality.
        super.buildTreeListFilter(e);
        String nodeId = e.getNodeId().toString();
        // 如果是根节点，返回空
        if ("rootNode".equals(nodeId)) {
            return;
        }
        // 如果是云节点，需要过滤该云下所有的应用
        List<String> appIds = BizAppServiceHelp.getAppsIdByCloudId(nodeId);
        if (CollectionKit.isNotEmpty(appIds)) {
            // A cloud node matches schedules whose biz_app is any app under that cloud, and
            // returns without cancelling the event.
            QFilter filter = new QFilter("biz_app", "in", appIds);
            e.addQFilter(filter);
            return;
        }
        QFilter filter = new QFilter("biz_app", "=", nodeId);
        e.addQFilter(filter);
        // Only the single-app branch cancels the event; the root and cloud branches leave it
        // unset.
        e.setCancel(true);

    }

    /**
     * 打开方案列表时，根据业务应用过滤数据
     */
    public void setFilter(SetFilterEvent e) {
        // An app filter on biz_app_id is added only when the new app info mode is on and
        // TreeNodeFilter returns a filter.
        if (TreeNodeUtils.isUseNewAppInfo()) {
            TreeNodeFilter treeNodeFilter = new TreeNodeFilter();
            QFilter appFilter = treeNodeFilter.getAppFilter("biz_app_id");
            if (appFilter != null) {
                e.addCustomQFilter(appFilter);
            }
        }
        // The ordering is set on every call, so the newest sync_time comes first.
        e.setOrderBy("sync_time desc");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Only the BTN_NEW and BTN_COPY action ids refresh the list. Since showEditForm always
        // registers BTN_NEW, closing the new, edit or copy form all take this path.
        super.closedCallBack(e);
        String actionId = e.getActionId();
        switch (actionId) {
            case BTN_NEW:
            case BTN_COPY:
                ((IListView) this.getView()).refresh();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新多级树组件
     */
    public void refreshNode(RefreshNodeEvent e) {
        // Returns early on a blank node id. Otherwise it rebuilds the whole app tree, looks up the
        // node and hands back its direct children. It also replaces the tree model root on every
        // call.
        String nodeId = StringKit.toSafeString(e.getNodeId());
        if (StringKit.isBlank(nodeId)) {
            return;
        }
        TreeNode root = (TreeNode) BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app");
        root.setChildren(TreeNodeUtils.filterCloudTreeNode(root.getChildren()));
        if (root != null) {
            // 根据节点Id获取TreeNode，加载其下一级子节点
            TreeNode treeNode = root.getTreeNode(nodeId, 16);
            if (treeNode != null) {
                e.setChildNodes(treeNode.getChildren());
            }
        }
        this.getTreeModel().setRoot(root);
    }
    /**
     * Formats the permission error with the form caption as the first argument and the operation
     * name, such as the localized "delete" text, as the second.
     */
    private void showNoPermissionErrorNotification(String opName) {
        this.getView().showErrorNotification(String.format(
                ResManager.loadKDString("您没有“%1$s”的“%2$s”功能操作权限。", "WarnScheduleTreeListPlugin_23", BOS_EARLYWARN),
                this.getView().getFormShowParameter().getCaption(), opName));
    }
}
