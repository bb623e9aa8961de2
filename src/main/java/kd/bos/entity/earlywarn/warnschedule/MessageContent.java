/*
 * The structured merged message: a head template, the columns of the table of hit rows and an
 * end template. Stored as JSON; a stored text that is not JSON becomes the head of a new one.
 */
package kd.bos.entity.earlywarn.warnschedule;

import java.io.Serializable;
import java.util.List;

/**
 * 合并消息内容（表头、表格列、表尾）
 *
 */
public class MessageContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String messageHead;

    private List<MessageTableColumn> tableColumns;

    private String messageEnd;

    public MessageContent() {
    }

    /**
     * @param messageHead 表头（旧版合并消息的整段内容）
     */
    public MessageContent(String messageHead) {
        this.messageHead = messageHead;
    }

    public String getMessageHead() {
        return messageHead;
    }

    public void setMessageHead(String messageHead) {
        this.messageHead = messageHead;
    }

    public List<MessageTableColumn> getTableColumns() {
        return tableColumns;
    }

    public void setTableColumns(List<MessageTableColumn> tableColumns) {
        this.tableColumns = tableColumns;
    }

    public String getMessageEnd() {
        return messageEnd;
    }

    public void setMessageEnd(String messageEnd) {
        this.messageEnd = messageEnd;
    }
}
