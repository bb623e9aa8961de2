/**
 * Stand-in for the host platform's EntityMetadata: the fields (items) of an entity.
 */
package kd.bos.metadata.entity;

import java.util.List;

public class EntityMetadata {

    private List<EntityItem<?>> items;

    public List<EntityItem<?>> getItems() {
        return items;
    }

    public void setItems(List<EntityItem<?>> items) {
        this.items = items;
    }
}
