/*
 * The kinds of field a relation receiver can name on the watched data: a user field, an admin
 * org field, an email field or a mobile phone field. The id is what a WarnMessageReceiver keeps
 * as its relationship type.
 */
package kd.bos.entity.earlywarn.warnschedule.messageconfig;

/**
 * 关系人接收人的字段类型
 *
 */
public enum RelationReceiverTypeEnum {

    /**
     * 人员字段
     */
    PERSON("person"),

    /**
     * 组织字段
     */
    ORG("org"),

    /**
     * 邮箱字段
     */
    EMAIL("email"),

    /**
     * 移动电话字段
     */
    PHONE("phone");

    private final String id;

    RelationReceiverTypeEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * An unknown or null id returns null.
     */
    public static RelationReceiverTypeEnum getBy(String id) {
        for (RelationReceiverTypeEnum type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
