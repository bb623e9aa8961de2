package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the host platform's IDataEntityProperty: a property of a data entity type.
 */
public interface IDataEntityProperty {

    String getName();

    /** the type that owns this property */
    IDataEntityType getParent();

    LocaleString getDisplayName();

    /** the stored column (the table for collection properties) */
    String getAlias();

    /** the class of the values */
    Class<?> getPropertyType();
}
