package kd.bos.form.field.events;

/**
 * Stand-in for the host platform's BeforeF7SelectListener.
 */
public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent e);
}
