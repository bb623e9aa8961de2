package kd.bos.form;

/**
 * Stand-in for the host platform's IClientViewProxy: the state the client posted for a control (such as the
 * cursor position in a text field).
 */
public interface IClientViewProxy {

    Object getViewState(String key);
}
