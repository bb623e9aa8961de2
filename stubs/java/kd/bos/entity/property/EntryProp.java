package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntityType;

/**
 * Stand-in for the host platform's EntryProp: the rows of an entry (alias = the entry's table).
 */
public class EntryProp extends DynamicCollectionProperty {

    public EntryProp(String name, String alias, LocaleString displayName, EntityType itemType) {
        super(name, alias, displayName, itemType);
    }

    @Override
    public EntityType getDynamicCollectionItemPropertyType() {
        return (EntityType) super.getDynamicCollectionItemPropertyType();
    }
}
