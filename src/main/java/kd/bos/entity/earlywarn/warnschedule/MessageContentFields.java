/*
 * The macro names found in the parts of a MessageContent: head, table columns and end. Collected
 * once per language before the merged messages are built.
 */
package kd.bos.entity.earlywarn.warnschedule;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并消息内容中的字段
 *
 */
public class MessageContentFields {

    private final List<String> messageHeadFields = new ArrayList<>();

    private List<String> messageTableFields = new ArrayList<>();

    private final List<String> messageEndFields = new ArrayList<>();

    public void addMessageHeadField(String field) {
        messageHeadFields.add(field);
    }

    public void addMessageEndField(String field) {
        messageEndFields.add(field);
    }

    public List<String> getMessageHeadFields() {
        return messageHeadFields;
    }

    public List<String> getMessageTableFields() {
        return messageTableFields;
    }

    public void setMessageTableFields(List<String> messageTableFields) {
        this.messageTableFields = messageTableFields;
    }

    public List<String> getMessageEndFields() {
        return messageEndFields;
    }
}
