package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

/**
 * Stand-in for the host platform's MainEntityType: the type of a business entity (bill or basedata) with its
 * app and display name.
 */
public class MainEntityType extends EntityType {

    private final String appId;
    private final LocaleString displayName;

    MainEntityType(String name, String alias, ISimpleProperty primaryKey, List<? extends DynamicProperty> properties,
            String appId, LocaleString displayName) {
        super(name, alias, primaryKey, properties);
        this.appId = appId;
        this.displayName = displayName;
    }

    /** the fields by name, those of entries and sub-entries included (primary keys and entries left out) */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        addFields(this, fields);
        return fields;
    }

    private static void addFields(EntityType type, Map<String, IDataEntityProperty> fields) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                addFields(((EntryProp) property).getDynamicCollectionItemPropertyType(), fields);
            } else if (property != type.getPrimaryKey()) {
                fields.putIfAbsent(property.getName(), property);
            }
        }
    }

    public String getAppId() {
        return appId;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }
}
