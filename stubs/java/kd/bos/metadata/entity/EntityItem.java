/**
 * Stand-in for the host platform's EntityItem: one field of an entity's metadata, by key.
 */
package kd.bos.metadata.entity;

public class EntityItem<T> {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
