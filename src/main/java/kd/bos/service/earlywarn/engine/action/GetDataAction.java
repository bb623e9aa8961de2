/*
 * Runs after DataSourceAction and reads the plugin or entity type it put in the context. The
 * formula variables are extracted once and serve three purposes: choosing the entry for by-entry
 * warnings, choosing the entry the formula loops over, and evaluation. On the entity path a flat
 * query gives the hit primary keys, one row per entry row when warning by entry, and the full
 * objects are then loaded for those keys. The formula then narrows the objects and the flat rows
 * together, so the plain rows only refer to objects that are kept. Both results go into the
 * context, and the count of objects is logged.
 */
package kd.bos.service.earlywarn.engine.action;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnDataSource;
import kd.bos.entity.earlywarn.warnschedule.FormulaCondition;
import kd.bos.entity.earlywarn.warnschedule.WarnCondition;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.formula.FormulaEngine;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 取数：找出数据源中满足监控方案条件的数据
 *
 * For an entity data source the rows are read from the entity: the filter rows of the condition
 * become a QFilter through FilterBuilder (the schedule's own compares "N天后", "后N天" and "后第N天"
 * are first rewritten as date ranges from today), then the formula expression is evaluated on each
 * row. A schedule that warns by entry also keeps the hit entry rows as plain data: one flat row
 * per entry row, holding "id" and "&lt;entry&gt;.id". A data source plugin is handed the data of
 * the condition's custom form and returns the rows itself.
 */
public class GetDataAction implements IEarlyWarnAction {

    /**
     * Resource project for messages and log keys.
     */
    private static final String BOS_EARLYWARN = "bos-earlywarn";

    /** N天后：日期在今天+N天及之后 */
    private static final String AFTER_N_DAYS = "earlywarn_afterNDays";
    /** 后N天：日期在明天至今天+N天之间 */
    private static final String N_DAYS_AFTER = "earlywarn_nDaysAfter";
    /** 后第N天：日期为今天+N天当天 */
    private static final String AT_N_DAYS_AFTER = "earlywarn_atNDaysAfter";

    /** 分录行主键 */
    private static final String ENTRY_PK = "id";

    /**
     * Tag under which this action's detail log entries are stored.
     */
    private String getActionTag() {
        return EngineLog.toMultiLangJson("GetDataAction_0", BOS_EARLYWARN);
    }

    @Override
    public void execute(EarlyWarnContext context, EngineLog log) {
        log.logBatch(getActionTag(), EngineLog.toMultiLangJson("GetDataAction_1", BOS_EARLYWARN));
        WarnSchedule schedule = context.getWarnSchedule();
        WarnCondition condition = schedule.getWarnCondition();
        FormulaCondition formulaCondition = condition == null ? null : condition.getFormulaCondition();
        String expression = formulaCondition == null ? null : formulaCondition.getExpression();
        // A blank or missing expression gives an empty variable list, so no entry is found from
        // the formula and the formula step is skipped.
        String[] variables = StringUtils.isBlank(expression) ? new String[0] : FormulaEngine.extractVariables(expression);

        IEarlyWarnDataSource dataSource = context.getDataSourcePlugin();
        DynamicObjectCollection dataList;
        DynamicObjectCollection plainRows;
        String byEntryKey = null;
        // On the plugin path there are no plain rows. The custom form data is parsed from JSON,
        // and a missing string yields an empty map. A null result from the plugin becomes an empty
        // collection.
        if (dataSource != null) {
            String customDataJson = condition == null ? null : condition.getCustomDataJson();
            Map<String, Object> customData = StringUtils.isBlank(customDataJson) ? new HashMap<>()
                    : SerializationUtils.fromJsonString(customDataJson, Map.class);
            dataList = dataSource.getData(context, customData);
            dataList = dataList == null ? new DynamicObjectCollection() : dataList;
            plainRows = new DynamicObjectCollection();
        } else {
            // The entity type was set by DataSourceAction when there is no plugin.
            MainEntityType entityType = context.getDataEntityType();
            FilterCondition filterCondition = condition == null ? null : condition.getFilterCondition();
            QFilter filter = buildFilter(entityType, filterCondition);
            // With no filter rows the query runs with no filters.
            QFilter[] filters = filter == null ? new QFilter[0] : new QFilter[]{filter};
            String pkName = entityType.getPrimaryKey().getName();
            // The by-entry key is null when the schedule does not warn by entry or the entity has
            // no entry.
            byEntryKey = schedule.isByEntry() ? getByEntryKey(entityType, filterCondition, variables) : null;

            // 命中的数据主键（按分录预警时每个命中的分录行一行）
            plainRows = QueryServiceHelper.query(entityType.getName(),
                    byEntryKey == null ? pkName : pkName + ", " + byEntryKey + "." + ENTRY_PK, filters);
            // A LinkedHashSet removes duplicates in query order; a bill with three hit entry rows
            // gives three plain rows but one key.
            Set<Object> pkValues = new LinkedHashSet<>();
            for (DynamicObject plainRow : plainRows) {
                pkValues.add(plainRow.get(pkName));
            }
            dataList = new DynamicObjectCollection();
            // Loading is skipped when nothing matched, leaving the list empty.
            if (!pkValues.isEmpty()) {
                DynamicObject[] rows = BusinessDataServiceHelper.load(entityType.getName(), pkName,
                        new QFilter[]{new QFilter(pkName, "in", new ArrayList<>(pkValues))}, null);
                Collections.addAll(dataList, rows);
            }
        }

        // The data type of the first row is used for every row, and the formula runs only when
        // there is both an expression and data.
        if (StringUtils.isNotBlank(expression) && !dataList.isEmpty()) {
            IDataEntityType dataType = dataList.get(0).getDataEntityType();
            // This is the entry the formula iterates, which is the first "entry.field" variable;
            // null means one evaluation per row.
            String formulaEntryKey = getEntryKey(dataType, variables);
            Set<Object> hitEntryIds = new HashSet<>();
            DynamicObjectCollection hitRows = new DynamicObjectCollection();
            for (DynamicObject row : dataList) {
                if (matchFormula(expression, variables, row, formulaEntryKey, hitEntryIds)) {
                    hitRows.add(row);
                }
            }
            dataList = hitRows;
            // Hit entry ids narrow the plain rows only when the formula looped over the same entry
            // used for by-entry rows; otherwise plain rows are kept by header key alone. On the
            // plugin path plainRows is empty, so this stays empty.
            plainRows = filterPlainRows(plainRows, dataType.getPrimaryKey().getName(), dataList, byEntryKey,
                    byEntryKey != null && byEntryKey.equals(formulaEntryKey) ? hitEntryIds : null);
        }
        context.setWarnDataList(dataList);
        context.setPlainWarnData(plainRows);
        // The logged count is the number of objects, not the number of plain rows.
        log.logBatch(getActionTag(), EngineLog.toMultiLangWithArgsJson("GetDataAction_2", BOS_EARLYWARN,
                Collections.singletonList(String.valueOf(dataList.size()))));
    }

    /**
     * 过滤条件：自定义的N天比较转为日期范围后，由FilterBuilder生成QFilter
     *
     * @return 没有过滤行时为null
     */
    private static QFilter buildFilter(MainEntityType entityType, FilterCondition filterCondition) {
        // Null means no filter at all.
        if (filterCondition == null || filterCondition.getFilterRow() == null || filterCondition.getFilterRow().isEmpty()) {
            return null;
        }
        // Today is cut to midnight so every range covers whole days.
        Date today = getStartOfDay(KDDateUtils.now());
        List<SimpleFilterRow> rows = new ArrayList<>(filterCondition.getFilterRow().size());
        for (SimpleFilterRow row : filterCondition.getFilterRow()) {
            String compareType = row.getCompareType();
            // Standard compare types pass through unchanged.
            if (!AFTER_N_DAYS.equals(compareType) && !N_DAYS_AFTER.equals(compareType) && !AT_N_DAYS_AFTER.equals(compareType)) {
                rows.add(row);
                continue;
            }
            int days = getDays(row);
            // "N天后" becomes a single row, field >= today+N, keeping the row's brackets and logic;
            // with N=3 on day D the row reads field >= D+3 at 00:00.
            if (AFTER_N_DAYS.equals(compareType)) {
                rows.add(copyRow(row, CompareTypeEnum.GREATEROREQUAL, addDays(today, days),
                        nullToEmpty(row.getLeftBracket()), nullToEmpty(row.getRightBracket()), row.getLogic()));
                continue;
            }
            // The other two types become a half-open range. "后N天" runs from tomorrow and "后第N天"
            // from today+N, and both end before today+N+1. With N=3 that gives [D+1, D+4) and
            // [D+3, D+4). The added brackets keep the two rows together, and the original logic
            // moves to the second row so the link to the next row stays as configured.
            Date start = N_DAYS_AFTER.equals(compareType) ? addDays(today, 1) : addDays(today, days);
            rows.add(copyRow(row, CompareTypeEnum.GREATEROREQUAL, start,
                    nullToEmpty(row.getLeftBracket()) + "(", "", "0"));
            rows.add(copyRow(row, CompareTypeEnum.LESS, addDays(today, days + 1),
                    "", ")" + nullToEmpty(row.getRightBracket()), row.getLogic()));
        }
        // Only the rewritten rows are carried into the new condition handed to FilterBuilder.
        FilterCondition prepared = new FilterCondition();
        prepared.setFilterRow(rows);
        FilterBuilder builder = new FilterBuilder(entityType, prepared);
        builder.buildFilter();
        return builder.getQFilter();
    }

    /**
     * The first value is read. A missing value becomes the text "null", fails parsing, and raises
     * a business error that names the field and the value. Surrounding spaces are trimmed first.
     */
    private static int getDays(SimpleFilterRow row) {
        List<FilterValue> values = row.getValue();
        Object value = values == null || values.isEmpty() ? null : values.get(0).getValue();
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            throw new KDBizException(String.format(ResManager.loadKDString("字段%1$s的N天比较值“%2$s”不是整数。",
                    "GetDataAction_3", BOS_EARLYWARN), row.getFieldName(), value));
        }
    }

    /**
     * Only the field name is taken from the source row; the compare type, the single date value,
     * the brackets and the logic all come from the arguments.
     */
    private static SimpleFilterRow copyRow(SimpleFilterRow source, CompareTypeEnum compareType, Date value,
            String leftBracket, String rightBracket, String logic) {
        SimpleFilterRow row = new SimpleFilterRow();
        row.setFieldName(source.getFieldName());
        row.setCompareType(compareType.getId());
        List<FilterValue> values = new ArrayList<>(1);
        values.add(new FilterValue(value));
        row.setValue(values);
        row.setLeftBracket(leftBracket);
        row.setRightBracket(rightBracket);
        row.setLogic(logic);
        return row;
    }

    private static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * Midnight is taken in the default time zone of the Calendar.
     */
    private static Date getStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Calendar rolls over months and years, so Jan 30 plus 3 days gives Feb 2.
     */
    private static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * 按分录预警的分录：条件（过滤行、表达式）中用到的第一个分录，没有时取实体的第一个分录
     *
     * @return 实体没有分录时为null
     */
    private String getByEntryKey(MainEntityType entityType, FilterCondition filterCondition, String[] variables) {
        // Filter row fields come before formula variables, so the filter rows decide first.
        List<String> fieldNames = new ArrayList<>();
        if (filterCondition != null && filterCondition.getFilterRow() != null) {
            for (SimpleFilterRow row : filterCondition.getFilterRow()) {
                fieldNames.add(row.getFieldName());
            }
        }
        Collections.addAll(fieldNames, variables);
        for (String fieldName : fieldNames) {
            if (StringUtils.isBlank(fieldName)) {
                continue;
            }
            // This covers the "entry.field" form.
            String entryKey = getEntryKey(entityType, new String[]{fieldName});
            if (entryKey != null) {
                return entryKey;
            }
            // A bare field name whose property lives under a top-level entry selects that entry.
            IDataEntityProperty property = entityType.findProperty(fieldName);
            if (property != null && property.getParent() != entityType && isEntry(entityType, property.getParent().getName())) {
                return property.getParent().getName();
            }
        }
        // As a fallback, the first non-subentry entry in property order is used.
        for (IDataEntityProperty property : entityType.getProperties()) {
            if (property instanceof EntryProp && !(property instanceof SubEntryProp)) {
                return property.getName();
            }
        }
        return null;
    }

    /**
     * 字段名中以"分录.字段"形式用到的第一个分录
     */
    private static String getEntryKey(IDataEntityType entityType, String[] fieldNames) {
        // Only the text before the first dot is tested, and a leading dot is ignored. For example,
        // "entryentity.qty" gives "entryentity" if that name is a top-level entry and not a
        // subentry.
        for (String fieldName : fieldNames) {
            int dot = fieldName.indexOf('.');
            if (dot > 0 && isEntry(entityType, fieldName.substring(0, dot))) {
                return fieldName.substring(0, dot);
            }
        }
        return null;
    }

    private static boolean isEntry(IDataEntityType entityType, String name) {
        IDataEntityProperty property = entityType.getProperties().get(name);
        return property instanceof EntryProp && !(property instanceof SubEntryProp);
    }

    /**
     * 对一行数据计算表达式。表达式用到分录字段时按分录行逐行计算，任一分录行满足即命中，满足的分录行ID
     * 收集到hitEntryIds。
     */
    private boolean matchFormula(String expression, String[] variables, DynamicObject row, String entryKey,
            Set<Object> hitEntryIds) {
        // Without an entry key the expression is evaluated once on the whole row.
        if (entryKey == null) {
            return evaluate(expression, variables, row, null, null);
        }
        boolean matched = false;
        // Every entry row is evaluated without stopping at the first hit, so all hit ids are
        // collected; a row with no entry rows does not match.
        for (DynamicObject entryRow : row.getDynamicObjectCollection(entryKey)) {
            if (evaluate(expression, variables, row, entryKey, entryRow)) {
                hitEntryIds.add(entryRow.getPkValue());
                matched = true;
            }
        }
        return matched;
    }

    private boolean evaluate(String expression, String[] variables, DynamicObject row, String entryKey,
            DynamicObject entryRow) {
        // Every variable gets a key, even when its value is null.
        Map<String, Object> values = new HashMap<>(variables.length);
        for (String variable : variables) {
            values.put(variable, getVariableValue(variable, row, entryKey, entryRow));
        }
        Object result = FormulaEngine.execExcelFormula(expression, values);
        // Only a result whose text is "true" in any case matches; null, 1 or any other text does
        // not.
        return Boolean.parseBoolean(String.valueOf(result));
    }

    /**
     * 变量取值：按"."逐级取属性（基础资料取其属性，"分录.字段"取当前分录行）；基础资料取主键，多语言文本取当前语言
     */
    private static Object getVariableValue(String variable, DynamicObject row, String entryKey, DynamicObject entryRow) {
        // For "entryentity.material.number" with a current entry row, the walk starts at that
        // entry row from index 1, so it reads material and then number.
        String[] names = variable.split("\\.");
        Object current = row;
        int start = 0;
        if (entryRow != null && names.length > 1 && names[0].equals(entryKey)) {
            current = entryRow;
            start = 1;
        }
        for (int i = start; i < names.length; i++) {
            // A path that passes through a non-object or an unknown property yields null instead
            // of an error.
            if (!(current instanceof DynamicObject)) {
                return null;
            }
            DynamicObject data = (DynamicObject) current;
            if (data.getDataEntityType().getProperties().get(names[i]) == null) {
                return null;
            }
            current = data.get(names[i]);
        }
        // A final object becomes its key and multi-language text becomes current-language text; a
        // collection yields null.
        if (current instanceof DynamicObject) {
            return ((DynamicObject) current).getPkValue();
        }
        if (current instanceof LocaleString) {
            return ((LocaleString) current).getLocaleValue();
        }
        return current instanceof DynamicObjectCollection ? null : current;
    }

    /**
     * 明细数据只保留表达式命中的数据行，以及（按分录计算表达式时）命中的分录行
     */
    private DynamicObjectCollection filterPlainRows(DynamicObjectCollection plainRows, String pkName,
            DynamicObjectCollection dataList, String byEntryKey, Set<Object> hitEntryIds) {
        // These are the keys of the rows the formula kept.
        Set<Object> pkValues = new HashSet<>();
        for (DynamicObject data : dataList) {
            pkValues.add(data.getPkValue());
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject plainRow : plainRows) {
            if (!pkValues.contains(plainRow.get(pkName))) {
                continue;
            }
            // The key "entry.id" matches the column selected by the flat query, so each plain row
            // is checked against the hit entry ids.
            if (hitEntryIds != null && !hitEntryIds.contains(plainRow.get(byEntryKey + "." + ENTRY_PK))) {
                continue;
            }
            result.add(plainRow);
        }
        return result;
    }
}
