package kd.bos.servicehelper.operation;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;

/**
 * Stand-in for the host platform's DeleteServiceHelper: deletes the rows of an entity that meet the filters,
 * with their entry rows.
 */
public class DeleteServiceHelper {

    private DeleteServiceHelper() {
    }

    /** @return the number of objects deleted */
    public static int delete(String entityName, QFilter[] filters) {
        return MemoryStore.delete(EntityMetadataCache.getDataEntityType(entityName), filters);
    }
}
