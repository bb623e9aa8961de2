package kd.bos.form.field;

import kd.bos.form.control.Control;

/**
 * Stand-in for the host platform's FieldEdit: the edit control of a field, keyed by the field's name.
 */
public class FieldEdit extends Control {
}
