package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.EntityMetadataCache;

/**
 * Stand-in for the host platform's BasedataProp: a field referring to a row of a basedata entity; its column
 * holds the row's id, its value is the referenced data entity.
 */
public class BasedataProp extends DynamicComplexProperty {

    private final String baseEntityId;

    public BasedataProp(String name, String alias, LocaleString displayName, String baseEntityId) {
        super(name, alias, displayName);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    @Override
    public IDataEntityType getComplexType() {
        return EntityMetadataCache.getDataEntityType(baseEntityId);
    }
}
