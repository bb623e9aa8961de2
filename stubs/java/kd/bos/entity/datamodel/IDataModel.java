package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Stand-in for the host platform's IDataModel: the data of an open page, a DynamicObject of the page's
 * fields and entries, with change tracking.
 */
public interface IDataModel {

    /** the page's data */
    DynamicObject getDataEntity();

    Object getValue(String key);

    /** sets a field; a basedata field takes the row or its primary key */
    void setValue(String key, Object value);

    /** sets a field of an entry row */
    void setValue(String key, Object value, int row);

    /** from here on until {@link #endInit()}, values set fill the fields without firing their change events */
    void beginInit();

    void endInit();

    void setDataChanged(boolean dataChanged);

    boolean getDataChanged();

    /** the names of the fields changed since the data was last marked unchanged */
    Object getChangeDesc();

    /** adds a row to an entry and returns its index */
    int createNewEntryRow(String entryKey);

    void batchCreateNewEntryRow(String entryKey, int count);

    DynamicObjectCollection getEntryEntity(String entryKey);

    /** removes all rows of an entry */
    void deleteEntryData(String entryKey);
}
