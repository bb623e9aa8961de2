/**
 * Stand-in for the host platform's CustomParam: the names of the custom parameters to read.
 */
package kd.bos.entity.param;

import java.util.Set;

public class CustomParam {

    private final Set<String> keys;

    public CustomParam(Set<String> keys) {
        this.keys = keys;
    }

    public Set<String> getKeys() {
        return keys;
    }
}
