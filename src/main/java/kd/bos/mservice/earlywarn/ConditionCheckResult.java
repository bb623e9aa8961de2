/*
 * An immutable pair of a success flag and a message, returned when a custom condition form is
 * checked. Both values are fixed by the constructor and can only be read afterwards.
 */
package kd.bos.mservice.earlywarn;

import java.io.Serializable;

/**
 * 自定义条件表单的校验结果（WarnScheduleFormService.checkCustomConditionParams）
 */
public class ConditionCheckResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;

    private String message;

    public ConditionCheckResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
