/*
 * One column of the table in a merged message: its id, the field (macro name) shown in it and
 * the column title.
 */
package kd.bos.entity.earlywarn.warnschedule;

import java.io.Serializable;

/**
 * 合并消息表格列
 *
 */
public class MessageTableColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String field;

    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
