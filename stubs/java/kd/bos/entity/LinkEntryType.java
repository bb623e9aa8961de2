package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Stand-in for the host platform's LinkEntryType: the row type of a link (source bill) entry.
 */
public class LinkEntryType extends EntryType {

    LinkEntryType(String name, String alias, ISimpleProperty primaryKey, List<? extends DynamicProperty> properties) {
        super(name, alias, primaryKey, properties);
    }
}
