package kd.bos.message.api;

/**
 * Stand-in for the host platform's MessageChannels: the message channels the engine tells apart,
 * each with its channel number as written in a message's notify types.
 */
public enum MessageChannels {

    /** 消息中心 */
    MC("message_center"),

    /** 邮件 */
    EMAIL("email");

    private final String number;

    MessageChannels(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
