package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;

/**
 * Stand-in for the host platform's BusinessDataServiceHelper: loads data entities of an entity from the store.
 * Loaded objects have the full shape of the entity (the select list is advisory): basedata values are data
 * entities of the referenced entity, entries are collections. The "FromCache" forms read the store as well.
 */
public class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return EntityMetadataCache.getDataEntityType(entityName).createInstance();
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null);
    }

    /**
     * @param orderBy like "createdate desc, number"; null for none
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = MemoryStore.load(EntityMetadataCache.getDataEntityType(entityName), filters, orderBy);
        return found.toArray(new DynamicObject[0]);
    }

    /** the objects of these primary keys; the type names the entity */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(type.getName());
        QFilter filter = new QFilter(entityType.getPrimaryKey().getName(), "in", pks);
        return MemoryStore.load(entityType, filter.toArray(), null).toArray(new DynamicObject[0]);
    }

    /** the objects by primary key */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
            QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : load(entityName, selectProperties, filters)) {
            result.put(obj.getPkValue(), obj);
        }
        return result;
    }

    /** the object of that primary key, null when there is none */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(pk, entityName, null);
    }

    /** the object of that primary key, null when there is none */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        QFilter filter = new QFilter(type.getPrimaryKey().getName(), "=", pk);
        List<DynamicObject> found = MemoryStore.load(type, filter.toArray(), null);
        return found.isEmpty() ? null : found.get(0);
    }

    /** the first object that meets the filters, null when there is none */
    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] found = load(entityName, selectProperties, filters);
        return found.length == 0 ? null : found[0];
    }
}
