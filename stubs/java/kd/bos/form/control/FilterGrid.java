package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;

/**
 * Stand-in for the host platform's FilterGrid: the filter rows a user enters on the columns of an entity
 * (with extra compare types per field). The rows shown and entered are its state: a caller enters rows as the
 * user with {@link #SetValue(FilterCondition)}.
 */
public class FilterGrid extends Control {

    private final Map<String, List<CompareType>> customCompareTypes = new HashMap<>();

    private String entityNumber;

    private List<Map<String, Object>> filterColumns = new ArrayList<>();

    private final FilterGridState filterGridState = new FilterGridState();

    public void addCustomCompareTypes(String fieldName, List<CompareType> compareTypes) {
        customCompareTypes.put(fieldName, compareTypes);
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /** the columns offered, each with its compare types */
    public List<Map<String, Object>> getFilterColumns() {
        return filterColumns;
    }

    public void setFilterColumns(List<Map<String, Object>> filterColumns) {
        this.filterColumns = filterColumns;
    }

    public void SetValue(FilterCondition filterCondition) {
        filterGridState.filterCondition = filterCondition;
    }

    /** shows these filter rows */
    @SuppressWarnings("unchecked")
    public void SetValue(List<?> filterRows) {
        FilterCondition condition = new FilterCondition();
        condition.setFilterRow(new ArrayList<>((List<SimpleFilterRow>) filterRows));
        filterGridState.filterCondition = condition;
    }

    /** the stand-in host has no client to send the grid to */
    public void bindData(Object data) {
    }

    public FilterGridState getFilterGridState() {
        return filterGridState;
    }

    /**
     * Stand-in for the state of a filter grid: the rows entered.
     */
    public static class FilterGridState {

        private FilterCondition filterCondition = new FilterCondition();

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }
}
