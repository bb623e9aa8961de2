package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * Stand-in for the host platform's DynamicSimpleProperty: a property holding a plain value (text, number, date...).
 */
public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {

    public DynamicSimpleProperty(String name, String alias, LocaleString displayName, Class<?> propertyType) {
        super(name, alias, displayName, propertyType);
    }
}
