package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

/**
 * Stand-in for the host platform's EntityType: a stored type (its table is the alias).
 */
public class EntityType extends DynamicObjectType {

    private final String alias;

    public EntityType(String name, String alias, ISimpleProperty primaryKey, List<? extends DynamicProperty> properties) {
        super(name, primaryKey, properties);
        this.alias = alias;
    }

    /** the table */
    public String getAlias() {
        return alias;
    }

    /**
     * Finds a property of this type or of its entries and sub-entries; "entry.field" names a field of an entry.
     *
     * @return the property, null when there is none
     */
    public IDataEntityProperty findProperty(String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            IDataEntityProperty entry = getProperties().get(name.substring(0, dot));
            return entry instanceof EntryProp
                    ? ((EntryProp) entry).getDynamicCollectionItemPropertyType().findProperty(name.substring(dot + 1))
                    : null;
        }
        IDataEntityProperty property = getProperties().get(name);
        if (property != null) {
            return property;
        }
        for (IDataEntityProperty entry : getProperties()) {
            if (entry instanceof EntryProp) {
                property = ((EntryProp) entry).getDynamicCollectionItemPropertyType().findProperty(name);
                if (property != null) {
                    return property;
                }
            }
        }
        return null;
    }
}
