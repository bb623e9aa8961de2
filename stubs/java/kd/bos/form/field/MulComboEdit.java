package kd.bos.form.field;

/**
 * Stand-in for the host platform's MulComboEdit: a multi-choice combo; the field holds the chosen values as
 * ",v1,v2,".
 */
public class MulComboEdit extends ComboEdit {
}
