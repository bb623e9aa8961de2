/*
 * Binds the period-settings tab of a warning-schedule dialog to its form model and view, both
 * shared by every instance method. The two-argument init fills the combo controls from
 * RunCyclePeriodType and RunCyclePeriod before show copies a WSPeriodBo, built from the schedule's
 * RunCycle, into the model fields and sets which fields are visible. On each field change,
 * propertyChange adjusts visibility, rebuilds a WSPeriodBo from the model through buildPeriodData
 * and refreshes the read-only monitor description. checkData validates that same rebuilt object,
 * and assemble turns it back into a RunCycle on the metadata.
 */
package kd.bos.designer.earlywarn.schedule.widget;

import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.parser.CronParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.earlywarn.kit.CollectionKit;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.schedule.bo.WSPeriodBo;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.earlywarn.warnschedule.RunCycle;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCyclePeriod;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCyclePeriodType;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCycleRangeType;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;

import org.apache.commons.collections4.MapUtils;
import org.quartz.TriggerUtils;
import org.quartz.impl.triggers.CronTriggerImpl;

/**
 * 预警调度配置的周期设定页签封装
 */
public class WSPeriodDialogViewHolder {
	/**
	 * Field key for the description text, which show and propertyChange regenerate from
	 * WSPeriodBo.getDescription.
	 */
	private static final String MONITOR_DESCRIPTION = "monitor_description";
	// 监控次数
	private static final String RANGE_TYPE = "range_type";
	// 监控日期范围开始日期
	private static final String START_DATE = "start_date";
	// 监控日期范围结束日期
	private static final String END_DATE = "end_date";
	// 周期单位
	private static final String PERIOD_TYPE = "period_type";
	// 每周
	private static final String PERIOD_WEEKS = "period_weeks";
	// 每月，数字指定天
	private static final String PERIOD_MONTH_DAYS = "period_month_days";
	// cron表达式
	private static final String PERIOD_CRON = "period_cron";
	// 指定月
	private static final String PERIOD_MONTH = "period_month";
	// 重复
	private static final String PERIOD_REPEAT = "period_repeat";
	// 每月/每年周期内的执行类型
	private static final String EXECUTE_TYPE = "execute_type";
	// 周期内第几周
	private static final String WHICH_WEEK = "which_week";
	// 指定周期内的周几
	private static final String PERIOD_SINGLE_WEEK = "period_single_week";
	// 执行时间
	private static final String RUN_TIME = "run_time";

	// 监控日期范围类型的字段标识
	private static final String DATE_RANGE = "date_range";
	/**
	 * Control shown for a date-range monitor; init hides it when the range type name is
	 * from_start_date.
	 */
	private static final String MONITOR_TIME_RANGE = "monitor_time_range";
	/**
	 * Holds the start date in from_start_date mode, and buildPeriodData reads the start date from
	 * here instead of START_DATE in that mode.
	 */
	private static final String MONITOR_START_TIME = "monitor_start_time";
	/**
	 * Compared with the range type's name in init and with the raw RANGE_TYPE value in
	 * buildPeriodData.
	 */
	private static final String FROM_START_DATE = "from_start_date";

	/**
	 * Resource project names passed to ResManager.loadKDString; the messages are split between
	 * these two projects.
	 */
	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
	private static final String BOS_EARLYWARN = "bos-earlywarn";
	/**
	 * One static Quartz-style cron parser for all holders, used only by checkCron for the syntax
	 * check.
	 */
	private static CronParser parser = new CronParser(CronDefinitionBuilder.instanceDefinitionFor(CronType.QUARTZ));
	private IDataModel model;
	private IFormView view;

	/**
	 * Only stores the references; no control is touched until init or show runs.
	 */
	public WSPeriodDialogViewHolder(IFormView view, IDataModel model) {
		this.view = view;
		this.model = model;
	}

	/**
	 * Only fills the combo lists and leaves all model values as they are.
	 */
	@Deprecated
	public void init() {
		initComboList();
	}

	public void init(WarnScheduleMetadata warnSchedule){
		initComboList();

		// The stored RunCycle is wrapped in a WSPeriodBo, which supplies the display strings that
		// show writes into the model.
		RunCycle runCycle=warnSchedule.getWarnSchedule().getRunCycle();
		WSPeriodBo period=new WSPeriodBo(runCycle);
		show(period);

		// 循环控件隐藏、显示处理
		if (DATE_RANGE.equals(period.getRangeType().getName())) {
			// A date range uses start and end dates, so the single start-time picker is hidden.
			view.setVisible(false, MONITOR_START_TIME);
		} else if (FROM_START_DATE.equals(period.getRangeType().getName())) {
			view.setVisible(false, MONITOR_TIME_RANGE);
			// 从开始日期开始无结束日期，需要把开始日期手动复制到监控开始时间
			model.getDataEntity().set(MONITOR_START_TIME, model.getDataEntity().get(START_DATE));
		}
	}
	/**
	 * Builds combo items where the caption comes from each entry's name and the value from its
	 * value string, so values written to the model later must match these getValue results.
	 */
	private void initComboList() {
		// 设置周期设定控件
		List<ComboItem> periodTypeItems = new ArrayList<>(10);
		for (RunCyclePeriodType v : RunCyclePeriodType.values()) {
			ComboItem comboItem = new ComboItem();
			comboItem.setCaption(new LocaleString(v.getName()));
			comboItem.setValue(v.getValue());
			periodTypeItems.add(comboItem);
		}
		ComboEdit periodType = view.getControl(PERIOD_TYPE);
		periodType.setComboItems(periodTypeItems);

		// 设置周期-每周控件
		List<ComboItem> weekItems = new ArrayList<>(10);
		// Instance used only as the source of the week, month-day and month lists below.
		RunCyclePeriod runCyclePeriod = new RunCyclePeriod();
		for (RunCyclePeriod v : runCyclePeriod.getWeeks()) {
			ComboItem comboItem = new ComboItem();
			comboItem.setCaption(new LocaleString(v.getName()));
			comboItem.setValue(v.getValue());
			weekItems.add(comboItem);
		}
		MulComboEdit weekCombo = view.getControl(PERIOD_WEEKS);
		weekCombo.setComboItems(weekItems);

		// 设置指定月-周几控件
		List<ComboItem> singleWeekItems = new ArrayList<>(10);
		// The same week list feeds a second, separate item list for the single-choice weekday
		// combo used by the by_week execute type.
		for (RunCyclePeriod v : runCyclePeriod.getWeeks()) {
			ComboItem comboItem = new ComboItem();
			comboItem.setCaption(new LocaleString(v.getName()));
			comboItem.setValue(v.getValue());
			singleWeekItems.add(comboItem);
		}
		ComboEdit singleWeekCombo = view.getControl(PERIOD_SINGLE_WEEK);
		singleWeekCombo.setComboItems(singleWeekItems);

		// 设置周期-每月控件，指定天数
		List<ComboItem> monthDaysItems = new ArrayList<>(10);
		for (RunCyclePeriod v : runCyclePeriod.getMonthDays()) {
			ComboItem comboItem = new ComboItem();
			comboItem.setCaption(new LocaleString(v.getName()));
			comboItem.setValue(v.getValue());
			monthDaysItems.add(comboItem);
		}
		MulComboEdit monthDayCombo = view.getControl(PERIOD_MONTH_DAYS);
		monthDayCombo.setComboItems(monthDaysItems);

		List<ComboItem> monthItems = new ArrayList<>(12);
		for (RunCyclePeriod month : runCyclePeriod.getMonths()) {
			ComboItem comboItem = new ComboItem();
			comboItem.setCaption(new LocaleString(month.getName()));
			comboItem.setValue(month.getValue());
			monthItems.add(comboItem);
		}

		MulComboEdit monthCombo = view.getControl(PERIOD_MONTH);
		monthCombo.setComboItems(monthItems);
	}

	/**
	 * Writes the bo into the model, choosing fields by period type; fields that the type does not
	 * use keep whatever value they had before.
	 */
	public void show(WSPeriodBo period) {
		model.setValue(MONITOR_DESCRIPTION, period.getDescription());

		// Set with the RunCycleRangeType object itself, while buildPeriodData reads it back as a
		// string and resolves it with getByName.
		model.setValue(RANGE_TYPE, period.getRangeType());

		model.setValue(START_DATE, period.getStartDateStr());
		model.setValue(END_DATE, period.getEndDateStr());

		RunCyclePeriodType periodType = period.getPeriodType();
		// Stores the enum's value string, matching the combo item values set in initComboList;
		// buildPeriodData maps it back with getByValue.
		model.setValue(PERIOD_TYPE, periodType.getValue());
		model.setValue(PERIOD_REPEAT, period.getPeriod());
		if (RunCyclePeriodType.Week == periodType) {
			String periodValue = period.getPeriodValueStr();
			model.setValue(PERIOD_WEEKS, periodValue);
		} else if (RunCyclePeriodType.Month == periodType) {
			String executeType = period.getExecuteType();
			String periodValue = period.getPeriodValueStr();
			// by_week fills which-week plus one weekday; any other execute type, null included,
			// fills the month-day field.
			if (StringUtils.equals(executeType, "by_week")) {
				model.setValue(WHICH_WEEK, period.getWhichNumber());
				model.setValue(PERIOD_SINGLE_WEEK, periodValue);
			} else {
				model.setValue(PERIOD_MONTH_DAYS, periodValue);
			}
			model.setValue(EXECUTE_TYPE, executeType);
		} else if (RunCyclePeriodType.Year == periodType) {
			String executeType = period.getExecuteType();
			Map<String, String> periodValueStrMap = period.getPeriodValueStrMap();
			// Year keeps the month under "month" and the day or weekday under "dayOrWeek"; if the
			// map is empty these fields stay untouched, but the execute type is still set.
			if (MapUtils.isNotEmpty(periodValueStrMap)) {
				model.setValue(PERIOD_MONTH, periodValueStrMap.get("month"));
				if (StringUtils.equals(executeType, "by_week")) {
					model.setValue(WHICH_WEEK, period.getWhichNumber());
					model.setValue(PERIOD_SINGLE_WEEK, periodValueStrMap.get("dayOrWeek"));
				} else {
					model.setValue(PERIOD_MONTH_DAYS, periodValueStrMap.get("dayOrWeek"));
				}
			}
			model.setValue(EXECUTE_TYPE, executeType);
		} else if (RunCyclePeriodType.Cron == periodType) {
			model.setValue(PERIOD_CRON, period.getCronExpr());
		}
		Integer runTime = period.getRunTime();
		// A null run time is shown as an empty string, and buildPeriodData turns a blank string
		// back into null.
		model.setValue(RUN_TIME, runTime == null ? "" : String.valueOf(runTime));

		// 监控说明只做展示用，不需要编辑
		view.setEnable(false, MONITOR_DESCRIPTION);
		// 刷新整个周期设定值控件
		refreshPeriodValueWidgets(periodType);
	}

	/**
	 * Reverses show: reads the model fields for the selected period type into a new WSPeriodBo
	 * without validating them.
	 */
	public WSPeriodBo buildPeriodData() {
		WSPeriodBo period = new WSPeriodBo();

		// 监控次数
		String rangeType = StringKit.toSafeString(model.getValue(RANGE_TYPE));
		period.setRangeType(RunCycleRangeType.getByName(rangeType));
		// 开始日期
		Date startDate;
		// Compares the raw entity value, so in from_start_date mode the start date comes from
		// MONITOR_START_TIME, which init seeds from START_DATE.
		if (FROM_START_DATE.equals(model.getDataEntity().get(RANGE_TYPE))) {
			startDate = (Date) model.getDataEntity().get(MONITOR_START_TIME);
		} else {
			startDate = (Date) model.getValue(START_DATE);
		}
		period.setStartDate(startDate);
		// 结束日期
		Date endDate = (Date) model.getValue(END_DATE);
		period.setEndDate(endDate);

		String periodTypeStr = StringKit.toSafeString(model.getValue(PERIOD_TYPE));
		RunCyclePeriodType periodType = RunCyclePeriodType.getByValue(periodTypeStr);
		period.setPeriodType(periodType);

		period.setPeriod((Integer) model.getValue(PERIOD_REPEAT));

		// Starts empty, so Minute, Hour, Day and Cron types end up with an empty list rather than
		// null.
		List<RunCyclePeriod> periodValues = new ArrayList<>();
		if (RunCyclePeriodType.Week == periodType) {
			String periodWeekValue = StringKit.toSafeString(model.getValue(PERIOD_WEEKS));
			periodValues = RunCyclePeriod.getList(periodWeekValue);
		} else if (RunCyclePeriodType.Month == periodType) {
			String executeType = StringKit.toSafeString(model.getValue(EXECUTE_TYPE));
			if (StringUtils.equals(executeType, "by_week")) {
				period.setWhichNumber(StringKit.toSafeString(model.getValue(WHICH_WEEK)));
				periodValues = RunCyclePeriod.getList(StringKit.toSafeString(model.getValue(PERIOD_SINGLE_WEEK)));
			} else {
				String periodMonthValue = StringKit.toSafeString(model.getValue(PERIOD_MONTH_DAYS));
				periodValues = RunCyclePeriod.getList(periodMonthValue);
			}
			period.setExecuteType(executeType);
		} else if (RunCyclePeriodType.Year == periodType) {
			String executeType = StringKit.toSafeString(model.getValue(EXECUTE_TYPE));

			String periodMonth = StringKit.toSafeString(model.getValue(PERIOD_MONTH));
			// For Year the month entries go first, and the day or weekday entries are appended
			// after them in the same list.
			periodValues.addAll(RunCyclePeriod.getList(periodMonth));

			if (StringUtils.equals(executeType, "by_week")) {
				period.setWhichNumber(StringKit.toSafeString(model.getValue(WHICH_WEEK)));
				periodValues.addAll(RunCyclePeriod.getList(StringKit.toSafeString(model.getValue(PERIOD_SINGLE_WEEK))));
			} else {
				String periodDay = StringKit.toSafeString(model.getValue(PERIOD_MONTH_DAYS));
				periodValues.addAll(RunCyclePeriod.getList(periodDay));
			}
			period.setExecuteType(executeType);
		} else if (RunCyclePeriodType.Cron == periodType) {
			String cronValue = (String) model.getValue(PERIOD_CRON);
			period.setCronExpr(cronValue);
		}
		period.setPeriodValues(periodValues);
		String runTimeStr = StringKit.toSafeString(model.getValue(RUN_TIME));
		// Integer.valueOf throws NumberFormatException on non-numeric text; for example "30"
		// becomes 30 and "" becomes null.
		Integer runTime = StringKit.isBlank(runTimeStr) ? null : Integer.valueOf(runTimeStr);
		period.setRunTime(runTime);
		return period;
	}

	/**
	 * Called for every property change on the dialog, not only the period fields.
	 */
	public void propertyChange(IDataEntityProperty property, ChangeData data) {

		String newVal = StringKit.toSafeString(data.getNewValue());
		String oldVal = StringKit.toSafeString(data.getOldValue());
		// 没变过就跳过不执行，防死循环
		if (newVal.equals(oldVal)) {
			return;
		}

		String name = property.getName();
		// A period type change refreshes every period widget, and for Month and Year that refresh
		// also covers the execute-type fields.
		if (PERIOD_TYPE.equals(name)) {
			String periodType = StringKit.toSafeString(model.getValue(PERIOD_TYPE));
			refreshPeriodValueWidgets(RunCyclePeriodType.getByValue(periodType));
		}
		// An execute type change only switches between the day fields and the week fields.
		if (StringUtils.equals(EXECUTE_TYPE, name)) {
			refreshExecuteType();
		}

		// Whatever field changed, the description is rebuilt from the whole current model state.
		WSPeriodBo period = buildPeriodData();
		model.setValue(MONITOR_DESCRIPTION, period.getDescription());
		view.updateView(MONITOR_DESCRIPTION);

		// 实际上整个对话框都需要刷新
		// 界面联动后在这里刷新
		view.updateView(MONITOR_TIME_RANGE);
		view.updateView(MONITOR_START_TIME);
	}

	/**
	 * Rebuilds the data from the model and replaces the schedule's run cycle; checkData is not
	 * called here.
	 */
	public void assemble(WarnScheduleMetadata metadata) {
		WSPeriodBo wsPeriodBo =this.buildPeriodData();
		metadata.getWarnSchedule().setRunCycle(wsPeriodBo.convertToRunCycle());


	}

	/**
	 * 根据周期类型，刷新整个周期设定值相关的各控件的可见性
	 * 
	 * @param periodType
	 */
	private void refreshPeriodValueWidgets(RunCyclePeriodType periodType) {
		// Minute, Hour and Day get identical handling: only repeat and run time stay visible, and
		// repeat is editable.
		if (RunCyclePeriodType.Minute == periodType) {
			view.setVisible(false, PERIOD_WEEKS, PERIOD_MONTH_DAYS, PERIOD_CRON, PERIOD_MONTH, EXECUTE_TYPE, WHICH_WEEK,
					PERIOD_SINGLE_WEEK);
			view.setVisible(true, PERIOD_REPEAT, RUN_TIME);
			view.setEnable(true, PERIOD_REPEAT);
			return;
		}
		if (RunCyclePeriodType.Hour == periodType) {
			view.setVisible(false, PERIOD_WEEKS, PERIOD_MONTH_DAYS, PERIOD_CRON, PERIOD_MONTH, EXECUTE_TYPE, WHICH_WEEK,
					PERIOD_SINGLE_WEEK);
			view.setVisible(true, PERIOD_REPEAT, RUN_TIME);
			view.setEnable(true, PERIOD_REPEAT);
			return;
		}
		if (RunCyclePeriodType.Day == periodType) {
			view.setVisible(false, PERIOD_WEEKS, PERIOD_MONTH_DAYS, PERIOD_CRON, PERIOD_MONTH, EXECUTE_TYPE, WHICH_WEEK,
					PERIOD_SINGLE_WEEK);
			view.setVisible(true, RUN_TIME, PERIOD_REPEAT);
			view.setEnable(true, PERIOD_REPEAT);
			return;
		}
		if (RunCyclePeriodType.Week == periodType) {
			view.setVisible(true, PERIOD_WEEKS, RUN_TIME, PERIOD_REPEAT);
			view.setVisible(false, PERIOD_MONTH_DAYS, PERIOD_CRON, PERIOD_MONTH, EXECUTE_TYPE, WHICH_WEEK,
					PERIOD_SINGLE_WEEK);
			// A weekly schedule uses the checked weekdays, so the repeat count is shown but cannot
			// be edited.
			view.setEnable(false, PERIOD_REPEAT);
			return;
		}
		if (RunCyclePeriodType.Month == periodType) {
			view.setVisible(true, RUN_TIME, PERIOD_REPEAT, EXECUTE_TYPE);
			// WHICH_WEEK, PERIOD_SINGLE_WEEK and PERIOD_MONTH_DAYS are left to refreshExecuteType,
			// which picks among them by execute type.
			view.setVisible(false, PERIOD_WEEKS, PERIOD_CRON, PERIOD_MONTH);
			view.setEnable(true, PERIOD_REPEAT);
			refreshExecuteType();
			return;
		}
		if (RunCyclePeriodType.Year == periodType) {
			view.setVisible(true, PERIOD_MONTH, RUN_TIME, PERIOD_REPEAT, EXECUTE_TYPE);
			view.setVisible(false, PERIOD_CRON, PERIOD_WEEKS);
			// Year also shows repeat as read-only; the months and day or weekday settings are what
			// define it.
			view.setEnable(false, PERIOD_REPEAT);
			refreshExecuteType();
			return;
		}
		// Cron hides repeat and the other value fields but leaves RUN_TIME as it was; a null or
		// unmatched type changes nothing.
		if (RunCyclePeriodType.Cron == periodType) {
			view.setVisible(false, PERIOD_REPEAT, PERIOD_WEEKS, PERIOD_MONTH_DAYS, PERIOD_MONTH, PERIOD_MONTH,
					EXECUTE_TYPE, WHICH_WEEK, PERIOD_SINGLE_WEEK);
			view.setVisible(true, PERIOD_CRON);
			return;
		}
	}

	/**
	 * 刷新年/月执行类型（按日、按周）的相关字段可见性
	 */
	private void refreshExecuteType() {
		// Any value other than by_week, null included, shows the month-day field.
		String executeType = StringKit.toSafeString(model.getValue(EXECUTE_TYPE));
		if (StringUtils.equals(executeType, "by_week")) {
			view.setVisible(true, WHICH_WEEK, PERIOD_SINGLE_WEEK);
			view.setVisible(false, PERIOD_MONTH_DAYS);
		} else {
			view.setVisible(false, WHICH_WEEK, PERIOD_SINGLE_WEEK);
			view.setVisible(true, PERIOD_MONTH_DAYS);
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, showing one tip message and
	 * returning false.
	 */
	public boolean checkData() {
		WSPeriodBo period = buildPeriodData();
		if (null == period.getRangeType()) {
			view.showTipNotification(
					ResManager.loadKDString("请设置周期设定。", "WSPeriodDialogViewHolder_0", BOS_DESIGNER_PLUGIN));
			return false;
		}
		if (null == period.getStartDate()) {
			view.showTipNotification(
					ResManager.loadKDString("请设置时间范围的开始日期。", "WSPeriodDialogViewHolder_1", BOS_DESIGNER_PLUGIN));
			return false;
		}
		if (RunCycleRangeType.DateRange == period.getRangeType() && null == period.getEndDate()) {
			view.showTipNotification(
					ResManager.loadKDString("请设置时间范围的结束日期。", "WSPeriodDialogViewHolder_2", BOS_DESIGNER_PLUGIN));
			return false;
		}
		if (null == period.getPeriodType()) {
			view.showTipNotification(
					ResManager.loadKDString("请设置重复时间单位。", "WSPeriodDialogViewHolder_3", BOS_EARLYWARN));
			return false;
		}
		// Applies to every period type, Cron included.
		if (period.getPeriod() <= 0) {
			view.showTipNotification(ResManager.loadKDString("请设置重复周期。", "WSPeriodDialogViewHolder_7", BOS_EARLYWARN));
			return false;
		}
		if (RunCyclePeriodType.Week == period.getPeriodType()) {
			if (CollectionKit.isEmpty(period.getPeriodValues())) {
				view.showTipNotification(ResManager.loadKDString("请设置每周需要执行的星期。", "WSPeriodDialogViewHolder_4",
						BOS_DESIGNER_PLUGIN));
				return false;
			}
		} else if (RunCyclePeriodType.Month == period.getPeriodType()) {
			String executeType = period.getExecuteType();
			// The period-values check below covers the weekday in by_week mode and the days
			// otherwise.
			if (StringUtils.equals("by_week", executeType) && null == model.getValue(WHICH_WEEK)) {
				view.showTipNotification(ResManager.loadKDString("请设置第几周。", "WSPeriodDialogViewHolder_8", BOS_EARLYWARN));
				return false;
			}
			if (CollectionKit.isEmpty(period.getPeriodValues())) {
				view.showTipNotification(
						ResManager.loadKDString("请设置月需要执行的日期。", "WSPeriodDialogViewHolder_5", BOS_EARLYWARN));
				return false;
			}
		} else if (RunCyclePeriodType.Year == period.getPeriodType()) {
			// Year checks raw model fields instead of periodValues, because that list also holds
			// the months and is not empty once a month is chosen.
			if (null == model.getValue(PERIOD_MONTH)) {
				view.showTipNotification(ResManager.loadKDString("请设置每年需要执行的月。", "WSPeriodDialogViewHolder_9", BOS_EARLYWARN));
				return false;
			}
			String executeType = period.getExecuteType();
			// by_day needs month days, and by_week needs both which-week and a weekday; any other
			// execute type passes this step.
			if (StringUtils.equals("by_day", executeType) && null == model.getValue(PERIOD_MONTH_DAYS)) {
				view.showTipNotification(
						ResManager.loadKDString("请设置每年需要执行的日期。", "WSPeriodDialogViewHolder_10", BOS_EARLYWARN));
				return false;
			}
			if (StringUtils.equals("by_week", executeType) && (null == model.getValue(WHICH_WEEK)
					|| null == model.getValue(PERIOD_SINGLE_WEEK))) {
				view.showTipNotification(
						ResManager.loadKDString("请设置每年需要执行的日期。", "WSPeriodDialogViewHolder_10", BOS_EARLYWARN));
				return false;
			}
		}
		// Run time is required for every type, so a Cron schedule still needs it.
		if (null == period.getRunTime()) {
			view.showTipNotification(ResManager.loadKDString("请设置执行时间。", "WSPeriodDialogViewHolder_6", BOS_DESIGNER_PLUGIN));
			return false;
		}
		// The cron text is checked only after all the other checks have passed.
		if (RunCyclePeriodType.Cron == period.getPeriodType()) {
			if (!checkCron(period.getCronExpr())) {
				return false;
			}
		}
		return true;
	}
	/**
	 * 检测corn表达式是否准确
	 */
	public boolean checkCron(String cron) {
		// Validates in two stages: cron-utils parses the syntax, then a Quartz trigger computes
		// the first two fire times and a gap under a minute is rejected; for example "0/30 * * * *
		// ?" fires 30000 ms apart and fails, while "0 0/5 * * * ?" gives 300000 ms and passes.
		try {
			// 表达式校验
			parser.parse(cron);
			CronTriggerImpl cronTriggerImpl = new CronTriggerImpl();
			cronTriggerImpl.setCronExpression(cron);
			// No calendar is given, and at most two times are asked for; if fewer than two come
			// back, dates.get(1) throws and the catch shows the general error.
			List<Date> dates = TriggerUtils.computeFireTimes(cronTriggerImpl, null, 2);
			// 相邻两次触发的间隔不得小于1分钟
			long leadTime = Math.abs(dates.get(1).getTime() - dates.get(0).getTime());
			// 1000 * 60L is 60000 ms, one minute, computed as a long.
			if (leadTime < 1000 * 60L) {
				this.view.showErrorNotification(ResManager.loadKDString("cron表达式的周期设置有误，只支持分钟级别的周期。",
						"WarnSchedulePeriodDialogPlugin_5", BOS_EARLYWARN));
				return false;
			}
		} catch (Exception e) {
			// Any exception, from the parser, from setExecuteExpression or from the list access,
			// ends here with a single generic error message.
			this.view.showErrorNotification(
					ResManager.loadKDString("corn表达式设置错误，请参考社区文档修改。", "WarnSchedulePeriodDialogPlugin_6", BOS_EARLYWARN));
			return false;
		}
		return true;
	}
}
