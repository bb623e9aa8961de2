package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Stand-in for the host platform's TreeNodeEvent: a click on a tree node.
 */
public class TreeNodeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Object nodeId;

    public TreeNodeEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }
}
