package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

/**
 * Stand-in for the host platform's EntityTypeUtil: the filter columns of an entity for a filter grid.
 */
public class EntityTypeUtil {

    private EntityTypeUtil() {
    }

    /**
     * 过滤字段列：实体及其分录（"分录.字段"）的字段，每个一项：fieldName、caption、type（text、number、
     * date、datetime、boolean、basedata、combo）、compareTypes（可用的比较类型，ArrayList&lt;CompareTypeDto&gt;）
     */
    public static List<Map<String, Object>> createFilterColumns(GetFilterFieldsParameter parameter) {
        List<Map<String, Object>> columns = new ArrayList<>();
        addColumns(parameter, parameter.getEntityType(), "", columns);
        return columns;
    }

    private static void addColumns(GetFilterFieldsParameter parameter, IDataEntityType type, String prefix,
            List<Map<String, Object>> columns) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                addColumns(parameter, ((EntryProp) property).getDynamicCollectionItemPropertyType(),
                        prefix + property.getName() + ".", columns);
                continue;
            }
            String kind = getKind(property);
            if (kind == null || property == type.getPrimaryKey()) {
                continue;
            }
            String fieldName = prefix + property.getName();
            Map<String, Object> column = new HashMap<>(8);
            column.put("fieldName", fieldName);
            column.put("caption", property.getDisplayName() == null ? property.getName()
                    : property.getDisplayName().getLocaleValue());
            column.put("type", kind);
            column.put("compareTypes", CompareTypeEnum.getCompareTypes(kind, parameter.getCustomCompareTypes(fieldName)));
            columns.add(column);
        }
    }

    private static String getKind(IDataEntityProperty property) {
        Class<?> valueType = property.getPropertyType();
        if (property instanceof BasedataProp || property instanceof MulBasedataProp) {
            return "basedata";
        } else if (property instanceof ComboProp) {
            return "combo";
        } else if (property instanceof DateProp) {
            return "date";
        } else if (property instanceof DateTimeProp) {
            return "datetime";
        } else if (valueType == Boolean.class) {
            return "boolean";
        } else if (valueType != null && Number.class.isAssignableFrom(valueType)) {
            return "number";
        } else if (valueType == String.class || valueType == OrmLocaleValue.class) {
            return "text";
        }
        return null;
    }
}
