package kd.bos.form.field;

/**
 * Stand-in for the host platform's TextAreaEdit: the edit control of a multi-line text field.
 */
public class TextAreaEdit extends TextEdit {
}
