/*
 * Runs one monitoring schedule end to end. The constructor loads the schedule and its
 * early-warning element from their caches into an EarlyWarnContext. execute() then hands that
 * context and the EngineLog to each step of a fixed action chain in turn. Both phases log a start
 * and an end entry.
 */
package kd.bos.service.earlywarn.engine;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnCache;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.entity.earlywarn.warnschedule.WarnScheduleCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.service.earlywarn.engine.action.DataSourceAction;
import kd.bos.service.earlywarn.engine.action.EngineLog;
import kd.bos.service.earlywarn.engine.action.GetDataAction;
import kd.bos.service.earlywarn.engine.action.IEarlyWarnAction;
import kd.bos.service.earlywarn.engine.action.MessageAction;
import kd.bos.service.earlywarn.engine.action.WriteOutAction;

public class EarlyWarnEngine {

    private final static String BOS_EARLYWARN = "bos-earlywarn";
    /**
     * Builds the multi-language tag that marks each log entry written here as coming from the
     * engine.
     */
    private String getActionTag() {
        return EngineLog.toMultiLangJson("EarlyWarnEngine_0", BOS_EARLYWARN);
    }

    /**
     * Static and filled once at class load, so every engine instance runs the same four action
     * objects, always in this order: data source, data fetch, write-out, message.
     */
    private final static List<IEarlyWarnAction> actionChains = new ArrayList<>();

    static {
        actionChains.add(new DataSourceAction());
        actionChains.add(new GetDataAction());
        actionChains.add(new WriteOutAction());
        actionChains.add(new MessageAction());
    }

    private EarlyWarnContext context;

    private EngineLog log;

    public EarlyWarnEngine(String warnScheduleId, EngineLog log) {
        this.log = log;
        init(warnScheduleId);
    }

    private void init(String warnScheduleId) {
        log.logBatch(getActionTag() , EngineLog.toMultiLangJson("EarlyWarnEngine_1", BOS_EARLYWARN));
        // A schedule missing from the cache stops construction with a KDException, so no engine
        // exists without a context.
        WarnSchedule warnSchedule = WarnScheduleCache.load(warnScheduleId);
        if (null == warnSchedule) {
            throw new KDException(
                new ErrorCode("engine_init", ResManager.loadKDString("监控方案获取失败", "EarlyWarnEngine_2", BOS_EARLYWARN)),
                    ResManager.loadKDString("监控方案获取失败...", "EarlyWarnEngine_3", BOS_EARLYWARN));
        }

        EarlyWarnElement earlyWarn = EarlyWarnCache.load(warnSchedule.getEarlyWarnId());
        // The log's early-warn log id goes into the context alongside the schedule and element, so
        // every action receives it.
        this.context = new EarlyWarnContext(warnSchedule, earlyWarn, log.getEarlyWarnLogId());
        log.logBatch(getActionTag() , EngineLog.toMultiLangJson("EarlyWarnEngine_6", BOS_EARLYWARN));
    }

    public void execute() {
        log.logBatch(getActionTag(), EngineLog.toMultiLangJson("EarlyWarnEngine_7", BOS_EARLYWARN));
        // 执行器链运算
        for (IEarlyWarnAction action : actionChains) {
            action.execute(context, log);
        }
        log.logBatch(getActionTag(), EngineLog.toMultiLangJson("EarlyWarnEngine_8", BOS_EARLYWARN));
    }

}
