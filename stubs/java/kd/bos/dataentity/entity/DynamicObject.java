/*
 * Keeps one value per property of its type in a map, which is filled at construction with a
 * default per value class (0, false, zero, an empty locale value or an empty row collection, else
 * null). get resolves "ref.field" through a basedata value and "ref_id" to that value's primary
 * key before it checks the name, and set turns a plain text or a map into a locale value for
 * multi-language properties. The typed getters all go through get, so an unknown name throws
 * there; null gives 0, false or null, and texts are parsed.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stand-in for the host platform's DynamicObject: a data entity holding a value per property of its type.
 * A name the type does not have throws {@link ORMDesignException}; {@link #get(String)} also reads through
 * basedata values ("creator.name") and gives a basedata value's primary key ("creator_id").
 */
public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty property : type.getProperties()) {
            values.put(property.getName(), defaultValue(property));
        }
    }

    private Object defaultValue(IDataEntityProperty property) {
        Class<?> valueType = property.getPropertyType();
        if (property instanceof DynamicCollectionProperty) {
            return new DynamicObjectCollection(
                    ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType(), this);
        } else if (valueType == Long.class) {
            return 0L;
        } else if (valueType == Integer.class) {
            return 0;
        } else if (valueType == Boolean.class) {
            return Boolean.FALSE;
        } else if (valueType == BigDecimal.class) {
            return BigDecimal.ZERO;
        } else if (valueType == OrmLocaleValue.class) {
            return new OrmLocaleValue();
        }
        return null;
    }

    private IDataEntityProperty property(String name) {
        IDataEntityProperty property = type.getProperties().get(name);
        if (property == null) {
            throw new ORMDesignException("实体类型" + type.getName() + "中不存在名为" + name + "的属性");
        }
        return property;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0 && type.getProperties().get(name) == null
                && type.getProperties().get(name.substring(0, dot)) instanceof IComplexProperty) {
            DynamicObject ref = (DynamicObject) values.get(name.substring(0, dot));
            return ref == null ? null : ref.get(name.substring(dot + 1));
        }
        if (name.endsWith("_id") && type.getProperties().get(name) == null
                && type.getProperties().get(name.substring(0, name.length() - 3)) instanceof IComplexProperty) {
            DynamicObject ref = (DynamicObject) values.get(name.substring(0, name.length() - 3));
            return ref == null ? null : ref.getPkValue();
        }
        property(name);
        return values.get(name);
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    /** sets a value; a text given to a multi-language property becomes the text of the current language */
    public void set(String name, Object value) {
        IDataEntityProperty property = property(name);
        Object stored = value;
        if (value != null && property.getPropertyType() == OrmLocaleValue.class && !(value instanceof OrmLocaleValue)) {
            OrmLocaleValue localeValue = new OrmLocaleValue();
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    localeValue.put(String.valueOf(entry.getKey()), (String) entry.getValue());
                }
            } else {
                localeValue.setLocaleValue(value.toString());
            }
            stored = localeValue;
        }
        values.put(name, stored);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public String getString(IDataEntityProperty property) {
        return getString(property.getName());
    }

    public int getInt(String name) {
        Object value = get(name);
        if (value == null) {
            return 0;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString().trim());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public LocaleString getLocaleString(String name) {
        return (LocaleString) get(name);
    }

    /** the value of the primary key; null when the type has none */
    public Object getPkValue() {
        ISimpleProperty primaryKey = type.getPrimaryKey();
        return primaryKey == null ? null : values.get(primaryKey.getName());
    }

    public IDataEntityType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }
}
