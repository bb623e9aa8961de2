package kd.bos.dataentity.entity;

/**
 * Stand-in for the host platform's OrmLocaleValue: the value a multi-language text property holds in a data
 * entity (texts per language).
 */
public class OrmLocaleValue extends LocaleString {

    private static final long serialVersionUID = 1L;
}
