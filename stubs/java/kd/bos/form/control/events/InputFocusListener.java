package kd.bos.form.control.events;

/**
 * Stand-in for the host platform's InputFocusListener.
 */
public interface InputFocusListener {

    void inputFocus(FireFocusEvent e);
}
