/*
 * How a run of a monitoring schedule was started: by a user (run now) or by the scheduler.
 * toString gives the code kept in the log and passed to the early-warn service.
 */
package kd.bos.entity.earlywarn.log;

/**
 * 监控方案运行方式
 *
 */
public enum WarnScheduleOperationType {

    /**
     * 手工执行
     */
    Manual("manual"),

    /**
     * 调度执行
     */
    Schedule("schedule");

    private final String code;

    WarnScheduleOperationType(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
