package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import kd.bos.stub.store.MemoryStore;

/**
 * Stand-in for the host platform's SaveServiceHelper: stores data entities (insert or replace by primary key);
 * an empty primary key (of the object or of an entry row) gets a new id.
 */
public class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    /** @return the saved objects, their ids filled in */
    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            MemoryStore.save((EntityType) dataEntity.getDataEntityType(), dataEntity);
        }
        return dataEntities;
    }

    public static void update(DynamicObject dataEntity) {
        save(new DynamicObject[]{dataEntity});
    }
}
