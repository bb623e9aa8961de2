/*
 * Wraps one monitoring schedule together with an ID, master ID and inheritance path. Number, name
 * and app are read from and written to the wrapped WarnSchedule. The reader and the template set
 * master ID and path equal to the ID.
 */
package kd.bos.metadata.earlywarn.warnschedule;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;

/**
 * <h1>监控方案元数据</h1>
 * 编码、名称、所属应用即监控方案（{@link WarnSchedule}）的编码、名称、应用；方案没有扩展，主ID、继承路径即其ID。
 */
public class WarnScheduleMetadata {

    private String id;

    private String masterId;

    private String inheritPath;

    /**
     * Starts as an empty schedule so that the delegating accessors work on a new instance.
     */
    private WarnSchedule warnSchedule = new WarnSchedule();

    public WarnSchedule getWarnSchedule() {
        return warnSchedule;
    }

    public void setWarnSchedule(WarnSchedule warnSchedule) {
        this.warnSchedule = warnSchedule;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    public String getNumber() {
        return warnSchedule.getNumber();
    }

    public void setNumber(String number) {
        warnSchedule.setNumber(number);
    }

    public LocaleString getName() {
        return warnSchedule.getName();
    }

    public void setName(LocaleString name) {
        warnSchedule.setName(name);
    }

    /**
     * 所属应用，即方案的应用
     */
    public String getBizappId() {
        // Read-only here; the app is set on the wrapped schedule itself.
        return warnSchedule.getBizAppId();
    }
}
