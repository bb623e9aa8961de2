package kd.bos.dataentity.metadata.dynamicobject;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * Stand-in for the host platform's DynamicObjectType: a named type with its properties and primary key; it
 * becomes the owner of its properties and of the item types of its collection properties.
 */
public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private final ISimpleProperty primaryKey;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private IDataEntityType parent;

    public DynamicObjectType(String name, ISimpleProperty primaryKey, List<? extends DynamicProperty> properties) {
        this.name = name;
        this.primaryKey = primaryKey;
        for (DynamicProperty property : properties) {
            property.parent = this;
            if (property instanceof DynamicCollectionProperty) {
                ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType().parent = this;
            }
            this.properties.add(property);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** the property of that name, null when there is none */
    public DynamicProperty getProperty(String name) {
        IDataEntityProperty property = properties.get(name);
        return (DynamicProperty) property;
    }

    @Override
    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }

    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }
}
