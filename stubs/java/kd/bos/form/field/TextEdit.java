package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.FireFocusEvent;
import kd.bos.form.control.events.InputFocusListener;

/**
 * Stand-in for the host platform's TextEdit: a text field's edit control; a user putting the cursor in it
 * ({@link #focus}) reaches its input focus listeners.
 */
public class TextEdit extends FieldEdit {

    private final List<InputFocusListener> focusListeners = new ArrayList<>();

    public void addInputFocusListener(InputFocusListener listener) {
        focusListeners.add(listener);
    }

    /** whether the client fires the focus events itself; the stand-in has no client: they come from {@link #focus} */
    public boolean isFireFocus() {
        return false;
    }

    /** 用户把光标放进本字段 */
    public void focus() {
        for (InputFocusListener listener : focusListeners) {
            listener.inputFocus(new FireFocusEvent(this));
        }
    }
}
