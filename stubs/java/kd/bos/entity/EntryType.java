package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Stand-in for the host platform's EntryType: the row type of an entry (own table, pk FENTRYID, link FID).
 */
public class EntryType extends EntityType {

    EntryType(String name, String alias, ISimpleProperty primaryKey, List<? extends DynamicProperty> properties) {
        super(name, alias, primaryKey, properties);
    }
}
