package kd.bos.form.events;

import java.util.EventObject;

/**
 * Stand-in for the host platform's BeforeClosedEvent: a plugin may cancel the closing of its page.
 */
public class BeforeClosedEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean cancel;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
