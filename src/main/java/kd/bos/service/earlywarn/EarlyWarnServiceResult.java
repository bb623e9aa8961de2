package kd.bos.service.earlywarn;

import java.io.Serializable;

/**
 * 监控方案执行服务（EarlyWarnService.execute）的结果
 *
 * SUCCESS when the engine ran through its whole action chain; FAILURE otherwise, with the reason
 * in the message.
 */
public class EarlyWarnServiceResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 执行状态
     */
    public enum Status {
        SUCCESS, FAILURE
    }

    private Status status;

    private String message;

    public EarlyWarnServiceResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
