package kd.bos.workflow.engine.msg.info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the host platform's MessageInfo: one message handed to the message center, with its
 * texts, channels (notify types), receivers (user ids, or phones/emails in the params) and the id
 * the message center gives it on sending.
 */
public class MessageInfo {

    private Long id;

    private String type;

    private String title;

    private String content;

    private MessageAttachment attachment;

    private String notifyType;

    private String contentUrl;

    private String mobContentUrl;

    private String pubaccNumber;

    private LocaleString messageTitle;

    private LocaleString messageContent;

    private String source;

    private LocaleString messageTag;

    private LocaleString messageSenderName;

    private List<Long> userIds;

    private Map<String, Object> params;

    /**
     * 复制消息，接收人和参数另建集合，修改副本不影响原消息
     */
    public MessageInfo copy() {
        MessageInfo info = new MessageInfo();
        info.id = id;
        info.type = type;
        info.title = title;
        info.content = content;
        info.attachment = attachment;
        info.notifyType = notifyType;
        info.contentUrl = contentUrl;
        info.mobContentUrl = mobContentUrl;
        info.pubaccNumber = pubaccNumber;
        info.messageTitle = messageTitle;
        info.messageContent = messageContent;
        info.source = source;
        info.messageTag = messageTag;
        info.messageSenderName = messageSenderName;
        info.userIds = userIds == null ? null : new ArrayList<>(userIds);
        info.params = params == null ? null : new HashMap<>(params);
        return info;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public MessageAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(MessageAttachment attachment) {
        this.attachment = attachment;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getMobContentUrl() {
        return mobContentUrl;
    }

    public void setMobContentUrl(String mobContentUrl) {
        this.mobContentUrl = mobContentUrl;
    }

    public String getPubaccNumber() {
        return pubaccNumber;
    }

    public void setPubaccNumber(String pubaccNumber) {
        this.pubaccNumber = pubaccNumber;
    }

    public LocaleString getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(LocaleString messageTitle) {
        this.messageTitle = messageTitle;
    }

    public LocaleString getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(LocaleString messageContent) {
        this.messageContent = messageContent;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public LocaleString getMessageTag() {
        return messageTag;
    }

    public void setMessageTag(LocaleString messageTag) {
        this.messageTag = messageTag;
    }

    public LocaleString getMessageSenderName() {
        return messageSenderName;
    }

    public void setMessageSenderName(LocaleString messageSenderName) {
        this.messageSenderName = messageSenderName;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
