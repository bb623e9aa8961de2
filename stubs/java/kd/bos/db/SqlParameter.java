package kd.bos.db;

/**
 * Stand-in for the host platform's SqlParameter: a value bound to a "?" of a statement.
 */
public class SqlParameter {

    private final String name;
    private final int dbType;
    private final Object value;

    /**
     * @param name   parameter name (":FCREATETIME")
     * @param dbType a java.sql.Types constant
     * @param value  the value bound
     */
    public SqlParameter(String name, int dbType, Object value) {
        this.name = name;
        this.dbType = dbType;
        this.value = value;
    }

    Object getValue() {
        return value;
    }
}
