/*
 * The condition of a monitoring schedule: the filter rows over the data source's fields, the
 * expression, and the values of the early-warn object's custom condition form as JSON (handed to
 * the data source plugin).
 */
package kd.bos.entity.earlywarn.warnschedule;

import java.io.Serializable;

import kd.bos.entity.filter.FilterCondition;

/**
 * 预警条件
 *
 */
public class WarnCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 过滤条件
     */
    private FilterCondition filterCondition;

    /**
     * 条件表达式
     */
    private FormulaCondition formulaCondition;

    /**
     * 自定义条件表单的参数（JSON）
     */
    private String customDataJson;

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }

    public FormulaCondition getFormulaCondition() {
        return formulaCondition;
    }

    public void setFormulaCondition(FormulaCondition formulaCondition) {
        this.formulaCondition = formulaCondition;
    }

    public String getCustomDataJson() {
        return customDataJson;
    }

    public void setCustomDataJson(String customDataJson) {
        this.customDataJson = customDataJson;
    }
}
