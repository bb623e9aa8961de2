package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * Stand-in for the host platform's IDataEntityType: a named type with its properties and primary key.
 */
public interface IDataEntityType {

    String getName();

    /** the owning type of an entry type; null for a main type */
    IDataEntityType getParent();

    DataEntityPropertyCollection getProperties();

    /** the primary key property; null for types without one */
    ISimpleProperty getPrimaryKey();
}
