package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform's IDataModel: the data of an open page, a DynamicObject of the page's
 * entity.
 */
public interface IDataModel {

    /** the page's data */
    DynamicObject getDataEntity();
}
