/*
 * Fixed result codes for an engine run, each paired with a localized message; getErrorCode() wraps
 * the code and that message in a new ErrorCode.
 */
package kd.bos.service.earlywarn.engine;

import kd.bos.entity.earlywarn.warnschedule.messageconfig.MultiLangEnumBridge;
import kd.bos.exception.ErrorCode;

public enum EarlyWarnEngineStatus {

    SUCCESS("200", new MultiLangEnumBridge("运行成功", "EarlyWarnEngineStatus_0", "bos-earlywarn")),
    WARN_SCHEDULE_NOT_EXIST("501", new MultiLangEnumBridge("监控方案不存在", "EarlyWarnEngineStatus_1", "bos-earlywarn")),
    EARLY_WARN_NOT_EXIST("502", new MultiLangEnumBridge("业务预警对象不存在","EarlyWarnEngineStatus_2", "bos-earlywarn")),;

    private final static String BOS_EARLYWARN = "bos-earlywarn";
    private String code;
    private MultiLangEnumBridge bridge = null;

    EarlyWarnEngineStatus(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        // The message is loaded through the bridge anew on every call, not cached in the constant.
        return bridge.loadKDString();
    }

    public ErrorCode getErrorCode() {
        return new ErrorCode(code, getMessage());
    }
}
