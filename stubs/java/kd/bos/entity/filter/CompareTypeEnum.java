package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the host platform's CompareTypeEnum: the standard compare types of the filter grid,
 * each with its id (as a filter row stores it), caption, the field kinds it fits (as
 * EntityTypeUtil.createFilterColumns names them) and the QFilter compare it becomes. The ids are
 * listed for the team in COMPARE_IDS.md.
 */
public enum CompareTypeEnum {

    EQUALS("equals", "等于", "=", "text,number,date,datetime,boolean,basedata,combo"),
    NOTEQUALS("notequals", "不等于", "!=", "text,number,date,datetime,boolean,basedata,combo"),
    GREATER("greater", "大于", ">", "number,date,datetime"),
    GREATEROREQUAL("greaterorequal", "大于或等于", ">=", "number,date,datetime"),
    LESS("less", "小于", "<", "number,date,datetime"),
    LESSOREQUAL("lessorequal", "小于或等于", "<=", "number,date,datetime"),
    CONTAINS("contains", "包含", "like", "text"),
    STARTSWITH("startswith", "以...开始", "like", "text"),
    ENDSWITH("endswith", "以...结束", "like", "text"),
    IN("in", "在...之中", "in", "text,number,basedata,combo"),
    NOTIN("notin", "不在...之中", "not in", "text,number,basedata,combo"),
    ISNULL("isnull", "为空", "is null", "text,number,date,datetime,basedata,combo"),
    ISNOTNULL("isnotnull", "不为空", "is not null", "text,number,date,datetime,basedata,combo"),
    NDAYSBEFORE("ndaysbefore", "N天前", "<", "date,datetime");

    private final String id;

    private final String name;

    private final String operator;

    private final List<String> kinds;

    CompareTypeEnum(String id, String name, String operator, String kinds) {
        this.id = id;
        this.name = name;
        this.operator = operator;
        this.kinds = Arrays.asList(kinds.split(","));
    }

    public String getId() {
        return id;
    }

    String getOperator() {
        return operator;
    }

    /**
     * 字段可用的比较类型：适用于该类字段的标准比较类型，加上给该字段自定义的比较类型
     *
     * @param kind        字段类别（text、number、date、datetime、boolean、basedata、combo）
     * @param customTypes 自定义比较类型，可为空
     * @return 比较类型
     */
    public static List<CompareTypeDto> getCompareTypes(String kind, List<CompareType> customTypes) {
        List<CompareTypeDto> compareTypes = new ArrayList<>();
        for (CompareTypeEnum type : values()) {
            if (type.kinds.contains(kind)) {
                compareTypes.add(type.toDto());
            }
        }
        if (customTypes != null) {
            for (CompareType customType : customTypes) {
                compareTypes.add(customType.toDto());
            }
        }
        return compareTypes;
    }

    private CompareTypeDto toDto() {
        boolean needInput = this != ISNULL && this != ISNOTNULL;
        return new CompareTypeDto(id, name, operator, needInput,
                this == NDAYSBEFORE ? CompareInputType.INTEGER : null);
    }

    static CompareTypeEnum getById(String id) {
        for (CompareTypeEnum type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
