/**
 * Stand-in for the host platform's KDException: an unchecked exception that may carry an ErrorCode.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {

    private final ErrorCode errorCode;

    public KDException() {
        this.errorCode = null;
    }

    public KDException(String message) {
        super(message);
        this.errorCode = null;
    }

    /**
     * 消息为错误码的消息，有参数时按 String.format 填入参数
     */
    public KDException(ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage() == null || args == null || args.length == 0
                ? errorCode.getMessage() : String.format(errorCode.getMessage(), args));
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
