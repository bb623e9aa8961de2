package kd.bos.entity.filter;

/**
 * Stand-in for the host platform's FilterValue: one value of a filter row.
 */
public class FilterValue {

    private Object value;

    public FilterValue() {
    }

    public FilterValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
