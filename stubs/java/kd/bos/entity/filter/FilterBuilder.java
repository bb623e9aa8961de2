package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;

/**
 * Stand-in for the host platform's FilterBuilder: turns the rows of a filter grid into one QFilter on
 * an entity. Each row becomes a condition by its compare type (CompareTypeEnum); rows are joined by
 * their logic ("0" and, "1" or, joining a row to the next one), and binds tighter than or, brackets
 * group. The QFilter chain evaluates and before or with each nested filter as one unit, so every
 * group is emitted with a plain row condition at its head.
 */
public class FilterBuilder {

    private static final String AND = "and";

    private static final String OR = "or";

    private static final String LEFT = "(";

    private static final String RIGHT = ")";

    private final MainEntityType entityType;

    private final FilterCondition filterCondition;

    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition filterCondition) {
        this.entityType = entityType;
        this.filterCondition = filterCondition;
    }

    /**
     * 按过滤行构建过滤条件，结果由 getQFilter 取得（无过滤行时为 null）
     */
    public void buildFilter() {
        qFilter = null;
        List<SimpleFilterRow> rows = filterCondition == null ? null : filterCondition.getFilterRow();
        if (rows == null || rows.isEmpty()) {
            return;
        }
        List<Object> tokens = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            SimpleFilterRow row = rows.get(i);
            addBrackets(tokens, row.getLeftBracket(), '(', LEFT);
            tokens.add(row);
            addBrackets(tokens, row.getRightBracket(), ')', RIGHT);
            if (i < rows.size() - 1) {
                tokens.add("1".equals(row.getLogic()) ? OR : AND);
            }
        }
        int[] pos = {0};
        List<List<Object>> expression = parseOr(tokens, pos);
        if (pos[0] != tokens.size()) {
            throw new IllegalArgumentException("filter brackets do not match");
        }
        qFilter = emit(expression);
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    /**
     * 按字段名取过滤字段：本实体及分录的字段（"分录.字段"亦可），基础资料的属性（"creator.name"）
     *
     * @return 过滤字段，实体无此字段时为 null
     */
    public static FilterField getFilterField(MainEntityType entityType, String fieldName) {
        if (entityType == null || fieldName == null || fieldName.trim().isEmpty()) {
            return null;
        }
        IDataEntityProperty property = entityType.findProperty(fieldName);
        if (property != null) {
            return property instanceof EntryProp ? null : new FilterField(property, fullName(entityType, property));
        }
        int dot = fieldName.indexOf('.');
        if (dot < 0) {
            return null;
        }
        IDataEntityProperty head = entityType.findProperty(fieldName.substring(0, dot));
        if (!(head instanceof BasedataProp)) {
            return null;
        }
        String rest = fieldName.substring(dot + 1);
        MainEntityType baseType = EntityMetadataCache.getDataEntityType(((BasedataProp) head).getBaseEntityId());
        IDataEntityProperty baseProperty = baseType.getProperties().get(rest);
        return baseProperty == null ? null
                : new FilterField(baseProperty, fullName(entityType, head) + "." + rest);
    }

    /** 分录字段补全为"分录.字段" */
    private static String fullName(MainEntityType entityType, IDataEntityProperty property) {
        StringBuilder name = new StringBuilder(property.getName());
        IDataEntityType parent = property.getParent();
        while (parent != null && parent != entityType) {
            name.insert(0, parent.getName() + ".");
            parent = parent.getParent();
        }
        return name.toString();
    }

    private static void addBrackets(List<Object> tokens, String brackets, char bracket, String token) {
        if (brackets == null) {
            return;
        }
        for (char c : brackets.toCharArray()) {
            if (c == bracket) {
                tokens.add(token);
            }
        }
    }

    /** 表达式 = 以或连接的项，项 = 以且连接的因子（过滤行或括号内的表达式） */
    private List<List<Object>> parseOr(List<Object> tokens, int[] pos) {
        List<List<Object>> terms = new ArrayList<>();
        List<Object> term = new ArrayList<>();
        term.add(parseFactor(tokens, pos));
        while (pos[0] < tokens.size() && (tokens.get(pos[0]) == AND || tokens.get(pos[0]) == OR)) {
            if (tokens.get(pos[0]++) == OR) {
                terms.add(term);
                term = new ArrayList<>();
            }
            term.add(parseFactor(tokens, pos));
        }
        terms.add(term);
        return terms;
    }

    private Object parseFactor(List<Object> tokens, int[] pos) {
        if (pos[0] >= tokens.size()) {
            throw new IllegalArgumentException("filter brackets do not match");
        }
        Object token = tokens.get(pos[0]++);
        if (token == LEFT) {
            List<List<Object>> group = parseOr(tokens, pos);
            if (pos[0] >= tokens.size() || tokens.get(pos[0]++) != RIGHT) {
                throw new IllegalArgumentException("filter brackets do not match");
            }
            return group;
        }
        if (token instanceof SimpleFilterRow) {
            return token;
        }
        throw new IllegalArgumentException("filter brackets do not match");
    }

    /**
     * 生成 QFilter：先展开只有一项或一个因子的括号；让一个含过滤行的项排在最前，其过滤行作链头；
     * 若各项都只含括号，则把首项的首个括号按分配律展开（a or b) and c = a and c or b and c
     */
    @SuppressWarnings("unchecked")
    private QFilter emit(List<List<Object>> expression) {
        List<List<Object>> terms = flatten(expression);
        int first = -1;
        while (first < 0) {
            for (int i = 0; i < terms.size() && first < 0; i++) {
                if (leafIndex(terms.get(i)) >= 0) {
                    first = i;
                }
            }
            if (first < 0) {
                List<Object> term = terms.remove(0);
                List<List<Object>> group = (List<List<Object>>) term.get(0);
                List<List<Object>> spread = new ArrayList<>();
                for (List<Object> part : group) {
                    List<Object> newTerm = new ArrayList<>(part);
                    newTerm.addAll(term.subList(1, term.size()));
                    spread.add(newTerm);
                }
                spread.addAll(terms);
                terms = flatten(spread);
            }
        }
        List<Object> headTerm = new ArrayList<>(terms.remove(first));
        QFilter head = toQFilter((SimpleFilterRow) headTerm.remove(leafIndex(headTerm)));
        for (Object factor : headTerm) {
            head.and(unit(factor));
        }
        for (List<Object> term : terms) {
            head.or(unit(term.get(0)));
            for (Object factor : term.subList(1, term.size())) {
                head.and(unit(factor));
            }
        }
        return head;
    }

    @SuppressWarnings("unchecked")
    private QFilter unit(Object factor) {
        return factor instanceof SimpleFilterRow ? toQFilter((SimpleFilterRow) factor)
                : emit((List<List<Object>>) factor);
    }

    private static int leafIndex(List<Object> term) {
        for (int i = 0; i < term.size(); i++) {
            if (term.get(i) instanceof SimpleFilterRow) {
                return i;
            }
        }
        return -1;
    }

    /** 去掉多余括号：单因子的项并入外层的或，单项的括号并入外层的且 */
    @SuppressWarnings("unchecked")
    private static List<List<Object>> flatten(List<List<Object>> expression) {
        List<List<Object>> terms = new ArrayList<>();
        for (List<Object> term : expression) {
            List<Object> factors = new ArrayList<>();
            for (Object factor : term) {
                List<List<Object>> group = factor instanceof List ? flatten((List<List<Object>>) factor) : null;
                if (group != null && group.size() == 1) {
                    factors.addAll(group.get(0));
                } else if (group != null) {
                    factors.add(group);
                } else {
                    factors.add(factor);
                }
            }
            if (factors.size() == 1 && factors.get(0) instanceof List) {
                terms.addAll(flatten((List<List<Object>>) factors.get(0)));
            } else {
                terms.add(factors);
            }
        }
        return terms;
    }

    /** 一行过滤条件：每次生成新的 QFilter，同一行可在展开后多处使用 */
    private QFilter toQFilter(SimpleFilterRow row) {
        FilterField field = getFilterField(entityType, row.getFieldName());
        if (field == null) {
            throw new IllegalArgumentException("unknown filter field " + row.getFieldName());
        }
        CompareTypeEnum compareType = CompareTypeEnum.getById(row.getCompareType());
        if (compareType == null) {
            throw new IllegalArgumentException("unknown compare type " + row.getCompareType());
        }
        String name = field.getFullName();
        String operator = compareType.getOperator();
        if (compareType == CompareTypeEnum.ISNULL || compareType == CompareTypeEnum.ISNOTNULL) {
            return new QFilter(name, operator, null);
        }
        List<Object> values = new ArrayList<>();
        if (row.getValue() != null) {
            for (FilterValue filterValue : row.getValue()) {
                Object value = filterValue == null ? null : filterValue.getValue();
                if (value != null && !"".equals(value)) {
                    values.add(value);
                }
            }
        }
        if (values.isEmpty()) {
            throw new IllegalArgumentException("no value for filter field " + row.getFieldName());
        }
        switch (compareType) {
            case IN:
            case NOTIN:
                List<Object> converted = new ArrayList<>(values.size());
                for (Object value : values) {
                    converted.add(convert(value, field.getProperty()));
                }
                return new QFilter(name, operator, converted);
            case CONTAINS:
                return new QFilter(name, operator, "%" + values.get(0) + "%");
            case STARTSWITH:
                return new QFilter(name, operator, values.get(0) + "%");
            case ENDSWITH:
                return new QFilter(name, operator, "%" + values.get(0));
            case NDAYSBEFORE:
                // N天前：早于今天往前第 N-1 天的零点，即不晚于 N 天前那一天
                Calendar day = Calendar.getInstance();
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);
                day.add(Calendar.DAY_OF_MONTH, 1 - Integer.parseInt(values.get(0).toString().trim()));
                return new QFilter(name, operator, day.getTime());
            default:
                return new QFilter(name, operator, convert(values.get(0), field.getProperty()));
        }
    }

    /** 日期字段的值转为 Date；其余的值原样比较（数值、文本、是否、基础资料id 由 QFilter 比较） */
    private static Object convert(Object value, IDataEntityProperty property) {
        if (!(property instanceof DateTimeProp) || value instanceof Date) {
            return value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return KDDateUtils.parseDate(value.toString());
    }
}
