/*
 * One message channel of a monitoring schedule: the channel's id (none for the message center),
 * its name and its value (the channel number, or "message_center"). Stored as JSON within the
 * schedule's message config and in the editor's page cache.
 */
package kd.bos.entity.earlywarn.warnschedule.messageconfig;

import java.io.Serializable;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.message.api.MessageChannels;

/**
 * 预警消息发送渠道
 *
 */
public class WarnMessageSendType implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 编辑界面上消息中心选项的值
     */
    private static final String MESSAGE_CENTER = "message_center";

    private String id;

    private String name;

    private String value;

    public WarnMessageSendType() {
    }

    /**
     * @param id    渠道主键，消息中心为 null
     * @param name  渠道名称
     * @param value 渠道编码
     */
    public WarnMessageSendType(Object id, String name, String value) {
        this.id = id == null ? null : String.valueOf(id);
        this.name = name;
        this.value = value;
    }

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 发送消息时的渠道编码：消息中心选项换成消息中心渠道的编码，其余即渠道编码
     */
    @JSONField(serialize = false, deserialize = false)
    public String getRealSendType() {
        if (MESSAGE_CENTER.equals(value)) {
            return MessageChannels.MC.getNumber();
        }
        return value;
    }
}
