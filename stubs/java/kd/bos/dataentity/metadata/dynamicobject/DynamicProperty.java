package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Stand-in for the host platform's DynamicProperty: the base of every property of a dynamic type (name, column,
 * display name, value class, owning type, must-input flag).
 */
public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final String alias;
    private final LocaleString displayName;
    private final Class<?> propertyType;
    /** set by the owning type */
    IDataEntityType parent;
    private boolean mustInput;

    public DynamicProperty(String name, String alias, LocaleString displayName, Class<?> propertyType) {
        this.name = name;
        this.alias = alias;
        this.displayName = displayName;
        this.propertyType = propertyType;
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
    public LocaleString getDisplayName() {
        return displayName;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    /** whether a page must get a value for this field (definition attribute "mustInput") */
    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
