/*
 * The expression part of a schedule's condition: the expression over field names that a row must
 * meet, its translation into display names and a description. Stored within the WarnCondition.
 */
package kd.bos.entity.earlywarn.warnschedule;

import java.io.Serializable;

/**
 * 预警条件表达式
 *
 */
public class FormulaCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 表达式（字段标识）
     */
    private String expression;

    /**
     * 表达式（字段名称）
     */
    private String translation;

    /**
     * 描述
     */
    private String description;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
