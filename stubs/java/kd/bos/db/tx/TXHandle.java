/**
 * Stand-in for the host platform's TXHandle: a handle that keeps the store's rows as they were when it
 * was opened; closed after a rollback request, it puts them back.
 */
package kd.bos.db.tx;

import java.util.List;
import java.util.Map;

import kd.bos.stub.store.MemoryStore;

public class TXHandle implements AutoCloseable {

    private final String name;

    private final Map<String, List<Map<String, Object>>> before = MemoryStore.snapshot();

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
        if (this.rollback && !this.closed) {
            MemoryStore.restore(this.before);
        }
        this.closed = true;
    }
}
