package kd.bos.entity.filter;

/**
 * Stand-in for the host platform's CompareInputType: the kind of value a compare type asks for when
 * it does not take the field's own kind of value (e.g. a number of days for a date field).
 */
public enum CompareInputType {

    /** 整数 */
    INTEGER
}
