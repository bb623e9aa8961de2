package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.store.OrmBeanType;

/**
 * Stand-in for the host platform's BusinessDataWriter: writes data entities (DynamicObjects or ORM beans of the
 * type) to the store, insert or replace by primary key.
 */
public class BusinessDataWriter {

    private BusinessDataWriter() {
    }

    public static void save(IDataEntityType type, Object[] dataEntities) {
        for (Object dataEntity : dataEntities) {
            if (dataEntity instanceof DynamicObject) {
                MemoryStore.save((EntityType) type, (DynamicObject) dataEntity);
            } else {
                OrmBeanType beanType = (OrmBeanType) type;
                MemoryStore.saveRow(beanType.getAlias(), beanType.getPrimaryKey().getAlias(), beanType.toRow(dataEntity));
            }
        }
    }

    /** deletes the rows of these primary keys (with their entry rows) */
    public static void delete(IDataEntityType type, Object[] pks) {
        MemoryStore.deleteByPk((EntityType) type, pks);
    }
}
