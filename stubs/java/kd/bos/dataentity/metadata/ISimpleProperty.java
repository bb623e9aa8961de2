package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the host platform's ISimpleProperty: a property holding a plain value.
 */
public interface ISimpleProperty extends IDataEntityProperty {

    @Override
    String getName();

    @Override
    LocaleString getDisplayName();
}
