/*
 * Developer plugin that writes the rows a schedule's condition hit to wherever it needs them,
 * before the messages are sent.
 */
package kd.bos.entity.earlywarn.warn.plugin;

import kd.bos.entity.earlywarn.EarlyWarnContext;

/**
 * 数据写出插件
 *
 */
public interface IEarlyWarnWriteOut {

    /**
     * 写出命中的数据（context.getWarnDataList()）
     *
     * @param context 插件上下文对象
     */
    void writeOut(EarlyWarnContext context);
}
