/**
 * Stand-in for the host platform's PlanInfo: the plan of a scheduled job, from which
 * {@code ScheduleCreator} computes its cron expression. The start time also gives the time of day
 * a day / week / month / year plan runs at.
 */
package kd.bos.schedule.api;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlanInfo {

    private Calendar startTime;

    private Calendar endTime;

    /** minute, hour, day, week, month, year or cron */
    private String periodType;

    private int repeatInterval = 1;

    /** 1 = Sunday ... 7 = Saturday */
    private final List<Integer> daysOfWeek = new ArrayList<>();

    private final List<Integer> daysOfMonth = new ArrayList<>();

    private final List<Integer> months = new ArrayList<>();

    /** the n-th weekday of the month: "1" to "5", "L" for the last; null when the plan runs on days of the month */
    private String weekOfMonth;

    private String cronExpression;

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    public String getPeriodType() {
        return periodType;
    }

    public void setPeriodType(String periodType) {
        this.periodType = periodType;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public List<Integer> getDaysOfWeek() {
        return daysOfWeek;
    }

    public List<Integer> getDaysOfMonth() {
        return daysOfMonth;
    }

    public List<Integer> getMonths() {
        return months;
    }

    public String getWeekOfMonth() {
        return weekOfMonth;
    }

    public void setWeekOfMonth(String weekOfMonth) {
        this.weekOfMonth = weekOfMonth;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }
}
