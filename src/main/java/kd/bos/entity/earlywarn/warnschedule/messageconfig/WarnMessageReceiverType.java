/*
 * One receiver type chosen for a monitoring schedule with its receivers. Stored as JSON within
 * the schedule's message config.
 */
package kd.bos.entity.earlywarn.warnschedule.messageconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 预警消息接收人类型及其接收人
 *
 */
public class WarnMessageReceiverType implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * WarnMessageReceiverTypeEnum 的 id
     */
    private String type;

    private List<WarnMessageReceiver> receivers = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<WarnMessageReceiver> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<WarnMessageReceiver> receivers) {
        this.receivers = receivers;
    }
}
