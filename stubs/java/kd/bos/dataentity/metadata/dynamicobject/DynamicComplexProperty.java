package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IComplexProperty;

/**
 * Stand-in for the host platform's DynamicComplexProperty: a property holding one data entity of another type
 * (its column holds that entity's primary key).
 */
public abstract class DynamicComplexProperty extends DynamicProperty implements IComplexProperty {

    protected DynamicComplexProperty(String name, String alias, LocaleString displayName) {
        super(name, alias, displayName, DynamicObject.class);
    }
}
