package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityType;

/**
 * Stand-in for the host platform's SubEntryProp: the rows of a sub-entry inside an entry row.
 */
public class SubEntryProp extends EntryProp {

    public SubEntryProp(String name, String alias, LocaleString displayName, EntityType itemType) {
        super(name, alias, displayName, itemType);
    }
}
