package kd.bos.form;

/**
 * Stand-in for the host platform's ConfirmTypes: the icon of a confirm.
 */
public enum ConfirmTypes {
    Default, Save, Delete
}
