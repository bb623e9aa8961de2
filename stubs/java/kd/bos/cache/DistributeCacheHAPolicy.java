/**
 * Stand-in for the host platform's DistributeCacheHAPolicy: the two availability flags a cache is
 * asked for. The in-process cache is always available, so they change nothing here.
 */
package kd.bos.cache;

public class DistributeCacheHAPolicy {

    private final boolean first;

    private final boolean second;

    public DistributeCacheHAPolicy(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
}
