/*
 * Hands a run's hit rows to the write-out plugin of the early-warn object, then logs one batch
 * entry naming that plugin's class.
 */
package kd.bos.service.earlywarn.engine.action;

import java.util.Collections;

import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnWriteOut;

/**
 * 数据写出：把命中的数据交给业务预警对象启用的写出插件，没有写出插件时不做处理
 */
public class WriteOutAction implements IEarlyWarnAction {

    private static final String BOS_EARLYWARN = "bos-earlywarn";

    private String getActionTag() {
        return EngineLog.toMultiLangJson("WriteOutAction_0", BOS_EARLYWARN);
    }

    @Override
    public void execute(EarlyWarnContext context, EngineLog log) {
        IEarlyWarnWriteOut writeOut = context.getEarlyWarn().getWriteOut();
        // If there is no plugin, or the hit list is null or empty, it returns before any call or
        // log entry.
        if (writeOut == null || context.getWarnDataList() == null || context.getWarnDataList().isEmpty()) {
            return;
        }
        writeOut.writeOut(context);
        log.logBatch(getActionTag(), EngineLog.toMultiLangWithArgsJson("WriteOutAction_1", BOS_EARLYWARN,
                Collections.singletonList(writeOut.getClass().getName())));
    }
}
