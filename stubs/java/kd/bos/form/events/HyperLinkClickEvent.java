package kd.bos.form.events;

import java.util.EventObject;

/**
 * Stand-in for the host platform's HyperLinkClickEvent: a click on a hyperlink; the source is the list control.
 */
public class HyperLinkClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public HyperLinkClickEvent(Object source) {
        super(source);
    }
}
