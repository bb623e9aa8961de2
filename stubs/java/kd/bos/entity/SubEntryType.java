package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Stand-in for the host platform's SubEntryType: the row type of an entry inside an entry row.
 */
public class SubEntryType extends EntryType {

    SubEntryType(String name, String alias, ISimpleProperty primaryKey, List<? extends DynamicProperty> properties) {
        super(name, alias, primaryKey, properties);
    }
}
