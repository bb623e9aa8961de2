/*
 * Creates blank schedule metadata with a newly generated global ID, which also serves as master ID
 * and path, wrapping a default new WarnSchedule.
 */
package kd.bos.metadata.earlywarn.warnschedule;

import kd.bos.servicehelper.DBServiceHelper;

/**
 * <h1>监控方案模板</h1>
 */
public class WarnScheduleTemplate {

    /**
     * 空白方案：新ID，空条件、空消息配置，从开始日期起按分钟运行
     */
    public static WarnScheduleMetadata createBlankMeta() {
        String id = String.valueOf(DBServiceHelper.genGlobalLongId());
        WarnScheduleMetadata meta = new WarnScheduleMetadata();
        meta.setId(id);
        meta.setMasterId(id);
        meta.setInheritPath(id);
        return meta;
    }
}
