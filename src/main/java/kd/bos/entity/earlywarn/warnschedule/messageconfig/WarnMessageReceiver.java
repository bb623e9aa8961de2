/*
 * One receiver of a monitoring schedule's messages. What the id holds depends on the receiver
 * type: a user, role or org id, a phone number or email address, "<dataSource>.<field>" for a
 * relation field, or "custom_receiver" (then the name is the plugin class name). Stored as JSON
 * within the schedule's message config.
 */
package kd.bos.entity.earlywarn.warnschedule.messageconfig;

import java.io.Serializable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 预警消息接收人
 *
 */
public class WarnMessageReceiver implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    /**
     * 接收人类型，WarnMessageReceiverTypeEnum 的 id
     */
    private String receiverType;

    /**
     * 组织：include/notinclude（是否含下级）；关系人：RelationReceiverTypeEnum 的 id
     */
    private String relationshipType;

    /**
     * 组织：all（全部成员）/director（负责人）
     */
    private String scope;

    /**
     * 外部人员：phone/email
     */
    private String relation;

    /**
     * 关系人字段
     */
    private String field;

    /**
     * 关系人字段名称
     */
    private String fieldName;

    /**
     * 关系人字段所在的数据源
     */
    private String dataSource;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(String receiverType) {
        this.receiverType = receiverType;
    }

    /**
     * 接收人类型枚举，类型未知时为 null
     */
    @JSONField(serialize = false, deserialize = false)
    public WarnMessageReceiverTypeEnum getReceiverTypeObj() {
        return WarnMessageReceiverTypeEnum.getBy(receiverType);
    }

    public String getRelationshipType() {
        return relationshipType;
    }

    public void setRelationshipType(String relationshipType) {
        this.relationshipType = relationshipType;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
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

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }
}
