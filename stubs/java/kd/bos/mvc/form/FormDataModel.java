/*
 * Holds a page's field and entry values in one in-memory DynamicObject. setValue converts a value
 * to its field's type and records the field's display name when the value changes. Outside opening
 * and outside beginInit/endInit, it calls the plugin's propertyChanged directly.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in for the host platform's data model of a page: a DynamicObject of the page definition's fields and
 * entries. A value is held in its field's type (a basedata row for its primary key, a text for a combo's
 * value, a date for a date text, "" for an empty text field); one that changes (a basedata row: its primary
 * key) marks the data changed and, once the page is open and not between beginInit and endInit, reaches the
 * plugin's propertyChanged.
 */
public class FormDataModel implements IDataModel {

    private final MainEntityType type;

    private final FormView view;

    private final DynamicObject data;

    private final Set<String> changed = new LinkedHashSet<>();

    private boolean initializing;

    FormDataModel(MainEntityType type, FormView view) {
        this.type = type;
        this.view = view;
        this.data = emptyTexts(new DynamicObject(type));
    }

    /** a text field holds "" when empty */
    private static DynamicObject emptyTexts(DynamicObject row) {
        for (IDataEntityProperty property : row.getDynamicObjectType().getProperties()) {
            if (property instanceof TextProp) {
                row.set(property.getName(), "");
            }
        }
        return row;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, data);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        IDataEntityProperty property = type.findProperty(key);
        setValue(key, value, getEntryEntity(entryOf(property.getParent())).get(row));
    }

    private void setValue(String key, Object value, DynamicObject row) {
        IDataEntityProperty property = row.getDynamicObjectType().getProperty(key);
        Object newValue = value;
        Class<?> valueType = ((DynamicProperty) property).getPropertyType();
        if (property instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            newValue = "".equals(value) ? null
                    : BusinessDataServiceHelper.loadSingle(value, ((BasedataProp) property).getBaseEntityId());
        } else if (valueType == String.class && (value != null || property instanceof TextProp)) {
            newValue = value == null ? "" : value.toString();
        } else if (valueType == Date.class && value instanceof String) {
            newValue = ((String) value).trim().isEmpty() ? null : KDDateUtils.parseDate((String) value);
        }
        Object oldValue = row.get(key);
        row.set(key, newValue);
        newValue = row.get(key);
        if (Objects.equals(oldValue, newValue) || oldValue instanceof DynamicObject && newValue instanceof DynamicObject
                && Objects.equals(((DynamicObject) oldValue).getPkValue(), ((DynamicObject) newValue).getPkValue())) {
            return;
        }
        changed.add(property.getDisplayName() == null ? key : property.getDisplayName().toString());
        if (view.isOpening() || initializing) {
            return;
        }
        view.getPlugin().propertyChanged(new PropertyChangedArgs(property,
                new ChangeData[] { new ChangeData(row, oldValue, newValue) }));
    }

    private String entryOf(IDataEntityType entryType) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp
                    && ((EntryProp) property).getDynamicCollectionItemPropertyType() == entryType) {
                return property.getName();
            }
        }
        throw new IllegalArgumentException(entryType.getName() + " is no entry of " + type.getName());
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        if (!dataChanged) {
            changed.clear();
        } else if (changed.isEmpty()) {
            changed.add(type.getName());
        }
    }

    @Override
    public boolean getDataChanged() {
        return !changed.isEmpty();
    }

    @Override
    public Object getChangeDesc() {
        return new ArrayList<>(changed);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        // No afterAddRow event reaches the plugin here, unlike the host platform's model, which
        // notifies plugins when it adds an entry row.
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        emptyTexts(rows.addNew());
        return rows.size() - 1;
    }

    @Override
    public void batchCreateNewEntryRow(String entryKey, int count) {
        for (int i = 0; i < count; i++) {
            createNewEntryRow(entryKey);
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }
}
