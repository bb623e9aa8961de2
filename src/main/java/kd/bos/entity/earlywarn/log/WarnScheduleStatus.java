/*
 * The status of a run of a monitoring schedule as kept in its log. toString and getStatus both
 * give the stored code.
 */
package kd.bos.entity.earlywarn.log;

/**
 * 监控方案运行状态
 *
 */
public enum WarnScheduleStatus {

    /**
     * 运行中
     */
    Running("running"),

    /**
     * 成功
     */
    Success("success"),

    /**
     * 失败
     */
    Failure("failure");

    private final String status;

    WarnScheduleStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return status;
    }
}
