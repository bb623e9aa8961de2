package kd.bos.entity.datamodel;

/**
 * Stand-in for the host platform's ListSelectedRow: a row picked in a list, by primary key.
 */
public class ListSelectedRow {

    private final Object primaryKeyValue;

    private final String name;

    public ListSelectedRow(Object primaryKeyValue, String name) {
        this.primaryKeyValue = primaryKeyValue;
        this.name = name;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getName() {
        return name;
    }
}
