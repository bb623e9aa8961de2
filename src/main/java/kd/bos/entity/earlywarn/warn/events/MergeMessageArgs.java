/*
 * What a message compiler is given to build the merged message of one group: the message
 * template, the macros found in it, the rows of the group and the run's context.
 */
package kd.bos.entity.earlywarn.warn.events;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warnschedule.MessageContent;
import kd.bos.entity.earlywarn.warnschedule.MessageContentFields;

/**
 * 分组合并消息参数
 *
 */
public class MergeMessageArgs {

    private final MessageContent messageContent;

    private final MessageContentFields contentFields;

    /**
     * 当前分组的数据
     */
    private final DynamicObjectCollection currentData;

    private final EarlyWarnContext context;

    public MergeMessageArgs(MessageContent messageContent, MessageContentFields contentFields,
            DynamicObjectCollection currentData, EarlyWarnContext context) {
        this.messageContent = messageContent;
        this.contentFields = contentFields;
        this.currentData = currentData;
        this.context = context;
    }

    public MessageContent getMessageContent() {
        return messageContent;
    }

    public MessageContentFields getContentFields() {
        return contentFields;
    }

    public DynamicObjectCollection getCurrentData() {
        return currentData;
    }

    public EarlyWarnContext getContext() {
        return context;
    }
}
