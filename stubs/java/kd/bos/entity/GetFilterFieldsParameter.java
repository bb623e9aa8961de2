package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.CompareType;

/**
 * Stand-in for the host platform's GetFilterFieldsParameter: what EntityTypeUtil.createFilterColumns
 * lists, i.e. the fields of an entity plus the custom compare types given to some of them.
 */
public class GetFilterFieldsParameter {

    private final MainEntityType entityType;

    private final Map<String, List<CompareType>> customCompareTypes = new HashMap<>();

    public GetFilterFieldsParameter(MainEntityType entityType) {
        this.entityType = entityType;
    }

    /**
     * 给字段添加自定义比较类型
     */
    public void addCustomCompareTypes(String fieldName, List<CompareType> compareTypes) {
        customCompareTypes.computeIfAbsent(fieldName, k -> new ArrayList<>()).addAll(compareTypes);
    }

    MainEntityType getEntityType() {
        return entityType;
    }

    List<CompareType> getCustomCompareTypes(String fieldName) {
        return customCompareTypes.get(fieldName);
    }
}
