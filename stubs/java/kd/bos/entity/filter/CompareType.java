package kd.bos.entity.filter;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the host platform's CompareType: a compare type offered for a filter field, by id and
 * caption; an own (custom) one carries the kind of value it asks for.
 */
public class CompareType {

    private final String id;

    private final LocaleString name;

    private final String operator;

    private final boolean needInput;

    private final CompareInputType inputType;

    private CompareType(String id, LocaleString name, String operator, boolean needInput,
            CompareInputType inputType) {
        this.id = id;
        this.name = name;
        this.operator = operator;
        this.needInput = needInput;
        this.inputType = inputType;
    }

    /**
     * 创建比较类型
     *
     * @param id        标识
     * @param name      名称
     * @param operator  运算符（自定义比较类型为空）
     * @param needInput 是否需要录入值
     * @param inputType 录入值的类型
     */
    public static CompareType createContant(String id, LocaleString name, String operator, boolean needInput,
            CompareInputType inputType) {
        return new CompareType(id, name, operator, needInput, inputType);
    }

    CompareTypeDto toDto() {
        return new CompareTypeDto(id, name == null ? "" : name.getLocaleValue(), operator, needInput, inputType);
    }
}
