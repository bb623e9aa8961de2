package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;

/**
 * Stand-in for the host platform's QueryServiceHelper: flat rows of an entity, keyed by the selected names as
 * written ("id, number, creator.name"; "x as y" renames). Selecting an entry field gives one row per entry row.
 */
public class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    /**
     * @param orderBy like "createdate desc, number"; null for none
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        return MemoryStore.query(EntityMetadataCache.getDataEntityType(entityName), selectFields, filters, orderBy);
    }

    /** the first row, null when there is none */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !MemoryStore.load(EntityMetadataCache.getDataEntityType(entityName), filters, null).isEmpty();
    }
}
