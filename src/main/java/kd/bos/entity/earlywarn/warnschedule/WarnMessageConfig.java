/*
 * The message settings of a monitoring schedule: channels, receivers, title and contents (single,
 * merged, per language), merging, quick processing and the group field of merged messages. The
 * lists are never null.
 */
package kd.bos.entity.earlywarn.warnschedule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.utils.MulilangConfig;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverType;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageSendType;

/**
 * 预警消息配置
 *
 */
public class WarnMessageConfig implements Serializable {

    /**
     * The fixed serialVersionUID lets serialized instances still deserialize after compatible
     * field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 发送渠道
     */
    private List<WarnMessageSendType> sendTypes = new ArrayList<>();

    /**
     * 接收人
     */
    private List<WarnMessageReceiverType> receiverTypes = new ArrayList<>();

    /**
     * 消息标题
     */
    private String title;

    /**
     * 单条消息内容
     */
    private String singleContent;

    /**
     * 合并消息内容（旧版）
     */
    private String mergeContent;

    /**
     * 合并消息内容（表头、表格列、表尾）
     */
    private MessageContent mergeMessageContent;

    /**
     * 是否合并发送
     */
    private boolean mergeSendMessage;

    /**
     * 是否快捷处理
     */
    private boolean quickProcessing;

    /**
     * 合并消息的分组字段
     */
    private String groupField;

    /**
     * 各语言的消息标题和内容
     */
    private List<MulilangConfig> mulilangConfigs = new ArrayList<>();

    public List<WarnMessageSendType> getSendTypes() {
        // This is the live list, not a copy, so adding to it changes this config directly.
        return sendTypes;
    }

    public void setSendTypes(List<WarnMessageSendType> sendTypes) {
        // Replacing null with an empty list keeps the field non-null, which getSendTypeNumbers
        // relies on when it iterates without a check.
        this.sendTypes = sendTypes == null ? new ArrayList<>() : sendTypes;
    }

    /**
     * 渠道编码，逗号分隔，同编辑界面的消息类型多选值
     */
    @JSONField(serialize = false, deserialize = false)
    public String getSendTypeNumbers() {
        // The list is sized to the number of channels; an empty channel list yields whatever
        // StringKit.join gives for no values.
        List<String> numbers = new ArrayList<>(sendTypes.size());
        for (WarnMessageSendType sendType : sendTypes) {
            // This uses getValue, not getRealSendType, so the message-center option appears as
            // "message_center", matching the editor's multi-select values; a null element would
            // throw NullPointerException.
            numbers.add(sendType.getValue());
        }
        return StringKit.join(numbers);
    }

    public List<WarnMessageReceiverType> getReceiverTypes() {
        return receiverTypes;
    }

    public void setReceiverTypes(List<WarnMessageReceiverType> receiverTypes) {
        // This has the same null-to-empty rule as setSendTypes, so getReceiverTypes never returns
        // null.
        this.receiverTypes = receiverTypes == null ? new ArrayList<>() : receiverTypes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSingleContent() {
        return singleContent;
    }

    public void setSingleContent(String singleContent) {
        this.singleContent = singleContent;
    }

    public String getMergeContent() {
        return mergeContent;
    }

    public void setMergeContent(String mergeContent) {
        this.mergeContent = mergeContent;
    }

    public MessageContent getMergeMessageContent() {
        // There is no default, so this is null until set; callers must check it before reading the
        // head, columns or end.
        return mergeMessageContent;
    }

    public void setMergeMessageContent(MessageContent mergeMessageContent) {
        this.mergeMessageContent = mergeMessageContent;
    }

    public boolean isMergeSendMessage() {
        return mergeSendMessage;
    }

    public void setMergeSendMessage(boolean mergeSendMessage) {
        this.mergeSendMessage = mergeSendMessage;
    }

    public boolean isQuickProcessing() {
        return quickProcessing;
    }

    public void setQuickProcessing(boolean quickProcessing) {
        this.quickProcessing = quickProcessing;
    }

    public String getGroupField() {
        return groupField;
    }

    public void setGroupField(String groupField) {
        // There is no default, so this is null when merged messages are not grouped by a field.
        this.groupField = groupField;
    }

    public List<MulilangConfig> getMulilangConfigs() {
        // This is the live list; one entry is kept per language.
        return mulilangConfigs;
    }

    public void setMulilangConfigs(List<MulilangConfig> mulilangConfigs) {
        // A null argument becomes an empty list, so the per-language list is never null.
        this.mulilangConfigs = mulilangConfigs == null ? new ArrayList<>() : mulilangConfigs;
    }
}
