/**
 * Stand-in for the host platform's TX: opens transaction handles on the in-memory store.
 */
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle(null);
    }

    public static TXHandle required(String name) {
        return new TXHandle(name);
    }

    public static TXHandle requiresNew() {
        return new TXHandle(null);
    }
}
