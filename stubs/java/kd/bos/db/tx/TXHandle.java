/**
 * Stand-in for the host platform's TXHandle: a plain handle that records a rollback request and
 * its closing; nothing is undone.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private final String name;

    private boolean rollback;

    private boolean closed;

    TXHandle(String name) {
        this.name = name;
    }

    public void markRollback() {
        this.rollback = true;
    }

    @Override
    public void close() {
        this.closed = true;
    }
}
