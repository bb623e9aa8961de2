/*
 * Lists the schedule period kinds, each with a localized display name and a lowercase value. The
 * value is used as the stored form, is returned by toString and is the key for getByValue.
 */
package kd.bos.entity.earlywarn.warnschedule.runcycle;

import java.io.Serializable;
import java.util.Arrays;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.MultiLangEnumBridge;

/**
 * 运行周期的类型
 * 
 */
public enum RunCyclePeriodType implements Serializable {

    Minute(new MultiLangEnumBridge("分钟", "RunCyclePeriodType_0", Constants.BOS_EARLYWARN), "minute"),
    Hour(new MultiLangEnumBridge("小时", "RunCyclePeriodType_1", Constants.BOS_EARLYWARN), "hour"),
    Day(new MultiLangEnumBridge("天", "RunCyclePeriodType_2", Constants.BOS_EARLYWARN), "day"),
    Week(new MultiLangEnumBridge("周", "RunCyclePeriodType_3", Constants.BOS_EARLYWARN), "week"),
    Month(new MultiLangEnumBridge("月", "RunCyclePeriodType_4", Constants.BOS_EARLYWARN), "month"),
    Year(new MultiLangEnumBridge("年", "RunCyclePeriodType_5", Constants.BOS_EARLYWARN), "year"),
    Cron(new MultiLangEnumBridge("自定义", "RunCyclePeriodType_6", Constants.BOS_EARLYWARN), "cron");
    private String value;
    private MultiLangEnumBridge bridge = null;

    private RunCyclePeriodType(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    public String getName() {
        if(bridge==null){
            return "";
        }
        return bridge.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive, so "minute" finds Minute but "Minute" returns null. A
     * blank input or an unmatched value also returns null.
     */
    public static RunCyclePeriodType getByValue(String value){
        if(StringUtils.isBlank(value)){
            return null;
        }
        return Arrays.stream(RunCyclePeriodType.values()).filter(t -> t.getValue().equals(value))
            .findFirst().orElse(null);
    }

    /**
     * Keeping the module name in a nested class lets the constant declarations at the top of the
     * enum refer to it without naming a static field of the enum itself.
     */
    private static class Constants {
        private static final String BOS_EARLYWARN = "bos-earlywarn";
    }

}
