package kd.bos.metadata.earlywarn.warnschedule;

import kd.bos.entity.earlywarn.warnschedule.RunCycle;
import kd.bos.entity.earlywarn.warnschedule.WarnCondition;
import kd.bos.entity.earlywarn.warnschedule.WarnMessageConfig;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCyclePeriodType;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCycleRangeType;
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
        WarnSchedule schedule = new WarnSchedule();
        schedule.setWarnCondition(new WarnCondition());
        schedule.setMessageConfig(new WarnMessageConfig());
        RunCycle runCycle = new RunCycle();
        runCycle.setRangeType(RunCycleRangeType.FromStartDate.getName());
        runCycle.setPeriodType(RunCyclePeriodType.Minute.getValue());
        schedule.setRunCycle(runCycle);
        WarnScheduleMetadata meta = new WarnScheduleMetadata();
        meta.setWarnSchedule(schedule);
        meta.setId(id);
        meta.setMasterId(id);
        meta.setInheritPath(id);
        return meta;
    }
}
