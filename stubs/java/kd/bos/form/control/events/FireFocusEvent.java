package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Stand-in for the host platform's FireFocusEvent: a field got the input focus (source: its edit control).
 */
public class FireFocusEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public FireFocusEvent(Object source) {
        super(source);
    }
}
