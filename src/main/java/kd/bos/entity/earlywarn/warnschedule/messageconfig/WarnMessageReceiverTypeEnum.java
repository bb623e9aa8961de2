/*
 * The kinds of message receiver of a monitoring schedule. The id is the stored type of a
 * WarnMessageReceiverType and of each WarnMessageReceiver.
 */
package kd.bos.entity.earlywarn.warnschedule.messageconfig;

/**
 * 预警消息接收人类型
 *
 */
public enum WarnMessageReceiverTypeEnum {

    /**
     * 用户
     */
    User("user"),

    /**
     * 角色
     */
    Role("role"),

    /**
     * 组织
     */
    Org("org"),

    /**
     * 关系人（数据上的人员、组织、邮箱、电话字段）
     */
    RelationPerson("relation_person"),

    /**
     * 外部人员（手机号、邮箱）
     */
    ExternalPerson("external_person"),

    /**
     * 自定义接收人插件
     */
    CustomReceiver("custom_receiver");

    private final String id;

    WarnMessageReceiverTypeEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * An unknown or null id returns null.
     */
    public static WarnMessageReceiverTypeEnum getBy(String id) {
        for (WarnMessageReceiverTypeEnum type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
