package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the host platform's IComplexProperty: a property holding one data entity of another type.
 */
public interface IComplexProperty extends IDataEntityProperty {

    @Override
    String getName();

    @Override
    LocaleString getDisplayName();

    IDataEntityType getComplexType();
}
