/*
 * Drives the edit page of a monitoring schedule: it loads a stored, copied or blank
 * WarnScheduleMetadata and hands it to four view holders that fill the form, and on save it asks
 * those holders to validate the form and assemble it back into metadata, which is stored and
 * synced through JobKit. Toolbar items route through itemClick to save, save-and-new,
 * save-and-copy, manual execute and sync, and each of these runs doSave first. Control clicks open
 * message and period dialogs, whose results return through closedCallBack. Per-language title and
 * content text lives in mulilangConfigMap, mirrored as JSON in the page cache, and is swapped in
 * and out of the three message fields when the language combo changes.
 */
package kd.bos.designer.earlywarn.schedule;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.earlywarn.kit.CollectionKit;
import kd.bos.designer.earlywarn.kit.JobKit;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.permission.EarlyWarnPermission;
import kd.bos.designer.earlywarn.permission.EarlyWarnPermissionEnum;
import kd.bos.designer.earlywarn.schedule.bo.WSPeriodBo;
import kd.bos.designer.earlywarn.schedule.widget.WSEditConditionViewHolder;
import kd.bos.designer.earlywarn.schedule.widget.WSEditDetailViewHolder;
import kd.bos.designer.earlywarn.schedule.widget.WSEditMessageViewHolder;
import kd.bos.designer.earlywarn.schedule.widget.WSPeriodDialogViewHolder;
import kd.bos.designer.earlywarn.utils.LogUtils;
import kd.bos.designer.earlywarn.utils.MulilangConfig;
import kd.bos.designer.earlywarn.utils.ParamsUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.earlywarn.log.WarnScheduleOperationType;
import kd.bos.entity.earlywarn.log.WarnScheduleStatus;
import kd.bos.entity.earlywarn.warnschedule.MessageContent;
import kd.bos.entity.earlywarn.warnschedule.WarnCondition;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverType;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCyclePeriodType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.metadata.earlywarn.warn.EarlyWarnReader;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleReader;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleTemplate;
import kd.bos.orm.query.QFilter;
import kd.bos.service.earlywarn.EarlyWarnServiceResult;
import kd.bos.service.earlywarn.engine.action.EngineLog;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.earlywarn.WarnScheduleMetaServiceHelper;

/**
 * @description 关联监控方案编辑界面
 */
public class WarnScheduleEditPlugin extends FormulaConditionPlugin implements BeforeF7SelectListener {

	/**
	 * Form id used both to open this page in show and as the business object id written to the
	 * save log.
	 */
	private static final String FORM_NUMBER = "bos_warnschedule_detail";
	/**
	 * Custom parameter keys set by show and read back in afterCreateNewData; the schedule id value
	 * also names the entry removed from the parent page cache on close.
	 */
	private static final String PARAM_BIZ_APP_ID = "bizAppId";
	private static final String PARAM_WARN_SCHEDULE_ID = "warnScheduleId";
	private static final String PARAM_COPY = "copy";

	/**
	 * Toolbar control and item keys matched in itemClick; an item key not listed here falls
	 * through to the default branch and does nothing.
	 */
	private static final String TOOL_BAR = "toolbarap";
	private static final String BTN_SAVE = "btn_save";
	private static final String BTN_SAVE_AND_NEW = "btn_save_and_new";
	private static final String BTN_SAVE_AND_COPY = "btn_save_and_copy";
	private static final String BTN_SYNC = "btn_sync";
	private static final String BTN_EXECUTE = "btn_run";

	/**
	 * Resource project for every ResManager.loadKDString lookup, two shared resource keys for the
	 * save failed and save succeeded texts, and the service name used by every
	 * DispatchServiceHelper call.
	 */
	private static final String BOS_EARLYWARN = "bos-earlywarn";
	private static final String WARN_SCHEDULE_EDIT_PLUGIN_0 = "WarnScheduleEditPlugin_0";
	private static final String EARLY_WARN_SERVICE = "EarlyWarnService";
	private static final String WARN_SCHEDULE_EDIT_PLUGIN_8 = "WarnScheduleEditPlugin_8";

	/**
	 * App and entity passed with the current user id to every EarlyWarnPermission check.
	 */
	private static final String APPID = "cts";
	private static final String ENTITY_NAME = "bos_warnschedule";

	// 运行时段控件
	private static final String DATE_RANGE = "date_range";
	/**
	 * Values of range_type are matched against date_range and from_start_date;
	 * cycleConfigurationPropertyChange uses them to switch between monitor_time_range and
	 * monitor_start_time and to copy dates between start_date, end_date and monitor_start_time.
	 */
	private static final String FROM_START_DATE = "from_start_date";
	private static final String MONITOR_START_TIME = "monitor_start_time";
	private static final String MONITOR_TIME_RANGE = "monitor_time_range";
	private static final String START_DATE = "start_date";
	private static final String END_DATE = "end_date";
	private static final String RANGE_TYPE = "range_type";

	// 运行方式-周期方式控件
	private static final String PERIOD_REPEAT = "period_repeat";
	/**
	 * period_repeat is clamped by checkPeriodData whenever it or period_type changes; the value of
	 * period_cron is passed to periodViewHolder.checkCron.
	 */
	private static final String PERIOD_TYPE = "period_type";
	private static final String PERIOD_CRON = "period_cron";

	// 多语言消息配置
	private static final String LANG_COMBO = "langcombo";
	/**
	 * Page cache key holding the JSON of mulilangConfigMap, shared between language switches in
	 * propertyChanged and doSave.
	 */
	public static final String MULTILINGUAL_CONFIG = "mulilangConfig";
	/**
	 * Maps a language value to a map with the keys langType, title, singleContent and
	 * mergeContent; setMulilangConfigMapByCache replaces it from the page cache before each
	 * update, so the cached JSON is what carries edits across events.
	 */
	private Map<String,Map<String, String>> mulilangConfigMap = new HashMap<>(16);

	/**
	 * Keys inside each per-language map; buildMulilangConfigMap writes them and
	 * buildMulilangConfigs reads them back.
	 */
	private static final String LANG_TYPE = "langType";
	private static final String TITLE = "title";
	private static final String SINGLE_CONTENT = "singleContent";

	private static final String MERGE_CONTENT = "mergeContent";

	/**
	 * Each holder owns one area of the form: init fills it from metadata, checkData validates it
	 * and assemble writes it back into metadata; all four are created in initialize, before the
	 * data events that use them.
	 */
	private WSEditDetailViewHolder detailViewHolder;
	private WSEditConditionViewHolder conditionViewHolder;
	private WSEditMessageViewHolder messageViewHolder;
	private WSPeriodDialogViewHolder periodViewHolder;

	/**
	 * Filter taken from the loaded schedule in afterCreateNewData and held until afterBindData,
	 * where it fills the condition grid.
	 */
	private FilterCondition filterCondition;

	/**
	 * Builds the view holders over the current view, model and page cache; every later handler
	 * reads these fields, so they are created right after super.initialize.
	 */
	@Override
	public void initialize() {
		super.initialize();
		this.detailViewHolder = new WSEditDetailViewHolder(getView(), getModel(), getPageCache());
		this.conditionViewHolder = new WSEditConditionViewHolder(getView(), getPageCache());
		this.messageViewHolder = new WSEditMessageViewHolder(getView(), getModel(), getPageCache());
		this.periodViewHolder =new WSPeriodDialogViewHolder(getView(),getModel());
	}

	/**
	 * Registers click handlers for the period button, the receiver control and the three message
	 * fields, attaches the lookup listener only when the early_warn control exists on the form,
	 * and listens to toolbar items.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		// 运行时段编辑、消息接收方、消息内容、标题编辑
		this.addClickListeners("monitor_period", "msg_receiver", "msg_title", "msg_single_content", "msg_merge_content");
		// 绑定业务预警对象
		BasedataEdit bdEarlyWarn = getView().getControl("early_warn");
		if (bdEarlyWarn != null) {
			bdEarlyWarn.addBeforeF7SelectListener(this);
		}
		// 注册工具栏监听
		this.addItemClickListeners(TOOL_BAR);
	}

	@Override
	public void itemClick(ItemClickEvent e) {
		super.itemClick(e);

		String key = e.getItemKey();
		// Every toolbar action ends in doSave; execute and sync also save first, so the stored
		// schedule matches the form before it is run or synced.
		switch (key) {
			case BTN_SAVE:
				this.doSaveOption();
				break;
			case BTN_SAVE_AND_NEW:
				this.doSaveAndNewOption();
				break;
			case BTN_SAVE_AND_COPY:
				this.doSaveAndCopyOption();
				break;
			case BTN_EXECUTE:
				this.doExecute();
				break;
			case BTN_SYNC:
				this.doSync();
				break;
			default:
				break;
		}
	}

	/**
	 * 业务预警F7, 根据所属应用进行过滤
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		// Restricts the early_warn lookup list to the app chosen in biz_app; with no app chosen,
		// or for any other property, the list opens unfiltered.
		Object bizapp = getModel().getValue("biz_app");
		if (bizapp != null) {
			String appid = (String) ((DynamicObject) bizapp).get("id");
			if ("early_warn".equals(e.getProperty().getName())) {
				ListShowParameter paramter = (ListShowParameter) e.getFormShowParameter();
				ListFilterParameter filterParam = paramter.getListFilterParameter();
				// The app filter is joined by and to the first existing filter; with no existing
				// filter it becomes the only one. pagetype and refappid are passed as custom
				// params to the list page.
				List<QFilter> qfilters = filterParam.getQFilters();
				QFilter qfilter = new QFilter("biz_app_id", "=", appid);
				if (!qfilters.isEmpty()) {
					qfilters.get(0).and(qfilter);
				} else {
					qfilters.add(qfilter);
				}
				paramter.setCustomParam("pagetype", "extend");
				paramter.setCustomParam("refappid", appid);
			}
		}
	}

	/**
	 * 关闭编辑页面前处理逻辑
	 */
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		// The close flag is set by confirmCallBack just before it closes the view; without it this
		// check would cancel that second close again, because the model is still marked as
		// changed.
		if (this.getPageCache().get("close") == null) {
			// doSave clears the changed flag, so after a successful save the page closes without a
			// prompt.
			boolean isChange = getModel().getDataChanged();
			if (isChange) {
				// 设置关闭前事件属性，可以阻止可视化页面关闭
				e.setCancel(true);
				// The No button keeps editing and the Yes button leaves without saving; only Yes
				// is acted on in confirmCallBack.
				Map<Integer, String> btnNameMaps = new HashMap<>();
				btnNameMaps.put((MessageBoxResult.No.getValue()),
						ResManager.loadKDString("返回编辑", "WarnScheduleEditPlugin_15", BOS_EARLYWARN));
				btnNameMaps.put((MessageBoxResult.Yes.getValue()),
						ResManager.loadKDString("直接退出", "WarnScheduleEditPlugin_16", BOS_EARLYWARN));
				String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？", "WarnScheduleEditPlugin_17", BOS_EARLYWARN);
				this.getView().showConfirm(msg, String.valueOf(getModel().getChangeDesc()), MessageBoxOptions.YesNo, ConfirmTypes.Save,
						new ConfirmCallBackListener("continue_close", this), btnNameMaps);
			} else {
				if (this.getView().getParentView() != null) {
					// Drops the entry the parent page keeps in its cache under this schedule's id;
					// skipped when the page has no parent view.
					this.getView().getParentView().getPageCache().remove((String) this.getView().getFormShowParameter().getCustomParam(PARAM_WARN_SCHEDULE_ID));
				}
			}
		}
	}

	/**
	 * 关闭编辑页面`继续`操作后的业务处理
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// Only a Yes answer to the unsaved-changes prompt acts; No leaves the page open with its
		// edits.
		if ("continue_close".equals(callBackId)) {
			if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
				// Set before close so that beforeClosed lets this close through instead of
				// prompting again.
				this.getPageCache().put("close", "");
				if (this.getView().getParentView() != null) {
					this.getView().getParentView().getPageCache().remove((String) this.getView().getFormShowParameter().getCustomParam(PARAM_WARN_SCHEDULE_ID));
				}
				this.getView().close();
			}
		}
	}

	/**
	 * 手动执行
	 */
	private void doExecute() {
		// Checks the manual permission first and then saves, so a user without the save permission
		// is also stopped inside doSave. After the save, the stored schedule is reloaded only to
		// find its app; the service receives the schedule id, not the form values.
		if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.MANUAL, Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
			showNoPermissionErrorNotification(ResManager.loadKDString("手工执行", "WarnScheduleEditPlugin_1", BOS_EARLYWARN));
			return;
		}

		// 执行前必须先保存
		if (!this.doSave()) {
			return;
		}

		String warnScheduleId = detailViewHolder.getId();
		String bizAppId = detailViewHolder.getBizAppId();
		// 1. 加载监控方案
		WarnScheduleMetadata warnSchedule = this.getWarnSchedule(bizAppId, warnScheduleId, false);

		// 2. 执行监控方案
		EngineLog log = EngineLog.getInstance(warnScheduleId, WarnScheduleOperationType.Manual);
		// Log entries are written before and after the remote call, and the log id is passed to
		// the service along with the schedule id and the operation type.
		log.logNow(EngineLog.toMultiLangJson("WarnScheduleEditPlugin_1", BOS_EARLYWARN), EngineLog.toMultiLangJson("WarnScheduleEditPlugin_2", BOS_EARLYWARN));
		// 查询所属应用，为查找服务做准备
		String appNumber = BizAppServiceHelp.getAppNumByAppId(warnSchedule.getBizappId());
		// 3. 调用服务
		EarlyWarnServiceResult result = (EarlyWarnServiceResult) DispatchServiceHelper.invokeBOSService(
				appNumber, EARLY_WARN_SERVICE, "execute", new Object[]{warnScheduleId, WarnScheduleOperationType.Manual.toString(), log.getEarlyWarnLogId()});
		log.logNow(EngineLog.toMultiLangJson("WarnScheduleEditPlugin_1", BOS_EARLYWARN), EngineLog.toMultiLangJson("WarnScheduleEditPlugin_3", BOS_EARLYWARN));

		// 4. 输出执行情况
		EarlyWarnServiceResult.Status status = result.getStatus();
		// Any status other than SUCCESS is shown as a failure with the service message and ends
		// the log as Failure.
		if (EarlyWarnServiceResult.Status.SUCCESS == status) {
			this.getView().showSuccessNotification(ResManager.loadKDString("手动执行成功。", "WarnScheduleEditPlugin_4", BOS_EARLYWARN));
			log.end(WarnScheduleStatus.Success);
		} else {
			String msg = String.format(ResManager.loadKDString("手动执行失败，原因为：%s", "WarnScheduleEditPlugin_5", BOS_EARLYWARN), result.getMessage());
			this.getView().showErrorNotification(msg);
			log.end(WarnScheduleStatus.Failure);
		}
	}

	/**
	 * 同步
	 */
	private void doSync() {
		// Syncing happens inside doSave through JobKit.sync; this method only reports the outcome.
		// A failed permission or check inside doSave shows its own message before this error.
		if (!doSave()) {
			this.getView().showErrorNotification(ResManager.loadKDString("同步至调度中心失败。", "WarnScheduleEditPlugin_6", BOS_EARLYWARN));
			return;
		}
		this.getView().showSuccessNotification(ResManager.loadKDString("成功同步至调度中心。", "WarnScheduleEditPlugin_7", BOS_EARLYWARN));
	}

	/**
	 * 保存并复制
	 */
	private void doSaveAndCopyOption() {
		// Saves before checking the copy permission, so without that permission the schedule is
		// still saved and only the copy is refused.
		if (!this.doSave()) {
			this.getView().showErrorNotification(ResManager.loadKDString("保存失败。", WARN_SCHEDULE_EDIT_PLUGIN_0, BOS_EARLYWARN));
			return;
		} else {
			this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", WARN_SCHEDULE_EDIT_PLUGIN_8, BOS_EARLYWARN));
		}

		if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.COPY, Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
			showNoPermissionErrorNotification(ResManager.loadKDString("复制", "WarnScheduleEditPlugin_20", BOS_EARLYWARN));
			return;
		}

		String warnScheduleId = detailViewHolder.getId();
		String bizAppId = detailViewHolder.getBizAppId();

		// copyFlag true gives the reloaded schedule a new id, a number with _copy appended and a
		// name run through the copy format. The form is then refilled from it with an empty filter
		// grid, so the next save finds no stored id and creates a new schedule.
		WarnScheduleMetadata warnSchedule = this.getWarnSchedule(bizAppId, warnScheduleId, true);
		detailViewHolder.init(warnSchedule);
		conditionViewHolder.init(warnSchedule, new CloseCallBack(this, "container_custom_form"));
		conditionViewHolder.initFilterGridData(new FilterCondition());
		messageViewHolder.init(warnSchedule);
	}

	/**
	 * 保存并新增
	 */
	private void doSaveAndNewOption() {
		// Same save-first order as save-and-copy, checked against the NEW permission.
		if (!this.doSave()) {
			this.getView().showErrorNotification(ResManager.loadKDString("保存失败。", WARN_SCHEDULE_EDIT_PLUGIN_0, BOS_EARLYWARN));
			return;
		} else {
			this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", WARN_SCHEDULE_EDIT_PLUGIN_8, BOS_EARLYWARN));
		}

		if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.NEW, Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
			showNoPermissionErrorNotification(ResManager.loadKDString("新增", "WarnScheduleEditPlugin_21", BOS_EARLYWARN));
			return;
		}

		// 用空白方案重新初始化界面
		WarnScheduleMetadata warnSchedule = WarnScheduleTemplate.createBlankMeta();
		detailViewHolder.init(warnSchedule);
		conditionViewHolder.init(warnSchedule, new CloseCallBack(this, "container_custom_form"));
		// An empty FilterCondition clears conditions left in the grid from the schedule just
		// saved.
		conditionViewHolder.initFilterGridData(new FilterCondition());
		messageViewHolder.init(warnSchedule);
		// 新方案不带上一方案的多语言配置
		this.mulilangConfigMap.clear();
		this.getPageCache().remove(MULTILINGUAL_CONFIG);
	}

	/**
	 * 保存
	 */
	private void doSaveOption() {
		// doSave shows its own messages on failure, so only success is reported here.
		if (!this.doSave()) {
			return;
		}

		this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", WARN_SCHEDULE_EDIT_PLUGIN_8, BOS_EARLYWARN));
	}

	/**
	 * 数据初始化
	 **/
	@Override
	public void afterCreateNewData(EventObject e) {
		// Reads the parameters set by show. A missing copy parameter counts as false, and a blank
		// or unknown schedule id gives a blank schedule bound to the passed app.
		super.afterCreateNewData(e);
		//1.获取页面参数
		FormShowParameter formShowParam = this.getView().getFormShowParameter();
		String warnScheduleId = (String) formShowParam.getCustomParam(PARAM_WARN_SCHEDULE_ID);
		String bizAppId = (String) formShowParam.getCustomParam(PARAM_BIZ_APP_ID);
		Boolean copyFlag = (Boolean) formShowParam.getCustomParam(PARAM_COPY);
		copyFlag = copyFlag == null ? false : copyFlag;
		//2.获取监控方案对象
		WarnScheduleMetadata warnSchedule = this.getWarnSchedule(bizAppId, warnScheduleId, copyFlag);
		// Loads the per-language message configs into mulilangConfigMap and the page cache before
		// the holders fill the form.
		loadMulilangConfigByMeta(warnSchedule);
		//3.赋值
		WarnCondition condition = warnSchedule.getWarnSchedule().getWarnCondition();
		// Kept in a field because the filter grid is filled later, in afterBindData.
		this.filterCondition = condition.getFilterCondition();
		this.detailViewHolder.init(warnSchedule);
		this.conditionViewHolder.init(warnSchedule, new CloseCallBack(this, "container_custom_form"));
		this.messageViewHolder.init(warnSchedule);
		this.periodViewHolder.init(warnSchedule);
	}

	/**
	 * 数据绑定完成之后
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Uses the filter stored by afterCreateNewData.
		this.conditionViewHolder.initFilterGridData(this.filterCondition);
	}

	/**
	 * 获取监控方案，有两种方式
	 * 1.如果是新增，则拿模板方案；
	 * 2.如果是修改，则到数据库中获取
	 */
	private WarnScheduleMetadata getWarnSchedule(String bizAppId, String warnScheduleId, boolean copyFlag) {
		// 创建空白方案
		WarnScheduleMetadata warnSchedule = WarnScheduleTemplate.createBlankMeta();
		// Starts from a blank schedule tied to bizAppId; it is replaced only when the id is
		// non-blank and exists in storage, so a new or unknown id yields the blank one.
		warnSchedule.getWarnSchedule().setBizAppId(bizAppId);
		if (StringKit.isNotBlank(warnScheduleId) && WarnScheduleReader.idExists(warnScheduleId)) {
			// 加载原有方案
			warnSchedule = WarnScheduleMetaServiceHelper.loadMetaById(warnScheduleId, false);
			if (copyFlag) {
				// 复制的时候进行一些处理, 生成新的id
				String newId = StringKit.toSafeString(DBServiceHelper.genGlobalLongId());
				warnSchedule.setId(newId);
				warnSchedule.setNumber(warnSchedule.getNumber() + "_copy");
				LocaleString name = warnSchedule.getName();
				name.setLocaleValue(String.format(ResManager.loadKDString("%s_复制", "WarnScheduleEditPlugin_9", BOS_EARLYWARN), name.getLocaleValue()));
				warnSchedule.setName(name);
			}
			String earlyWarnId = warnSchedule.getWarnSchedule().getEarlyWarnId();
			// A schedule whose early warn object is gone is still returned and shown; only an
			// error notification tells the user, with different wording for copy and edit.
			if (!EarlyWarnReader.idExists(earlyWarnId)) {
				String msg = !copyFlag ? ResManager.loadKDString("业务预警对象已不存在，该方案已失效。", "WarnScheduleEditPlugin_10", BOS_EARLYWARN) :
						ResManager.loadKDString("复制监控方案引用业务对象已不存在。", "WarnScheduleEditPlugin_11", BOS_EARLYWARN);
				this.getView().showErrorNotification(msg);
			}
		}
		return warnSchedule;
	}

	/**
	 * 按钮事件，
	 * 1.运行时段
	 * 2.消息输入框
	 */
	@Override
	public void click(EventObject e) {
		// Maps the clicked control key to its dialog; each dialog returns through closedCallBack
		// with the same key as its action id.
		super.click(e);

		Control control = (Control) e.getSource();
		String key = control.getKey();
		switch (key) {
			case "monitor_period":
				//运行时段
				this.showPeriodDialog();
				break;
			case "msg_receiver":
				//接收者
				this.showMsgReceiverDialog();
				break;
			case "msg_title":
				//编辑标题
				this.showMsgTitleDialog();
				break;
			case "msg_single_content":
				//单条消息
				this.showSingleMsgDialog();
				break;
			case "msg_merge_content":
				//合并消息
				this.showMergeMsgDialog();
				break;
			default:
				break;
		}
	}

	/**
	 * 消息接收方
	 */
	private void showMsgReceiverDialog() {
		// Passes the data source and the current receiver types to the receiver dialog; the chosen
		// types come back as a list under action msg_receiver.
		String dataSource = detailViewHolder.getDataSource();
		List<WarnMessageReceiverType> selectedItems = messageViewHolder.getSelectedReceiverTypes();
		CloseCallBack callback = new CloseCallBack(this, "msg_receiver");
		FormShowParameter param = WarnSchemeReceiverPlugin.getFormShowParameter(dataSource, selectedItems, callback);
		this.getView().showForm(param);
	}

	/**
	 * 合并消息
	 */
	private void showMergeMsgDialog() {
		// Needs an early warn object. The field tree comes from the early warn service of the
		// schedule's app, called across apps by app number with the early warn id and the data
		// source.
		String message = messageViewHolder.getMergeContent();
		String earlyWarnId = detailViewHolder.getEarlyWarn();
		String dataSourceNumber = detailViewHolder.getDataSource();

		if (StringKit.isBlank(earlyWarnId)) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择监控方案对应的业务预警对象。", "WarnScheduleEditPlugin_13", BOS_EARLYWARN));
			return;
		}
		//跨应用调用（通过所属应用获取对应的服务）
		String bizAppId = detailViewHolder.getBizAppId();
		String appNumber = BizAppServiceHelp.getAppNumByAppId(bizAppId);
		Object result = DispatchServiceHelper.invokeBOSService(
				appNumber, EARLY_WARN_SERVICE, "getMergeMessageFieldTree", new Object[]{earlyWarnId, dataSourceNumber});
		// A blank service reply gives a null tree; the dialog still opens after a tip, without
		// field choices.
		TreeNode treeRoot = StringKit.isBlank((String) result) ?
				null : SerializationUtils.fromJsonString((String) result, TreeNode.class);

		if (null == treeRoot) {
			this.getView().showTipNotification(ResManager.loadKDString("没有获取到预警对象字段信息，请检查预警对象数据源插件。", "WarnScheduleEditPlugin_23", BOS_EARLYWARN));
		}
		//合并消息
		CloseCallBack callback = new CloseCallBack(this, "msg_merge_content");
		FormShowParameter param = WSMessageEditPlugin.show(message, treeRoot, callback);
		// When ParamsUtils reports the new scheme, the dialog uses the bos_ws_message_edit form
		// instead of the form set by WSMessageEditPlugin.show.
		if (ParamsUtils.isUserNewWarnScheme()) {
			param.setFormId("bos_ws_message_edit");
		}
		// Merged messages never use quick processing; closedCallBack also resets the flag for this
		// action.
		param.setCustomParam("param_isQuickProcessing", false);
		param.setCustomParam("param_isMergeSendMessage", true);
		this.getView().showForm(param);
	}

	/**
	 * 单条消息
	 */
	private void showSingleMsgDialog() {
		// Same flow as showMergeMsgDialog, using the single message field tree and passing the
		// current quick processing flag into the dialog so it can be kept or changed.
		String message = messageViewHolder.getSingleContent();
		String earlyWarnId = detailViewHolder.getEarlyWarn();
		String dataSourceNumber = detailViewHolder.getDataSource();
		String bizAppId = detailViewHolder.getBizAppId();
		if (StringKit.isBlank(earlyWarnId)) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择监控方案对应的业务预警对象。", "WarnScheduleEditPlugin_13", BOS_EARLYWARN));
			return;
		}
		//跨应用调用（通过所属应用获取对应的服务）
		String appNumber = BizAppServiceHelp.getAppNumByAppId(bizAppId);
		Object result = DispatchServiceHelper.invokeBOSService(
				appNumber, EARLY_WARN_SERVICE, "getSingleMessageFieldTree", new Object[]{earlyWarnId, dataSourceNumber});
		TreeNode treeRoot = StringKit.isBlank((String) result) ?
				null : SerializationUtils.fromJsonString((String) result, TreeNode.class);

		if (null == treeRoot) {
			this.getView().showTipNotification(ResManager.loadKDString("没有获取到预警对象字段信息，请检查预警对象数据源插件。", "WarnScheduleEditPlugin_23", BOS_EARLYWARN));
		}

		// 编辑单条消息内容，显示消息编辑
		CloseCallBack callback = new CloseCallBack(this, "msg_single_content");
		FormShowParameter param = WSMessageEditPlugin.show(message, treeRoot, callback);
		param.setCustomParam("param_isQuickProcessing", messageViewHolder.isQuickProcessing());
		param.setCustomParam("param_isMergeSendMessage", false);
		this.getView().showForm(param);
	}

	/**
	 * 消息标题
	 */
	private void showMsgTitleDialog() {
		// Same flow for the title, with its own caption, quick processing off and the merge flag
		// set, as for merged messages.
		String title = messageViewHolder.getTitle();
		String earlyWarnId = detailViewHolder.getEarlyWarn();
		String dataSourceNumber = detailViewHolder.getDataSource();
		String bizAppId = detailViewHolder.getBizAppId();
		if (StringKit.isBlank(earlyWarnId)) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择监控方案对应的业务预警对象。", "WarnScheduleEditPlugin_13", BOS_EARLYWARN));
			return;
		}
		//跨应用调用（通过所属应用获取对应的服务）
		String appNumber = BizAppServiceHelp.getAppNumByAppId(bizAppId);
		Object result = DispatchServiceHelper.invokeBOSService(
				appNumber, EARLY_WARN_SERVICE, "getTitleFieldTree", new Object[]{earlyWarnId, dataSourceNumber});
		TreeNode treeRoot = StringKit.isBlank((String) result) ?
				null : SerializationUtils.fromJsonString((String) result, TreeNode.class);

		if (null == treeRoot) {
			this.getView().showTipNotification(ResManager.loadKDString("没有获取到预警对象字段信息，请检查预警对象数据源插件。", "WarnScheduleEditPlugin_23", BOS_EARLYWARN));
		}
		//编辑消息标题
		CloseCallBack callback = new CloseCallBack(this, "msg_title");
		FormShowParameter param = WSMessageEditPlugin.show(title, treeRoot, callback);
		param.setCaption(ResManager.loadKDString("监控方案预警标题编辑", "WarnScheduleEditPlugin_24", BOS_EARLYWARN));
		param.setCustomParam("param_isQuickProcessing", false);
		param.setCustomParam("param_isMergeSendMessage", true);
		this.getView().showForm(param);
	}

	/**
	 * 保存逻辑
	 */
	private boolean doSave() {
		// 保存
		if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.SAVE, Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
			// Order matters: permission, then checks across all holders, then the shown message
			// fields are stored for the current language, then metadata is loaded or created,
			// assembled, saved and synced. Returns false with nothing saved if the permission or
			// any check fails.
			showNoPermissionErrorNotification(ResManager.loadKDString("保存", "WarnScheduleEditPlugin_18", BOS_EARLYWARN));
			return false;
		}
		// 检测所有对象数据
		String bizAppId = detailViewHolder.getBizAppId();
		if (!this.checkData(bizAppId)) {
			return false;
		}

		//保存前将最新的多语言配置信息更新
		String langValue = this.getModel().getValue(LANG_COMBO).toString();
		String title = this.getModel().getValue("msg_title").toString();
		String singleContent = this.getModel().getValue("msg_single_content").toString();
		String mergeContent = this.getModel().getValue("msg_merge_content").toString();
		Map<String, String> configMap = this.buildMulilangConfigMap(langValue, title, singleContent, mergeContent);
		this.setMulilangConfigMapByCache();
		this.mulilangConfigMap.put(langValue, configMap);
		// Stores the filtered config list as JSON under mulilangConfigList before the holders
		// assemble the metadata.
		this.getPageCache().put("mulilangConfigList", SerializationUtils.toJsonString(this.buildMulilangConfigs(this.mulilangConfigMap)));

		String id = detailViewHolder.getId();
		WarnScheduleMetadata metadata;
		// An existing schedule is loaded so that assembly writes over the stored copy; otherwise
		// assembly starts from a blank schedule.
		if (WarnScheduleMetaServiceHelper.idExists(id)) {
			// 已存在则从数据库加载原方案
			metadata = WarnScheduleMetaServiceHelper.loadMetaById(id, false);
		} else {
			metadata = WarnScheduleTemplate.createBlankMeta();
		}

		// 组装数据
		detailViewHolder.assemble(metadata);
		conditionViewHolder.assemble(metadata);
		messageViewHolder.assemble(metadata);
		this.periodViewHolder.assemble(metadata);

		// 保存监控方案
		WarnScheduleMetaServiceHelper.save(metadata);

		// 同步至调度中心
		JobKit.sync(metadata);
		// 刷新模型状态
		getModel().setDataChanged(false);
		// 写入日志
		AppLogInfo logInfo = new AppLogInfo();
		// Records a save entry for this form through LogUtils; reached only after save and sync
		// have returned.
		logInfo.setOpName("savelog");
		logInfo.setOpDescription(ResManager.loadKDString("保存成功。", WARN_SCHEDULE_EDIT_PLUGIN_8, BOS_EARLYWARN));
		logInfo.setBizObjID(FORM_NUMBER);
		LogUtils.addLog(this.getView(), logInfo);
		return true;
	}

	/**
	 * 校验所有对象的数据正确性
	 */
	private boolean checkData(String bizAppId) {
		// Checks run left to right and stop at the first failure, so later holders are not
		// validated once an earlier one fails.
		return detailViewHolder.checkData() && conditionViewHolder.checkData(bizAppId) &&
				messageViewHolder.checkData() && periodViewHolder.checkData();
	}

	/**
	 * 修改运行时段
	 */
	private void showPeriodDialog() {
		// Opens the period dialog seeded with the current monitor period; the result comes back as
		// a map under monitor_period and is passed to detailViewHolder.changeMonitorPeriod.
		WSPeriodBo period = detailViewHolder.getMonitorPeriod();
		FormShowParameter parameter = WarnSchedulePeriodDialogPlugin.show(period, new CloseCallBack(this, "monitor_period"));
		this.getView().showForm(parameter);
	}

	/**
	 * 联动功能
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Only the first entry in the change set is read. A change whose old and new values give
		// the same string is ignored before any branch or period handling runs.
		super.propertyChanged(e);
		// 只处理第一条变更
		ChangeData[] changeDataArr = e.getChangeSet();
		if (CollectionKit.isEmpty(changeDataArr)) {
			return;
		}
		ChangeData data = changeDataArr[0];
		IDataEntityProperty property = e.getProperty();
		// 值未发生变化的不进行处理
		String newVal = StringKit.toSafeString(data.getNewValue());
		String oldVal = StringKit.toSafeString(data.getOldValue());
		if (newVal.equals(oldVal))
			return;
		String name = property.getName();
		// Changing early_warn refreshes the detail and condition areas, clears the message types
		// and msg_type, and reloads type choices from the new object's data source. Message
		// content is reset when the number differs; the tip appears only when an earlier object
		// was replaced, not on first selection.
		if ("early_warn".equals(name)) {
			// 业务预警变更
			DynamicObject oldEarlyWarn = (DynamicObject) data.getOldValue();
			DynamicObject earlyWarn = (DynamicObject) data.getNewValue();
			// 1.业务预警前后联动
			detailViewHolder.changeEarlyWarn(earlyWarn);
			String earlyWarnNumber = earlyWarn == null ? "" : earlyWarn.getString("number");
			CloseCallBack callback = new CloseCallBack(this, "container_custom_form");
			conditionViewHolder.changeEarlyWarn(earlyWarnNumber, callback);
			// 2.消息类型前后联动
			String oldEarlyWarnNumber = oldEarlyWarn == null ? "" : oldEarlyWarn.getString("number");
			//切换预警对象后，消息类型清空，同时消息类型列表重新赋值
			messageViewHolder.setMessageType(new ArrayList<>());
			if(earlyWarn != null){
				messageViewHolder.setComboItems(earlyWarn.getString("data_source_id"));
			}
			this.getModel().setValue("msg_type","");
			if (!StringKit.equals(oldEarlyWarnNumber, earlyWarnNumber)) {
				messageViewHolder.changeEarlyWarn();
				if (StringKit.isNotBlank(oldEarlyWarnNumber)) {
					String msg = ResManager.loadKDString("预警对象已修改，请重新设置预警内容。",
							"WarnScheduleEditPlugin_12", BOS_EARLYWARN);
					this.getView().showTipNotification(msg);
				}
			}
		} else if ("biz_app".equals(name)) {
			//更改业务应用，之前的预警对象就被清空
			Object oldValue = e.getChangeSet()[0].getOldValue();
			if (oldValue != null){
				this.getModel().setValue("early_warn", null);
			}
		} else if(LANG_COMBO.equals(name)) {
			//切换语言区域后，前端用对应的多语言配置显示
			String title = this.getModel().getValue("msg_title").toString();
			String singleContent = this.getModel().getValue("msg_single_content").toString();
			String mergeContent = this.getModel().getValue("msg_merge_content").toString();
			Map<String, String> configMap = this.buildMulilangConfigMap(oldVal, title, singleContent, mergeContent);
			this.setMulilangConfigMapByCache();
			this.mulilangConfigMap.put(oldVal, configMap);
			if (mulilangConfigMap.containsKey(newVal)) {
				Map<String, String> curMulilangConfig = mulilangConfigMap.get(newVal);
				this.getModel().setValue("msg_title", curMulilangConfig.get(TITLE));
				this.getModel().setValue("msg_single_content", curMulilangConfig.get(SINGLE_CONTENT));
				this.getModel().setValue("msg_merge_content", curMulilangConfig.get(MERGE_CONTENT));
			} else {
				this.getModel().setValue("msg_merge_content", "");
				this.getModel().setValue("msg_single_content", "");
				this.getModel().setValue("msg_title", "");
			}
			this.getPageCache().put(MULTILINGUAL_CONFIG, SerializationUtils.toJsonString(this.mulilangConfigMap));
		}

		//以下逻辑为查看周期方案
		cycleConfigurationPropertyChange(changeDataArr,property);

	}

	/**
	 * 查询周期配置属性改变
	 */
	private void cycleConfigurationPropertyChange(ChangeData[] changeDataArr, IDataEntityProperty property) {
		// Runs for every change that passes the guard in propertyChanged, whatever its property,
		// and hands the change to periodViewHolder first.
		this.periodViewHolder.propertyChange(property,changeDataArr[0]);
		//执行周期（正多少）
		if (StringUtils.equals(PERIOD_REPEAT, property.getName()) ||  StringUtils.equals(PERIOD_TYPE, property.getName())){
			// Reads period_repeat from the changed row even when period_type is what changed, so
			// switching the unit also clamps the current count.
			int periodValue =changeDataArr[0].getDataEntity().getInt(PERIOD_REPEAT);
			checkPeriodData(periodValue);
		}

		//cron表达式
		if(StringUtils.equals(PERIOD_CRON, property.getName())){
			this.periodViewHolder.checkCron(changeDataArr[0].getDataEntity().getString(property));
		}

		//运行时段选择器
		String newValue = (String)changeDataArr[0].getDataEntity().get(RANGE_TYPE);
		// Visibility is set from range_type on each call. For date_range, monitor_start_time takes
		// start_date; for from_start_date, both start_date and end_date take monitor_start_time,
		// so the range shrinks to a single date.
		if(DATE_RANGE.equals(newValue)){
			this.getView().setVisible( false, new String[]{MONITOR_START_TIME});
			this.getView().setVisible( true, new String[]{MONITOR_TIME_RANGE});
			this.getModel().getDataEntity().set(MONITOR_START_TIME,changeDataArr[0].getDataEntity().get(START_DATE));
		} else if(FROM_START_DATE.equals(newValue)){
			this.getView().setVisible( false, new String[]{MONITOR_TIME_RANGE});
			this.getView().setVisible( true, new String[]{MONITOR_START_TIME});
			this.getModel().getDataEntity().set(START_DATE,changeDataArr[0].getDataEntity().get(MONITOR_START_TIME));
			this.getModel().getDataEntity().set(END_DATE,changeDataArr[0].getDataEntity().get(MONITOR_START_TIME));
		}
	}

	/**
	 * 执行周期数值检查
	 */
	private void checkPeriodData(int periodValue) {
		// Clamps period_repeat to the largest count allowed for the unit and tells the user.
		// Example: unit Minute with 75 becomes 59; unit Week with any value but 1 becomes 1.
		// Values within range, or a unit not listed, are left unchanged.
		String typeValue =(String) this.getModel().getValue(PERIOD_TYPE);
		RunCyclePeriodType periodType = RunCyclePeriodType.getByValue(typeValue);
		if (RunCyclePeriodType.Minute == periodType &&  periodValue >59){
			//分钟
			this.getModel().setValue(PERIOD_REPEAT, 59);
			this.getView().showTipNotification(ResManager.loadKDString("重复时间单位为分钟，最多只能每59分钟重复执行。", "WarnSchedulePeriodDialogPlugin_0", BOS_EARLYWARN));
		} else if (RunCyclePeriodType.Hour == periodType &&  periodValue >23){
			//小时
			this.getModel().setValue(PERIOD_REPEAT, 23);
			this.getView().showTipNotification(ResManager.loadKDString("重复时间单位为小时，最多只能每23小时重复执行。", "WarnSchedulePeriodDialogPlugin_1", BOS_EARLYWARN));
		} else if(RunCyclePeriodType.Day == periodType && periodValue > 31){
			//天
			this.getModel().setValue(PERIOD_REPEAT, 31);
			this.getView().showTipNotification(ResManager.loadKDString("重复时间单位为天，最多只能每31天重复执行。", "WarnSchedulePeriodDialogPlugin_2", BOS_EARLYWARN));
		} else if(RunCyclePeriodType.Week == periodType && periodValue != 1){
			//周
			this.getModel().setValue(PERIOD_REPEAT, 1);
			this.getView().showTipNotification(ResManager.loadKDString("重复时间单位为周，暂只支持每周重复执行。", "WarnSchedulePeriodDialogPlugin_7", BOS_EARLYWARN));
		} else if(RunCyclePeriodType.Month == periodType &&  periodValue >12){
			//月
			this.getModel().setValue(PERIOD_REPEAT, 12);
			this.getView().showTipNotification(ResManager.loadKDString("重复时间单位为月，最多只能每12月重复执行。", "WarnSchedulePeriodDialogPlugin_3", BOS_EARLYWARN));
		} else if(RunCyclePeriodType.Year == periodType && periodValue >1){
			//年
			this.getModel().setValue(PERIOD_REPEAT, 1);
			this.getView().showTipNotification(ResManager.loadKDString("重复时间单位为年，暂只支持每年重复执行。", "WarnSchedulePeriodDialogPlugin_4", BOS_EARLYWARN));
		}
	}


	/**
	 * Ignores closes that have no action id or no returned data, then routes the returned data by
	 * the action id set when the dialog was opened.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		String actionId = e.getActionId();
		Object returnData = e.getReturnData();
		if (StringKit.isBlank(actionId) || null == returnData) {
			return;
		}
		switch (actionId) {
			case "monitor_period":
				// 监控时段
				detailViewHolder.changeMonitorPeriod((Map) returnData);
				WSPeriodBo period = new WSPeriodBo((Map) returnData);
				// 从开始日期起监控时开始日期取自监控开始时间，先随周期更新
				this.getModel().getDataEntity().set(MONITOR_START_TIME, period.getStartDate());
				// 已校验的周期整体带入，逐个字段赋值时不触发周期联动
				this.getModel().beginInit();
				periodViewHolder.show(period);
				this.getModel().endInit();
				// 运行时段控件随带入的监控范围显示
				boolean dateRange = DATE_RANGE.equals(this.getModel().getValue(RANGE_TYPE));
				this.getView().setVisible(!dateRange, MONITOR_START_TIME);
				this.getView().setVisible(dateRange, MONITOR_TIME_RANGE);
				break;
			case "msg_receiver":
				// 消息接收方
				messageViewHolder.setSelectedReceiverTypes((List) returnData);
				break;
			case "msg_title":
				// 消息标题
				Object title = ((Map) returnData).get("text");
				messageViewHolder.setTitle((String) title);
				break;
			case "msg_single_content":
				// 单条消息
				// 检查是否快捷处理
				Object text = ((Map) returnData).get("text");
				boolean isQuickProcessing = false;
				// Quick processing is taken only when the dialog returns a Boolean; any other
				// value leaves it false.
				if (((Map) returnData).get("isQuickProcessing") instanceof Boolean) {
					isQuickProcessing = (Boolean) ((Map) returnData).get("isQuickProcessing");
				}
				messageViewHolder.setSingleContent((String) text);
				messageViewHolder.setQuickProcessing(isQuickProcessing);
				break;
			case "msg_merge_content":
				// 合并消息
				if (returnData instanceof MessageContent) {
					messageViewHolder.setMergeContent(SerializationUtils.toJsonString(returnData));
				} else {
					Object mergetext = ((Map) returnData).get("text");
					messageViewHolder.setMergeContent((String) mergetext);
				}
				messageViewHolder.setQuickProcessing(false);
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the parameters that open this page in a new main tab; pass copy true with an existing
	 * id to open a copy, or a blank id for a new schedule.
	 */
	public static FormShowParameter show(String bizAppId, String warnScheduleId, boolean copy, CloseCallBack callback) {

		FormShowParameter parameter = new FormShowParameter();
		// 设置监控方案唯一辨识号
		parameter.setFormId(FORM_NUMBER);
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		parameter.setCloseCallBack(callback);
		parameter.setCustomParam(PARAM_BIZ_APP_ID, bizAppId);
		parameter.setCustomParam(PARAM_WARN_SCHEDULE_ID, warnScheduleId);
		parameter.setCustomParam(PARAM_COPY, copy);
		return parameter;
	}

	/**
	 * 无操作权限提示
	 **/
	private void showNoPermissionErrorNotification(String opName) {
		// opName is the localized operation name inserted into the no-permission message.
		this.getView().showErrorNotification(String.format(ResManager.loadKDString("您没有“预警监控方案”的“%s”功能操作权限。", "WarnScheduleEditPlugin_22", BOS_EARLYWARN), opName));
	}

	/**
	 * 从预警方案中加载多语言的多配置
	 *
	 * @param warnSchedule 预警方案对象
	 */
	private void loadMulilangConfigByMeta(WarnScheduleMetadata warnSchedule) {

		// Fills mulilangConfigMap from the schedule's per-language configs; a later config with
		// the same language replaces an earlier one. The cache is written only when at least one
		// config exists.
		List<MulilangConfig> mulilangConfigs = warnSchedule.getWarnSchedule().getMessageConfig().getMulilangConfigs();
		for (MulilangConfig mulilangConfig : mulilangConfigs) {
			Map<String, String> configMap = this.buildMulilangConfigMap(mulilangConfig.getLangType(),
					mulilangConfig.getTitle(), mulilangConfig.getSingleContent(), mulilangConfig.getMergeContent());
			mulilangConfigMap.put(mulilangConfig.getLangType(), configMap);
		}
		if (!mulilangConfigMap.isEmpty()) {
			this.getPageCache().put(MULTILINGUAL_CONFIG, SerializationUtils.toJsonString(mulilangConfigMap));
		}
	}

	/**
	 * 获取缓存中的多语言配置信息
	 *
	 */
	private void setMulilangConfigMapByCache() {

		// Replaces the field with the cached map when the cache holds text; otherwise the field
		// keeps its current contents.
		String muliLangConfigStr = this.getPageCache().get(MULTILINGUAL_CONFIG);
		if (StringUtils.isNotBlank(muliLangConfigStr)) {
			this.mulilangConfigMap = SerializationUtils.fromJsonString(muliLangConfigStr, Map.class);
		}
	}

	/**
	 * Builds the per-language map used as a value in mulilangConfigMap; values are stored as
	 * given, nulls included.
	 */
	private Map<String, String> buildMulilangConfigMap(String langValue, String title, String singleContent, String mergeContent) {

		Map<String, String> configMap = new HashMap<>(16);
		configMap.put(LANG_TYPE, langValue);
		configMap.put(TITLE, title);
		configMap.put(SINGLE_CONTENT, singleContent);
		configMap.put(MERGE_CONTENT, mergeContent);
		return  configMap;
	}

	/**
	 * Converts the map back into MulilangConfig objects. An entry with a blank language, title or
	 * single content is dropped, while a blank merge content is kept; for example, an entry whose
	 * title is empty is left out of the saved list.
	 */
	private List<MulilangConfig> buildMulilangConfigs(Map<String, Map<String, String>> mulilangConfigMap) {

		List<MulilangConfig> mulilangConfigs = new ArrayList<>(mulilangConfigMap.size());
		for (Map<String, String> configMap: mulilangConfigMap.values()) {
			String langType = configMap.get(LANG_TYPE);
			String title = configMap.get(TITLE);
			String single = configMap.get(SINGLE_CONTENT);
			String merge = configMap.get(MERGE_CONTENT);
			if (StringUtils.isBlank(langType) || StringUtils.isBlank(title)
					|| StringUtils.isBlank(single)) {
				continue;
			}
			MulilangConfig mulilangConfig = new MulilangConfig();
			mulilangConfig.setLangType(langType);
			mulilangConfig.setTitle(title);
			mulilangConfig.setSingleContent(single);
			mulilangConfig.setMergeContent(merge);
			mulilangConfigs.add(mulilangConfig);
		}
		return mulilangConfigs;
	}

}
