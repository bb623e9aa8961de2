/*
 * A field of the watched data chosen as relation receiver: the data source, the field's full
 * name and display name, and what kind of receiver the field gives. Passed between the dialogs
 * as JSON.
 */
package kd.bos.entity.earlywarn.warnschedule.messageconfig;

import java.io.Serializable;

/**
 * 关系人接收人
 *
 */
public class WarnScheduleRelationReceiver implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dataSource;

    private String field;

    private String fieldName;

    private RelationReceiverTypeEnum relationTypeEnum;

    public WarnScheduleRelationReceiver() {
    }

    public WarnScheduleRelationReceiver(String dataSource, String field, String fieldName,
            RelationReceiverTypeEnum relationTypeEnum) {
        this.dataSource = dataSource;
        this.field = field;
        this.fieldName = fieldName;
        this.relationTypeEnum = relationTypeEnum;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public RelationReceiverTypeEnum getRelationTypeEnum() {
        return relationTypeEnum;
    }

    public void setRelationTypeEnum(RelationReceiverTypeEnum relationTypeEnum) {
        this.relationTypeEnum = relationTypeEnum;
    }
}
