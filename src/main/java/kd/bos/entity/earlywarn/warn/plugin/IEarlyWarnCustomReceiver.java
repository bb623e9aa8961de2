/*
 * Developer plugin that names receivers of a schedule's messages from the warned data, chosen on
 * the schedule as its custom receiver.
 */
package kd.bos.entity.earlywarn.warn.plugin;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.events.CustomReceiversArgs;

/**
 * 自定义接收人插件
 *
 */
public interface IEarlyWarnCustomReceiver {

    /**
     * 消息接收人
     *
     * @param context 插件上下文对象
     * @param data    预警数据（单条消息时为该行数据，合并消息时为 null）
     * @return 用户ID
     */
    List<Long> getReceiverIds(EarlyWarnContext context, DynamicObject[] data);

    /**
     * 分组合并消息的接收人
     *
     * @param args 当前分组的数据及分组字段
     * @return 用户ID，可为 null
     */
    default Set<Long> getGroupMessageReceivers(CustomReceiversArgs args) {
        return null;
    }
}
