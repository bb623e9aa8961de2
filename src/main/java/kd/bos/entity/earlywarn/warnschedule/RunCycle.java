/*
 * The run schedule of a monitoring schedule as stored: date range (dates as "yyyy-MM-dd"), period
 * type and repeat, the chosen periods (their values, comma-separated), run time, cron expression,
 * how a month/year period is picked (by day or by week) and its description. A new run cycle runs
 * every minute from its start date.
 */
package kd.bos.entity.earlywarn.warnschedule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCyclePeriod;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCyclePeriodType;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCycleRangeType;

/**
 * 运行周期
 *
 */
public class RunCycle implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both getStartDateObj and getEndDateObj parse with this pattern, so a stored date must have a
     * four-digit year and a two-digit month and day, separated by hyphens.
     */
    private static final String FORMAT_DATE = "yyyy-MM-dd";

    /**
     * 时间范围类型，RunCycleRangeType 的 name
     */
    private String rangeType = RunCycleRangeType.FromStartDate.getName();

    /**
     * The date is kept as text, so the JSON form matches what was entered; it becomes a Date only
     * when the derived getter parses it.
     */
    private String startDate;

    private String endDate;

    /**
     * 周期类型，RunCyclePeriodType 的 value
     */
    private String periodType = RunCyclePeriodType.Minute.getValue();

    /**
     * 重复间隔
     */
    private int period = 1;

    /**
     * 选中的周期值（RunCyclePeriod 的 value），逗号分隔
     */
    private String periodValue;

    /**
     * 运行时刻（一天中的秒数）
     */
    private Integer runTime;

    private String cronExpr;

    /**
     * 按天（by_day）或按星期（by_week）
     */
    private String executeType;

    /**
     * 第几个星期几（RunCycleNumberEnum 的 value）
     */
    private String whichNumber;

    private LocaleString description;

    /**
     * Returns the stored name, not the enum; a new run cycle holds the name of FromStartDate.
     */
    public String getRangeType() {
        return rangeType;
    }

    public void setRangeType(String rangeType) {
        this.rangeType = rangeType;
    }

    /**
     * 时间范围类型，未知时为 null
     */
    @JSONField(serialize = false, deserialize = false)
    public RunCycleRangeType getRunCycleRangeType() {
        return RunCycleRangeType.getByName(rangeType);
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * 开始日期，未设置或格式不对时为 null
     */
    @JSONField(serialize = false, deserialize = false)
    public Date getStartDateObj() {
        // The date is parsed again from startDate on each call, so after setStartDate the next
        // call reflects the new text.
        return StringKit.strToDate(startDate, FORMAT_DATE);
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * 结束日期，未设置或格式不对时为 null
     */
    @JSONField(serialize = false, deserialize = false)
    public Date getEndDateObj() {
        return StringKit.strToDate(endDate, FORMAT_DATE);
    }

    public String getPeriodType() {
        return periodType;
    }

    public void setPeriodType(String periodType) {
        this.periodType = periodType;
    }

    public int getPeriod() {
        // Taken together with periodType: with the default Minute type, a value of 5 means a run
        // every five minutes.
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getPeriodValue() {
        return periodValue;
    }

    public void setPeriodValue(String periodValue) {
        this.periodValue = periodValue;
    }

    /**
     * 选中的周期，按保存顺序
     */
    @JSONField(serialize = false, deserialize = false)
    public List<RunCyclePeriod> getPeriodValues() {
        // The list is derived from the periodValue string on each call, so that string is the only
        // stored state for the chosen periods.
        return RunCyclePeriod.getList(periodValue);
    }

    /**
     * Neither this derived pair nor the other pairs marked this way are written to or read from
     * JSON, so only periodValue carries the selection.
     */
    @JSONField(serialize = false, deserialize = false)
    public void setPeriodValues(List<RunCyclePeriod> periodValues) {
        List<String> values = new ArrayList<>();
        // A null list is treated as empty, so the previous selection is always overwritten rather
        // than kept.
        if (periodValues != null) {
            for (RunCyclePeriod runCyclePeriod : periodValues) {
                // Values are collected in list order, so the order of the chosen periods survives
                // a round trip through getPeriodValues; a null element would throw
                // NullPointerException here.
                values.add(runCyclePeriod.getValue());
            }
        }
        this.periodValue = StringKit.join(values);
    }

    public Integer getRunTime() {
        // The value is null when no run time is set, so callers must check before unboxing; for
        // example, 08:30 is stored as 8*3600+30*60 = 30600.
        return runTime;
    }

    public void setRunTime(Integer runTime) {
        this.runTime = runTime;
    }

    public String getCronExpr() {
        return cronExpr;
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

    public LocaleString getDescription() {
        // There is no default, so a new run cycle has a null description.
        return description;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }
}
