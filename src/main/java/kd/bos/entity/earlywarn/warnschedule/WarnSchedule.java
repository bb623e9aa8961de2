/*
 * The body of a monitoring schedule: which early-warn object it watches (the object's master id),
 * its app, whether it is enabled, runs by entry rows and checks message integrity, and its
 * condition, message settings and run cycle. A new schedule has an empty condition, message
 * settings and run cycle. Stored as JSON within the schedule's metadata.
 */
package kd.bos.entity.earlywarn.warnschedule;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 监控方案
 *
 */
public class WarnSchedule implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;

    private LocaleString name;

    /**
     * 预警对象（主ID）
     */
    private String earlyWarnId;

    /**
     * 所属应用
     */
    private String bizAppId;

    private boolean enable;

    /**
     * 是否按分录行预警
     */
    private boolean byEntry;

    /**
     * 是否不校验消息完整性（标题、内容、接收人）
     */
    private boolean disableIntegrity;

    private WarnCondition warnCondition = new WarnCondition();

    private WarnMessageConfig messageConfig = new WarnMessageConfig();

    private RunCycle runCycle = new RunCycle();

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getEarlyWarnId() {
        return earlyWarnId;
    }

    public void setEarlyWarnId(String earlyWarnId) {
        this.earlyWarnId = earlyWarnId;
    }

    public String getBizAppId() {
        return bizAppId;
    }

    public void setBizAppId(String bizAppId) {
        this.bizAppId = bizAppId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isByEntry() {
        return byEntry;
    }

    public void setByEntry(boolean byEntry) {
        this.byEntry = byEntry;
    }

    public boolean isDisableIntegrity() {
        return disableIntegrity;
    }

    public void setDisableIntegrity(boolean disableIntegrity) {
        this.disableIntegrity = disableIntegrity;
    }

    public WarnCondition getWarnCondition() {
        return warnCondition;
    }

    public void setWarnCondition(WarnCondition warnCondition) {
        this.warnCondition = warnCondition;
    }

    public WarnMessageConfig getMessageConfig() {
        return messageConfig;
    }

    public void setMessageConfig(WarnMessageConfig messageConfig) {
        this.messageConfig = messageConfig;
    }

    public RunCycle getRunCycle() {
        return runCycle;
    }

    public void setRunCycle(RunCycle runCycle) {
        this.runCycle = runCycle;
    }
}
