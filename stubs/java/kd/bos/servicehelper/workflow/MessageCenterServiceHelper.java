package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * Stand-in for the host platform's MessageCenterServiceHelper: "sends" messages by keeping them in an
 * in-memory outbox (read with {@link #getOutbox()}, emptied with {@link #clearOutbox()}). A message
 * with at least one receiver (user ids, or phones/emails in its params) is accepted and gets an id;
 * the ids come back in the platform's shape {"data":{"successMsgIds":[...]}}.
 */
public class MessageCenterServiceHelper {

    private static final List<MessageInfo> OUTBOX = new ArrayList<>();

    private MessageCenterServiceHelper() {
    }

    /**
     * 批量发送消息
     *
     * @param messageInfos 消息
     * @return {"data":{"successMsgIds":[已发送消息id]}}
     */
    public static Map<String, Object> batchSendMessages(List<MessageInfo> messageInfos) {
        List<Long> successMsgIds = new ArrayList<>();
        if (messageInfos != null) {
            for (MessageInfo messageInfo : messageInfos) {
                if (messageInfo == null || !hasReceiver(messageInfo)) {
                    continue;
                }
                messageInfo.setId(DBServiceHelper.genGlobalLongId());
                synchronized (OUTBOX) {
                    OUTBOX.add(messageInfo);
                }
                successMsgIds.add(messageInfo.getId());
            }
        }
        Map<String, Object> data = new HashMap<>(2);
        data.put("successMsgIds", successMsgIds);
        Map<String, Object> result = new HashMap<>(2);
        result.put("data", data);
        return result;
    }

    private static boolean hasReceiver(MessageInfo messageInfo) {
        if (messageInfo.getUserIds() != null && !messageInfo.getUserIds().isEmpty()) {
            return true;
        }
        Map<String, Object> params = messageInfo.getParams();
        if (params == null) {
            return false;
        }
        for (String key : new String[] {"phone", "email"}) {
            Object value = params.get(key);
            if (value instanceof Collection && !((Collection<?>) value).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 已发送的消息（替身专用，供示例和测试读取）
     */
    public static List<MessageInfo> getOutbox() {
        synchronized (OUTBOX) {
            return new ArrayList<>(OUTBOX);
        }
    }

    /**
     * 清空已发送的消息（替身专用）
     */
    public static void clearOutbox() {
        synchronized (OUTBOX) {
            OUTBOX.clear();
        }
    }
}
