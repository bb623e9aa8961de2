/*
 * One language's message texts of a monitoring schedule: the title, the single-row content and
 * the merged content (with its structured form, MessageContent, in the new scheme). The language
 * type is a language number such as "zh_CN". Stored as JSON within the schedule's message config.
 */
package kd.bos.designer.earlywarn.utils;

import java.io.Serializable;

import kd.bos.entity.earlywarn.warnschedule.MessageContent;

/**
 * 多语言消息配置
 *
 */
public class MulilangConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 语言，如 zh_CN
     */
    private String langType;

    /**
     * 消息标题
     */
    private String title;

    /**
     * 单条消息内容
     */
    private String singleContent;

    /**
     * 合并消息内容
     */
    private String mergeContent;

    /**
     * 合并消息内容（表头、表格列、表尾）
     */
    private MessageContent messageContent;

    public String getLangType() {
        return langType;
    }

    public void setLangType(String langType) {
        this.langType = langType;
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

    public MessageContent getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(MessageContent messageContent) {
        this.messageContent = messageContent;
    }

    /**
     * 复制一份，模板按每行或每组生成消息时各改各的；消息内容模板只读，共用同一个
     */
    public MulilangConfig copy() {
        MulilangConfig config = new MulilangConfig();
        config.setLangType(langType);
        config.setTitle(title);
        config.setSingleContent(singleContent);
        config.setMergeContent(mergeContent);
        config.setMessageContent(messageContent);
        return config;
    }
}
