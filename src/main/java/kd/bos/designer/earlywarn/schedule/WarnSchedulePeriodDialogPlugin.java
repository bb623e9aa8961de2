/*
 * Runs the dialog that edits the repeat period and monitoring date range of a warning schedule.
 * show writes a WSPeriodBo's map into custom parameters; afterCreateNewData rebuilds the
 * WSPeriodBo from them and lets WSPeriodDialogViewHolder fill the fields. The view holder is
 * created in initialize, before the other events use it. Field changes go to the holder, then the
 * repeat count is clamped, the cron expression is checked, and the single monitor start time is
 * kept in step with the start and end dates. Confirm checks the data through the holder and
 * returns the period map to the opener.
 */
package kd.bos.designer.earlywarn.schedule;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.earlywarn.kit.CollectionKit;
import kd.bos.designer.earlywarn.schedule.bo.WSPeriodBo;
import kd.bos.designer.earlywarn.schedule.widget.WSPeriodDialogViewHolder;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCyclePeriodType;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 预警定时计划周期性设置
 */
public class WarnSchedulePeriodDialogPlugin extends AbstractFormPlugin {
    private static final String FORM_NUMBER = "bos_warnschedule_period";
    private static final String BTN_CONFIRM = "btn_confirm";
    private static final String DATE_RANGE = "date_range"; // 日期过滤类型：按日期范围监控
    private static final String FROM_START_DATE = "from_start_date"; // 日期过滤类型：从开始日期起监控
    private static final String MONITOR_START_TIME = "monitor_start_time"; // 从开始日期起监控-开始时间
    private static final String MONITOR_TIME_RANGE = "monitor_time_range"; // 按日期范围监控-时间范围
    private static final String START_DATE = "start_date"; // 开始日期
    private static final String END_DATE = "end_date"; // 结束日期
    private static final String RANGE_TYPE = "range_type"; // 日期过滤类型

    private static final String PERIOD_REPEAT = "period_repeat";
    private static final String PERIOD_TYPE = "period_type";// 运行周期
    private static final String PERIOD_CRON = "period_cron";
    /** 国际化资源包 */
    private static final String BOS_EARLYWARN = "bos-earlywarn";

    /**
     * One holder per plugin instance; it owns field display, validation, cron checks and building
     * a WSPeriodBo.
     */
    private WSPeriodDialogViewHolder viewHolder;

    @Override
    public void initialize() {
        super.initialize();
        viewHolder = new WSPeriodDialogViewHolder(this.getView(), this.getModel());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        this.addClickListeners(new String[] {BTN_CONFIRM});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        viewHolder.init();

        FormShowParameter showParam = this.getView().getFormShowParameter();
        Map<String, Object> data = showParam.getCustomParams();
        WSPeriodBo period = new WSPeriodBo(data);
        viewHolder.show(period);
        // Only one of the two monitor inputs is shown. In from-start-date mode, the saved start
        // date is copied into the single start-time field so that it opens with the current value.
        if (DATE_RANGE.equals(period.getRangeType().getName())) {
            this.getView().setVisible(false, new String[] {MONITOR_START_TIME});
        } else if (FROM_START_DATE.equals(period.getRangeType().getName())) {
            this.getView().setVisible(false, new String[] {MONITOR_TIME_RANGE});
            this.getModel().getDataEntity().set(MONITOR_START_TIME, this.getModel().getDataEntity().get(START_DATE));
        }
    }

    @Override
    public void click(EventObject e) {
        super.click(e);

        final Control control = (Control)e.getSource();
        String key = control.getKey();

        if (BTN_CONFIRM.equals(key)) {
            this.doConfirm();
        }
    }

    private void doConfirm() {
        if (!viewHolder.checkData()) {
            return;
        }
        WSPeriodBo period = viewHolder.buildPeriodData();
        // In from-start-date mode the period collapses to one point: start and end both take the
        // monitor start time, overriding what the holder built.
        if (FROM_START_DATE.equals(this.getModel().getDataEntity().get(RANGE_TYPE))) {
            period.setStartDate((Date)this.getModel().getDataEntity().get(MONITOR_START_TIME));
            period.setEndDate((Date)this.getModel().getDataEntity().get(MONITOR_START_TIME));
        }
        this.getView().returnDataToParent(period.convertToMap());
        this.getView().close();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        ChangeData[] changeDataArr = e.getChangeSet();
        if (CollectionKit.isEmpty(changeDataArr)) {
            return;
        }

        IDataEntityProperty property = e.getProperty();
        // Only the first change in the set goes to the holder and the checks below.
        this.viewHolder.propertyChange(property, changeDataArr[0]);

        if (StringUtils.equals(PERIOD_REPEAT, property.getName())
            || StringUtils.equals(PERIOD_TYPE, property.getName())) {
            // The repeat count is reread on a change to either field, so switching the unit, for
            // example from day to hour, clamps an existing value too.
            int periodValue = changeDataArr[0].getDataEntity().getInt(PERIOD_REPEAT);
            checkPeriodData(periodValue);
        }

        if (StringUtils.equals(PERIOD_CRON, property.getName())) { // Cron表达式
            viewHolder.checkCron(changeDataArr[0].getDataEntity().getString(property));
        }

        // The range type is read on every property change, not only when RANGE_TYPE changes, so
        // the visibility and date sync below run again after any edit.
        String newValue = (String)changeDataArr[0].getDataEntity().get(RANGE_TYPE);
        if (DATE_RANGE.equals(newValue)) {
            this.getView().setVisible(false, MONITOR_START_TIME);
            this.getView().setVisible(true, MONITOR_TIME_RANGE);
            // In date-range mode the hidden start-time field follows start_date, so a later switch
            // to from-start-date shows the same date.
            this.getModel().getDataEntity().set(MONITOR_START_TIME, changeDataArr[0].getDataEntity().get(START_DATE));
        } else if (FROM_START_DATE.equals(newValue)) {
            this.getView().setVisible(false, MONITOR_TIME_RANGE);
            this.getView().setVisible(true, MONITOR_START_TIME);
            // In from-start-date mode both range ends follow the single start time, matching what
            // doConfirm returns.
            this.getModel().getDataEntity().set(START_DATE, changeDataArr[0].getDataEntity().get(MONITOR_START_TIME));
            this.getModel().getDataEntity().set(END_DATE, changeDataArr[0].getDataEntity().get(MONITOR_START_TIME));
        }
    }

    /**
     * 监控时间重复频率输入控制
     * 
     * @param periodValue
     */
    private void checkPeriodData(int periodValue) {
        // An unknown unit matches no branch and leaves the value untouched. Only upper bounds are
        // enforced, so 0 or negative counts pass.
        String typeValue = (String)this.getModel().getValue(PERIOD_TYPE);
        RunCyclePeriodType periodType = RunCyclePeriodType.getByValue(typeValue);
        // Example: unit Hour with repeat 30 sets the field to 23 and shows a tip. Week is forced
        // to exactly 1, and Year to at most 1.
        if (RunCyclePeriodType.Minute == periodType && periodValue > 59) {
            this.getModel().setValue(PERIOD_REPEAT, 59);
            this.getView().showTipNotification(
                ResManager.loadKDString("重复时间单位为分钟，最多只能每59分钟重复执行。", "WarnSchedulePeriodDialogPlugin_0", BOS_EARLYWARN));
        } else if (RunCyclePeriodType.Hour == periodType && periodValue > 23) {
            this.getModel().setValue(PERIOD_REPEAT, 23);
            this.getView().showTipNotification(
                ResManager.loadKDString("重复时间单位为小时，最多只能每23小时重复执行。", "WarnSchedulePeriodDialogPlugin_1", BOS_EARLYWARN));
        } else if (RunCyclePeriodType.Day == periodType && periodValue > 31) {
            this.getModel().setValue(PERIOD_REPEAT, 31);
            this.getView()
                .showTipNotification(ResManager.loadKDString("重复时间单位为天，最多只能每31天重复执行。",
                    "WarnSchedulePeriodDialogPlugin_2", BOS_EARLYWARN));
        } else if (RunCyclePeriodType.Week == periodType && periodValue != 1) {
            this.getModel().setValue(PERIOD_REPEAT, 1);
            this.getView().showTipNotification(
                ResManager.loadKDString("重复时间单位为周，暂只支持每周重复执行。", "WarnSchedulePeriodDialogPlugin_7", BOS_EARLYWARN));
        } else if (RunCyclePeriodType.Month == periodType && periodValue > 12) {
            this.getModel().setValue(PERIOD_REPEAT, 12);
            this.getView().showTipNotification(
                ResManager.loadKDString("重复时间单位为月，最多只能每12月重复执行。", "WarnSchedulePeriodDialogPlugin_3", BOS_EARLYWARN));
        } else if (RunCyclePeriodType.Year == periodType && periodValue > 1) {
            this.getModel().setValue(PERIOD_REPEAT, 1);
            this.getView().showTipNotification(
                ResManager.loadKDString("重复时间单位为年，暂只支持每年重复执行。", "WarnSchedulePeriodDialogPlugin_4", BOS_EARLYWARN));
        }
    }

    /**
     * 显示窗口
     * 
     * @param period
     * @param callback
     * @return
     */
    public static FormShowParameter show(WSPeriodBo period, CloseCallBack callback) {
        // afterCreateNewData rebuilds the period with new WSPeriodBo(customParams), so
        // convertToMap and that constructor must agree on keys.
        FormShowParameter param = new FormShowParameter();
        param.setFormId(FORM_NUMBER);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCustomParams(period.convertToMap());
        param.setCloseCallBack(callback);
        return param;
    }
}
