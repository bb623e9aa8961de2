/*
 * The two kinds of date range of a run schedule. The name is the stored code ("from_start_date",
 * "date_range"); toString returns it too, so a constant set into a form field reads back through
 * getByName.
 */
package kd.bos.entity.earlywarn.warnschedule.runcycle;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 运行周期的时间范围类型
 *
 */
public enum RunCycleRangeType {

    /**
     * 从开始日期起一直运行
     */
    FromStartDate("from_start_date"),

    /**
     * 在开始日期和结束日期之间运行
     */
    DateRange("date_range");

    private final String name;

    RunCycleRangeType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Matching is exact; a blank or unknown code returns null.
     */
    public static RunCycleRangeType getByName(String name) {
        if (StringUtils.isBlank(name)) {
            return null;
        }
        for (RunCycleRangeType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return null;
    }
}
