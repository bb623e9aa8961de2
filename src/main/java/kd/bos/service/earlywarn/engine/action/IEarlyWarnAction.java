package kd.bos.service.earlywarn.engine.action;

import kd.bos.entity.earlywarn.EarlyWarnContext;

/**
 * 预警引擎执行器链中的一个动作
 *
 * EarlyWarnEngine hands every action the same run context and log, in the fixed order data
 * source, data fetch, write-out, message. Actions are shared by all runs, so they keep no state of
 * their own: what a later action needs goes into the context.
 */
public interface IEarlyWarnAction {

    /**
     * 执行动作
     *
     * @param context 本次运行的上下文
     * @param log     本次运行的引擎日志
     */
    void execute(EarlyWarnContext context, EngineLog log);
}
