package kd.bos.stub.store;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityType;

/**
 * Stand-in for the host platform's ORM type of a bean class: the stored type built from the bean's annotations,
 * with the getter of each property so that a bean becomes a row of its table.
 */
public class OrmBeanType extends EntityType {

    private final Map<String, Method> getters;

    public OrmBeanType(String name, String table, ISimpleProperty primaryKey, List<DynamicSimpleProperty> properties,
            Map<String, Method> getters) {
        super(name, table, primaryKey, properties);
        this.getters = getters;
    }

    /** the bean's values by column */
    public Map<String, Object> toRow(Object bean) {
        Map<String, Object> row = new HashMap<>();
        for (IDataEntityProperty property : getProperties()) {
            try {
                row.put(property.getAlias(), getters.get(property.getName()).invoke(bean));
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("cannot read " + property.getName() + " of " + bean, e);
            }
        }
        return row;
    }
}
