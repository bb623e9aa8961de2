package kd.bos.workflow.engine.msg.info;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's MessageAttachment: the files of an e-mail message, as parallel
 * live lists of attachment contents and their names (a compiler plugin adds to both).
 */
public class MessageAttachment {

    private final List<Object> attachments = new ArrayList<>();

    private final List<String> attachmentNames = new ArrayList<>();

    public List<Object> getAttachments() {
        return attachments;
    }

    public List<String> getAttachmentNames() {
        return attachmentNames;
    }
}
