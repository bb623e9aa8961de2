package kd.bos.entity.filter;

/**
 * Stand-in for the host platform's CompareTypeDto: a compare type as a filter column lists it for
 * the filter grid (id, caption in the current language, operator, input).
 */
public class CompareTypeDto {

    private final String id;

    private final String name;

    private final String operator;

    private final boolean needInput;

    private final CompareInputType inputType;

    CompareTypeDto(String id, String name, String operator, boolean needInput, CompareInputType inputType) {
        this.id = id;
        this.name = name;
        this.operator = operator;
        this.needInput = needInput;
        this.inputType = inputType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOperator() {
        return operator;
    }

    public boolean isNeedInput() {
        return needInput;
    }

    public CompareInputType getInputType() {
        return inputType;
    }
}
