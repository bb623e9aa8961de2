/*
 * Holds one schedule's run-cycle settings and produces a readable description of them, followed by
 * the next ten expected run times. The settings come from defaults, from a RunCycle, or from a
 * parameter map, and they convert back to a map or a RunCycle. For the run times, getNextTimeDesc
 * turns the settings into a RunCycle and then a PlanInfo. ScheduleCreator derives a cron string
 * from that PlanInfo, and computeFireTimes expands the cron with a Quartz CronTriggerImpl.
 * convertToRunCycle calls getDescription, so it runs the same fire-time computation, while
 * checkData decides whether the required fields are filled in.
 */
package kd.bos.designer.earlywarn.schedule.bo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.earlywarn.kit.CollectionKit;
import kd.bos.designer.earlywarn.kit.JobKit;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.entity.earlywarn.warnschedule.RunCycle;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCycleNumberEnum;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCyclePeriod;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCyclePeriodType;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCycleRangeType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.server.schedulecreator.ScheduleCreator;
import kd.bos.service.KDDateUtils;

import org.quartz.TriggerUtils;
import org.quartz.impl.triggers.CronTriggerImpl;

/**
 * 执行周期 BO，保存周期数据，并生成周期描述及最近的执行时间
 */
public class WSPeriodBo implements Serializable {
    /**
     * Used only to record failures in the fire-time computation, which then yields an empty string
     * instead of an exception.
     */
    private static final Log log = LogFactory.getLog(WSPeriodBo.class);
    /**
     * 参数字段
     */
    private static final String PARAM_RANGE_TYPE = "rangeType";
    /**
     * The PARAM_* keys are read by the map constructor and written by convertToMap, so renaming
     * one on only one side breaks the round trip through the map.
     */
    private static final String PARAM_START_DATE = "startDate";
    private static final String PARAM_END_DATE = "endDate";
    private static final String PARAM_PERIOD_TYPE = "periodType";
    private static final String PARAM_PERIOD_VALUE = "periodValue";
    private static final String PARAM_RUNTIME = "runTime";
    private static final String PARAM_CRON = "periodCron";
    private static final String PARAM_REPEAT = "periodRepeat";
    /**
     * Serves both as the key of the month entry in the maps built here and as the suffix that
     * marks a period value as a month rather than a day or weekday.
     */
    private static final String MONTH_TAG = "month";
    /**
     * Dates are kept date-only in maps and RunCycles, so any time of day in startDate or endDate
     * is dropped on conversion.
     */
    private static final String FORMAT_DATE = "yyyy-MM-dd";
    private static final String EXECUTE_TYPE = "execute_type";
    private static final String WHICH_WEEK = "which_week";   // 指定第几个星期几
    private static final String PERIOD_SINGLE_WEEK = "period_single_week"; // 指定星期几
    /**
     * The closing "execute" phrase is loaded from this bundle, while every other description text
     * comes from BOS_EARLYWARN.
     */
    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
    private static final String BOS_EARLYWARN = "bos-earlywarn";

    private static final long serialVersionUID = -4337833272334494318L;

    /**
     * 时间范围
     */
    private RunCycleRangeType rangeType;
    /**
     * Both constructors that take input replace a null start or end date with the current time.
     */
    private Date startDate;
    private Date endDate;

    /**
     * 周期类型
     */
    private RunCyclePeriodType periodType;

    /**
     * 周期值
     */
    private List<RunCyclePeriod> periodValues;

    /**
     * 执行时间（秒）
     */
    private Integer runTime;

    /**
     * 每几天/周/月/年/小时/分钟
     */
    private int period = 1;

    /**
     * Cron表达式
     */
    private String cronExpr;

    /**
     * 执行类型，默认按日
     */
    private String executeType;

    /**
     * 指定哪一个星期几, 如每月第一个星期一
     */
    private String whichNumber;


    /**
     * Starts a per-minute cycle from now with no run time, so checkData returns false until
     * setRunTime is called; endDate, cronExpr, executeType and whichNumber stay null.
     */
    public WSPeriodBo() {
        this.rangeType = RunCycleRangeType.FromStartDate;
        this.startDate = KDDateUtils.now();
        this.periodType = RunCyclePeriodType.Minute;
        this.periodValues = new ArrayList<>();
        this.runTime = null;
    }

    public WSPeriodBo(RunCycle runCycle) {
        this.rangeType = runCycle.getRunCycleRangeType();

        this.startDate = runCycle.getStartDateObj();
        this.startDate = this.startDate == null ? KDDateUtils.now() : this.startDate;

        this.endDate = runCycle.getEndDateObj();
        this.endDate = this.endDate == null ? KDDateUtils.now() : this.endDate;

        this.periodType = RunCyclePeriodType.getByValue(runCycle.getPeriodType());
        this.periodValues = runCycle.getPeriodValues();
        this.runTime = runCycle.getRunTime();
        this.cronExpr = runCycle.getCronExpr();
        this.period = runCycle.getPeriod();

        String executeType = runCycle.getExecuteType();
        // A blank execute type from the RunCycle falls back to "by_day", the default named on the
        // field.
        this.executeType = StringUtils.isBlank(executeType) ? "by_day" : executeType;

        this.whichNumber = runCycle.getWhichNumber();

    }

    /**
     * A null map leaves every field null except period, which keeps its initial value 1;
     * getDescription then returns "" and checkData returns false.
     */
    public WSPeriodBo(Map<String, Object> data) {
        if (null == data) {
            return;
        }

        String tRangeType = (String) data.get(PARAM_RANGE_TYPE);
        this.rangeType = RunCycleRangeType.getByName(tRangeType);

        String tStartDate = StringKit.toSafeString(data.get(PARAM_START_DATE));
        // Start dates are parsed as yyyy-MM-dd, and a null result falls back to now on the next
        // line.
        this.startDate = StringKit.strToDate(tStartDate, FORMAT_DATE);
        this.startDate = this.startDate == null ? KDDateUtils.now() : this.startDate;

        String tEndDate = StringKit.toSafeString(data.get(PARAM_END_DATE));
        this.endDate = StringKit.strToDate(tEndDate, FORMAT_DATE);
        this.endDate = this.endDate == null ? KDDateUtils.now() : this.endDate;

        String tPeriodType = (String) data.get(PARAM_PERIOD_TYPE);
        this.periodType = RunCyclePeriodType.getByValue(tPeriodType);

        String periodValue = (String) data.get(PARAM_PERIOD_VALUE);
        this.periodValues = RunCyclePeriod.getList(periodValue);

        // The value must be an Integer or null; another boxed number type fails this cast with
        // ClassCastException.
        this.runTime = (Integer) data.get(PARAM_RUNTIME);

        Object periodData = data.get(PARAM_REPEAT);
        // A missing repeat count means every single unit, e.g. every minute rather than every N
        // minutes.
        this.period = periodData == null ? 1 : (Integer) periodData;

        Object cron = data.get(PARAM_CRON);
        // A missing cron becomes "" rather than null; executeType and whichNumber below are taken
        // as-is and may stay null.
        this.cronExpr = cron == null ? "" : (String) cron;
        this.executeType = (String) data.get(EXECUTE_TYPE);
        this.whichNumber = (String) data.get(WHICH_WEEK);
    }


    /**
     * Builds the description as follows: the start clause, then the end clause only for DateRange,
     * then the period clause, then the run-time clause, then the fire times on a new line.
     * Example: a Day cycle with period 3 and runTime 3600 reads like "from S, every 3 days
     * 01:00:00 execute", assuming secondToTime renders hours, minutes and seconds.
     */
    public String getDescription() {
        if (null == this.startDate) {
            return "";
        }

        StringBuilder description = new StringBuilder();
        // 开始日期与结束日期
        String startDateStr = getStartDateStr();
        String endDateStr = getEndDateStr();

        // For minute and hour cycles, the run time is the first firing moment, so it is attached
        // to the dates rather than to the closing "execute" phrase.
        boolean isMinuteOrHour = RunCyclePeriodType.Minute == this.periodType || RunCyclePeriodType.Hour == this.periodType;
        // 按分钟执行或者按小时执行时后面追加执行时间
        if (isMinuteOrHour) {
            startDateStr = startDateStr + " " + getRunTimeStr();
        }
        String fromStartDate = String.format(ResManager.loadKDString("从%s开始", "WSPeriodBo_1", BOS_EARLYWARN, new Object[]{}), startDateStr);
        description.append(fromStartDate).append("，");

        // The end clause appears only for DateRange, even though endDate is always non-null after
        // the RunCycle or map constructors.
        if (RunCycleRangeType.DateRange == this.rangeType) {

            if (isMinuteOrHour) {
                endDateStr = endDateStr + " " + getRunTimeStr();
            }
            description.append(String.format(ResManager.loadKDString("至%s止 ", "WSPeriodBo_2",
                    BOS_EARLYWARN, new Object[]{}), endDateStr));
        }

        // 周期描述

        String count = this.period == 1 ? "" : String.valueOf(this.period);

        // 按天执行
        if (RunCyclePeriodType.Day == this.periodType) {
            description.append(String.format(ResManager.loadKDString("每%s天", "WSPeriodBo_4",
                    BOS_EARLYWARN, new Object[]{}), count));
        } else if (RunCyclePeriodType.Week == this.periodType && CollectionKit.isNotEmpty(this.periodValues)) {
            // 按周执行
            description.append(String.format(ResManager.loadKDString("每%1$s周%2$s", "WSPeriodBo_5",
                    BOS_EARLYWARN, new Object[]{}), count, getPeriodNameStr()));
        } else if (RunCyclePeriodType.Month == this.periodType && CollectionKit.isNotEmpty(this.periodValues)) {
            // 按月执行  每月第一个星期一
            String desc = RunCycleNumberEnum.getDesc(getWhichNumber());
            description.append(String.format(ResManager.loadKDString("每%1$s月%2$s%3$s", "WSPeriodBo_6",
                    BOS_EARLYWARN, new Object[]{}), count, desc, getPeriodNameStr()));
        } else if (RunCyclePeriodType.Year == this.periodType && CollectionKit.isNotEmpty(this.periodValues)) {
            // 按年执行

            Map<String, String> periodDesc = getYearPeriodDesc();
            String month = periodDesc.get("month");
            String desc = RunCycleNumberEnum.getDesc(getWhichNumber());
            String dayOrWeek = periodDesc.get("dayOrWeek");

            description.append(String.format(ResManager.loadKDString("每%1$s年%2$s的%3$s%4$s", "WSPeriodBo_8",
                    BOS_EARLYWARN, new Object[]{}), count, month, desc, dayOrWeek));
        } else if (RunCyclePeriodType.Hour == this.periodType) {
            // 按小时执行
            description.append(String.format(ResManager.loadKDString("每%s小时", "WSPeriodBo_9",
                    BOS_EARLYWARN, new Object[]{}), count));
        } else if (RunCyclePeriodType.Minute == this.periodType) {
            // 按分钟执行
            description.append(String.format(ResManager.loadKDString("每%s分钟", "WSPeriodBo_10",
                    BOS_EARLYWARN, new Object[]{}), count));
        }

        // A single space for minute and hour cycles, whose run time was already attached to the
        // dates.
        String runTimeStr = isMinuteOrHour ? " " : " " + getRunTimeStr();
        description.append(String.format(ResManager.loadKDString("%s执行", "WSPeriodBo_7", BOS_DESIGNER_PLUGIN, new Object[]{}),
                runTimeStr));


        // Fire times are appended only when the computation succeeded and found at least one time.
        String nextTimeDesc = getNextTimeDesc();
        if (StringUtils.isNotBlank(nextTimeDesc)) {
            description.append("\r\n")
                    .append(nextTimeDesc);
        }

        return description.toString();
    }

    // 获取最近时间的10次执行时间
    private String getNextTimeDesc() {
        // Built outside the try block: convertToRunCycleForPlanInfo dereferences rangeType and
        // periodType, so both must be non-null before getDescription is called.
        PlanInfo planInfo = JobKit.createPlanInfo(convertToRunCycleForPlanInfo());
        // 使用创建计划类来生成 cron 表达式，使用 cron 表达式来计算未来10次执行的时间
        try {
            ScheduleCreator scheduleCreator = new ScheduleCreator();
            Map<String, Object> objectMap = scheduleCreator.create(planInfo);
            // ScheduleCreator returns the cron expression under the "fplan" key.
            String cron = (String) objectMap.get("fplan");
            // 首次的下次执行时间为 startTime
            Date startTime = planInfo.getStartTime().getTime();
            Calendar now = Calendar.getInstance();
            // A start date in the past is moved to now, so only future runs are listed; a start
            // date in the future is kept as it is.
            if (now.getTime().after(startTime)) {
                startTime = now.getTime();
            }

            String fireTimesDesc = computeFireTimes(cron, startTime, 10);
            if (StringUtils.isBlank(fireTimesDesc)) {
                return "";
            }

            String desc = ResManager.loadKDString("预计最近十次的执行时间：\r\n", "WarnSchedulePeriodDialogPlugin_8",
                    BOS_EARLYWARN, new Object[]{});

            return desc + fireTimesDesc;
        } catch (Exception e) {
            log.error(e);
            return "";
        }
    }

    /**
     * Quartz computes up to numTimes fire times at or after startDate, with no exclusion calendar,
     * and formats them to the second. An invalid cron expression throws ParseException, which
     * results in "".
     */
    private String computeFireTimes(String cronExp, Date startDate, int numTimes) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            CronTriggerImpl cronTriggerImpl = new CronTriggerImpl();
            cronTriggerImpl.setCronExpression(cronExp);
            cronTriggerImpl.setStartTime(startDate);
            List<Date> dateList = TriggerUtils.computeFireTimes(cronTriggerImpl, null, numTimes);
            List<String> dateStr = new ArrayList<>(10);
            for (Date date : dateList) {
                dateStr.add(dateFormat.format(date));
            }

            // The times are joined with CRLF, the same line break getDescription uses before the
            // list.
            return dateStr.stream().collect(Collectors.joining("\r\n"));
        } catch (ParseException exception) {
            log.error(exception);
            return "";
        }
    }

    public RunCycleRangeType getRangeType() {
        return this.rangeType;
    }

    public void setRangeType(RunCycleRangeType rangeType) {
        this.rangeType = rangeType;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    /**
     * Used for the description and for both RunCycle conversions, so those carry the date only.
     */
    public String getStartDateStr() {
        return StringKit.formatDate(this.startDate, FORMAT_DATE);
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public String getEndDateStr() {
        return StringKit.formatDate(this.endDate, FORMAT_DATE);
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public RunCyclePeriodType getPeriodType() {
        return this.periodType;
    }

    public void setPeriodType(RunCyclePeriodType periodType) {
        this.periodType = periodType;
    }

    public List<RunCyclePeriod> getPeriodValues() {
        return this.periodValues;
    }

    public void setPeriodValues(List<RunCyclePeriod> periodValues) {
        this.periodValues = periodValues;
    }

    /**
     * Joins the period value codes rather than their names; this string is stored under
     * periodValue and handed to RunCyclePeriod.getList by the map constructor.
     */
    public String getPeriodValueStr() {
        if (CollectionKit.isEmpty(this.periodValues)) {
            return "";
        }
        List<String> tmpList = this.periodValues.stream()
                .map(d -> d.getValue())
                .collect(Collectors.toList());

        return StringKit.join(tmpList);
    }

    /**
     * Splits the value codes into two joined strings keyed "month" and "dayOrWeek". For example, a
     * value ending in "month" goes to the first key and every other value to the second. An empty
     * list returns an empty map with neither key.
     */
    public Map<String, String> getPeriodValueStrMap() {

        Map<String, String> stringMap = new HashMap<>(2);
        if (CollectionKit.isEmpty(this.periodValues)) {
            return stringMap;
        }

        List<String> months = new ArrayList<>(16);
        List<String> days = new ArrayList<>(16);
        for (RunCyclePeriod periodValue : periodValues) {

            String value = periodValue.getValue();

            if (value.endsWith(MONTH_TAG)) {
                months.add(value);
            } else {
                days.add(value);
            }
        }

        stringMap.put(MONTH_TAG, StringKit.join(months));

        stringMap.put("dayOrWeek", StringKit.join(days));

        return stringMap;
    }

    /**
     * Does the same split as getPeriodValueStrMap, but collects display names joined with "、" for
     * the yearly description; the month test still uses the value code, not the name.
     */
    public Map<String, String> getYearPeriodDesc() {
        Map<String, String> stringMap = new HashMap<>(2);
        if (CollectionKit.isEmpty(this.periodValues)) {
            return stringMap;
        }

        List<String> months = new ArrayList<>(16);
        List<String> days = new ArrayList<>(16);
        for (RunCyclePeriod periodValue : periodValues) {

            String value = periodValue.getValue();

            if (value.endsWith(MONTH_TAG)) {
                months.add(periodValue.getName());
            } else {
                days.add(periodValue.getName());
            }
        }

        // If every value is a month, dayOrWeek becomes "", and if none is, month becomes "".
        stringMap.put(MONTH_TAG, String.join("、", months));

        stringMap.put("dayOrWeek", String.join("、", days));

        return stringMap;
    }

    public String getPeriodNameStr() {
        if (CollectionKit.isEmpty(this.periodValues)) {
            return "";
        }
        List<String> tmpList = this.periodValues.stream()
                .map(d -> d.getName())
                .collect(Collectors.toList());

        return StringKit.join(tmpList);
    }

    /**
     * runTime counts seconds of the day and is rendered by StringKit.secondToTime; a null runTime
     * gives "".
     */
    public String getRunTimeStr() {
        if (null == this.runTime) {
            return "";
        }
        return StringKit.secondToTime(this.runTime);
    }

    public Integer getRunTime() {
        return this.runTime;
    }

    public void setRunTime(Integer runTime) {
        this.runTime = runTime;
    }

    public int getPeriod() {
        return this.period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getCronExpr() {
        return this.cronExpr;
    }

    public void setCronExpr(String cronExpr) {
        this.cronExpr = cronExpr;
    }

    public String getExecuteType() {
        return executeType;
    }

    public void setExecuteType(String executeType) {
        this.executeType = executeType;
    }

    public String getWhichNumber() {
        return whichNumber;
    }

    public void setWhichNumber(String whichNumber) {
        this.whichNumber = whichNumber;
    }

    /**
     * rangeType and periodType are dereferenced here, so both must be non-null; the keys match
     * those read by the map constructor.
     */
    public Map<String, Object> convertToMap() {
        Map<String, Object> data = new HashMap<>();
        data.put(PARAM_RANGE_TYPE, rangeType.getName());
        data.put(PARAM_START_DATE, StringKit.formatDate(this.startDate, FORMAT_DATE));
        data.put(PARAM_END_DATE, StringKit.formatDate(this.endDate, FORMAT_DATE));
        data.put(PARAM_PERIOD_TYPE, periodType.getValue());
        data.put(PARAM_PERIOD_VALUE, getPeriodValueStr());
        data.put(PARAM_RUNTIME, runTime);
        data.put(PARAM_CRON, getCronExpr());
        data.put(PARAM_REPEAT, getPeriod());
        data.put(EXECUTE_TYPE, executeType);
        data.put(WHICH_WEEK, whichNumber);
        return data;
    }

    /**
     * Unlike convertToRunCycleForPlanInfo, this fills in the description, which triggers the cron
     * and fire-time computation through getDescription.
     */
    public RunCycle convertToRunCycle() {
        RunCycle cycle = new RunCycle();
        cycle.setStartDate(this.getStartDateStr());
        cycle.setEndDate(this.getEndDateStr());
        cycle.setRangeType(this.getRangeType().getName());
        cycle.setPeriodType(this.getPeriodType().getValue());
        cycle.setRunTime(this.getRunTime());
        cycle.setDescription(new LocaleString(this.getDescription()));
        cycle.setPeriodValues(this.getPeriodValues());
        cycle.setCronExpr(this.getCronExpr());
        cycle.setPeriod(this.getPeriod());
        cycle.setExecuteType(getExecuteType());
        cycle.setWhichNumber(this.getWhichNumber());
        return cycle;
    }

    /**
     * Has no description, because getNextTimeDesc builds its PlanInfo from this method, and
     * calling getDescription here would recurse. Any field added to convertToRunCycle must be
     * added here too, or the previewed fire times would ignore it.
     */
    private RunCycle convertToRunCycleForPlanInfo() {
        RunCycle cycle = new RunCycle();
        cycle.setStartDate(this.getStartDateStr());
        cycle.setEndDate(this.getEndDateStr());
        cycle.setRangeType(this.getRangeType().getName());
        cycle.setPeriodType(this.getPeriodType().getValue());
        cycle.setRunTime(this.getRunTime());
        cycle.setPeriodValues(this.getPeriodValues());
        cycle.setCronExpr(this.getCronExpr());
        cycle.setPeriod(this.getPeriod());
        cycle.setExecuteType(getExecuteType());
        cycle.setWhichNumber(this.getWhichNumber());
        return cycle;
    }

    /**
     * Range type, start date, period type and run time are required in every case; an end date is
     * required only for DateRange.
     */
    public boolean checkData() {
        if (null == this.rangeType || null == this.startDate
                || null == this.periodType || null == this.runTime) {
            return false;
        }

        if (RunCycleRangeType.DateRange == this.rangeType && null == this.endDate) {
            return false;
        }

        // Week, month and year cycles also need at least one period value, while day, minute and
        // hour cycles need none.
        if (RunCyclePeriodType.Day != this.periodType && RunCyclePeriodType.Minute != this.periodType
                && RunCyclePeriodType.Hour != this.periodType) {
            return this.periodValues.isEmpty() ? false : true;
        }

        return true;
    }
}
