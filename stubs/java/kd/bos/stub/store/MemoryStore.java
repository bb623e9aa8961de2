/*
 * Keeps every table as a list of column-to-value maps in one static map per JVM, with no
 * transactions beyond snapshot and restore. Writers save, saveRow and the delete methods change
 * those lists. Readers load and query filter rows through QFilter.test, using values that collect
 * resolves along dotted paths, including through basedata, multi-basedata and entry rows. Entry
 * rows stay linked to their parent by FID and ordered by FSEQ. All public methods except compare
 * lock on the class.
 */
package kd.bos.stub.store;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * Stand-in for the host platform's database: one in-memory store per JVM holding rows (column -> value) per
 * table. An entity row keeps its simple values under their columns, the id of a basedata value, the list of ids
 * of a multi-basedata value; entry rows live in the entry's table with pk FENTRYID, parent link FID and FSEQ.
 * Entity types and ORM bean types that name the same table share its rows.
 */
public final class MemoryStore {

    private static final String PARENT = "FID";
    private static final String SEQ = "FSEQ";
    private static final Pattern AS = Pattern.compile("(?i)^(\\S+)\\s+as\\s+(\\S+)$");
    private static final Map<String, List<Map<String, Object>>> TABLES = new HashMap<>();

    private MemoryStore() {
    }

    /** removes every row (for tests) */
    public static synchronized void clear() {
        TABLES.clear();
    }

    /** a copy of every table's row list, for a transaction to go back to (rows are replaced, never changed) */
    public static synchronized Map<String, List<Map<String, Object>>> snapshot() {
        Map<String, List<Map<String, Object>>> copy = new HashMap<>();
        TABLES.forEach((table, rows) -> copy.put(table, new ArrayList<>(rows)));
        return copy;
    }

    /** puts back the rows of a snapshot */
    public static synchronized void restore(Map<String, List<Map<String, Object>>> snapshot) {
        TABLES.clear();
        TABLES.putAll(snapshot);
    }

    private static List<Map<String, Object>> rows(String table) {
        return TABLES.computeIfAbsent(table.toUpperCase(Locale.ROOT), t -> new ArrayList<>());
    }

    // ---------------------------------------------------------------- writing

    /** inserts or replaces (by pk) the object and its entry rows; empty pks get new ids */
    public static synchronized void save(EntityType type, DynamicObject obj) {
        save(type, obj, null, 0);
    }

    private static void save(EntityType type, DynamicObject obj, Object parentPk, int seq) {
        ISimpleProperty primaryKey = type.getPrimaryKey();
        Object pk = obj.get(primaryKey.getName());
        if (isEmpty(pk)) {
            pk = primaryKey.getPropertyType() == String.class ? DBServiceHelper.genStringId()
                    : (Object) DBServiceHelper.genGlobalLongId();
            obj.set(primaryKey.getName(), pk);
        }
        Map<String, Object> row = new HashMap<>();
        if (parentPk != null) {
            obj.set("seq", seq);
            row.put(PARENT, parentPk);
        }
        for (IDataEntityProperty property : type.getProperties()) {
            Object value = obj.get(property);
            if (property instanceof MulBasedataProp) {
                List<Object> ids = new ArrayList<>();
                for (DynamicObject item : (DynamicObjectCollection) value) {
                    Object ref = item.get("fbasedataid");
                    Object id = ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : item.get("fbasedataid_id");
                    if (!isEmpty(id)) {
                        ids.add(id);
                    }
                }
                row.put(col(property), ids);
            } else if (value instanceof DynamicObject) {
                row.put(col(property), ((DynamicObject) value).getPkValue());
            } else if (value instanceof LocaleString) {
                row.put(col(property), copy((LocaleString) value));
            } else if (!(property instanceof EntryProp)) {
                row.put(col(property), value);
            }
        }
        put(type.getAlias(), col(primaryKey), row);
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                EntityType entryType = ((EntryProp) property).getDynamicCollectionItemPropertyType();
                for (Map<String, Object> child : children(entryType, pk)) {
                    deleteRow(entryType, child);
                }
                int entrySeq = 1;
                for (DynamicObject item : (DynamicObjectCollection) obj.get(property)) {
                    save(entryType, item, pk, entrySeq++);
                }
            }
        }
    }

    /** inserts or replaces (by the value of the pk column) a row of a table */
    public static synchronized void saveRow(String table, String pkColumn, Map<String, Object> row) {
        Map<String, Object> stored = new HashMap<>();
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            stored.put(entry.getKey().toUpperCase(Locale.ROOT), entry.getValue());
        }
        put(table, pkColumn.toUpperCase(Locale.ROOT), stored);
    }

    private static void put(String table, String pkColumn, Map<String, Object> row) {
        List<Map<String, Object>> rows = rows(table);
        for (int i = 0; i < rows.size(); i++) {
            if (compare(rows.get(i).get(pkColumn), row.get(pkColumn)) == 0) {
                rows.set(i, row);
                return;
            }
        }
        rows.add(row);
    }

    /** deletes the rows of these pks with their entry rows; gives the number of rows deleted */
    public static synchronized int deleteByPk(EntityType type, Object[] pks) {
        int count = 0;
        for (Object pk : pks) {
            Map<String, Object> row = find(type, pk);
            if (row != null) {
                deleteRow(type, row);
                count++;
            }
        }
        return count;
    }

    /** deletes the rows that meet the filters with their entry rows; gives the number of rows deleted */
    public static synchronized int delete(EntityType type, QFilter[] filters) {
        List<Map<String, Object>> found = select(type, filters);
        for (Map<String, Object> row : found) {
            deleteRow(type, row);
        }
        return found.size();
    }

    private static void deleteRow(EntityType type, Map<String, Object> row) {
        List<Map<String, Object>> rows = rows(type.getAlias());
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == row) {
                rows.remove(i);
                break;
            }
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                EntityType entryType = ((EntryProp) property).getDynamicCollectionItemPropertyType();
                for (Map<String, Object> child : children(entryType, pk(type, row))) {
                    deleteRow(entryType, child);
                }
            }
        }
    }

    /**
     * Deletes the rows of a table whose column compares to the value as the SQL operator says.
     *
     * @param op one of =, &lt;&gt;, !=, &lt;, &lt;=, &gt;, &gt;=
     * @return the number of rows deleted
     */
    public static synchronized int deleteWhere(String table, String column, String op, Object value) {
        int count = 0;
        for (java.util.Iterator<Map<String, Object>> it = rows(table).iterator(); it.hasNext();) {
            Object stored = it.next().get(column.toUpperCase(Locale.ROOT));
            if (stored != null && value != null && holds(op, compare(stored, value))) {
                it.remove();
                count++;
            }
        }
        return count;
    }

    private static boolean holds(String op, int c) {
        switch (op) {
            case "=":
                return c == 0;
            case "<>":
            case "!=":
                return c != 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            default:
                throw new IllegalArgumentException("unsupported operator " + op);
        }
    }

    // ---------------------------------------------------------------- reading

    /** the objects (full shape) that meet the filters, in the given order ("createdate desc, number") */
    public static synchronized List<DynamicObject> load(EntityType type, QFilter[] filters, String orderBy) {
        List<Map<String, Object>> found = select(type, filters);
        List<Map<String, Map<String, Object>>> bounds = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) {
            bounds.add(Collections.<String, Map<String, Object>>emptyMap());
        }
        sort(type, found, bounds, orderBy);
        Map<String, DynamicObject> loaded = new HashMap<>();
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> row : found) {
            DynamicObject obj = new DynamicObject(type);
            fill(obj, type, row, loaded);
            result.add(obj);
        }
        return result;
    }

    /**
     * Flat rows keyed by the selected names as written ("x as y" renames). Selecting an entry field gives a row
     * per entry row (and the entry's "entry.id"); a basedata field gives its id, a multi-language text the text
     * of the current language.
     */
    public static synchronized DynamicObjectCollection query(EntityType type, String selectFields, QFilter[] filters,
            String orderBy) {
        List<String> keys = new ArrayList<>();
        List<String[]> paths = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            String source = field.trim();
            String key = source;
            Matcher matcher = AS.matcher(source);
            if (matcher.matches()) {
                source = matcher.group(1);
                key = matcher.group(2);
            }
            if (!source.isEmpty()) {
                keys.add(key);
                paths.add(path(type, source));
            }
        }
        List<EntryProp> chain = new ArrayList<>();
        for (String[] path : paths) {
            List<EntryProp> entries = entryChain(type, path);
            if (entries.size() > chain.size()) {
                chain = entries;
            }
        }
        List<String> prefix = new ArrayList<>();
        for (EntryProp entry : chain) {
            prefix.add(entry.getName());
            String key = String.join(".", prefix) + ".id";
            if (!keys.contains(entry.getName() + ".id") && !keys.contains(key)) {
                keys.add(entry.getName() + ".id");
                List<String> path = new ArrayList<>(prefix);
                path.add("id");
                paths.add(path.toArray(new String[0]));
            }
        }
        List<DynamicProperty> properties = new ArrayList<>();
        ISimpleProperty primaryKey = null;
        for (String key : keys) {
            DynamicSimpleProperty property = new DynamicSimpleProperty(key, key, new LocaleString(key), Object.class);
            properties.add(property);
            if ("id".equals(key)) {
                primaryKey = property;
            }
        }
        DynamicObjectType rowType = new DynamicObjectType(type.getName(), primaryKey, properties);

        List<Map<String, Object>> rows = new ArrayList<>();
        List<Map<String, Map<String, Object>>> bounds = new ArrayList<>();
        for (Map<String, Object> row : rows(type.getAlias())) {
            for (Map<String, Map<String, Object>> bound : expand(type, row, chain)) {
                if (meets(type, row, bound, filters)) {
                    rows.add(row);
                    bounds.add(bound);
                }
            }
        }
        sort(type, rows, bounds, orderBy);
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject obj = result.addNew();
            for (int k = 0; k < keys.size(); k++) {
                List<Object> values = new ArrayList<>();
                collect(type, rows.get(i), paths.get(k), 0, bounds.get(i), values);
                obj.set(keys.get(k), values.isEmpty() ? null : values.get(0));
            }
        }
        return result;
    }

    private static List<Map<String, Object>> select(EntityType type, QFilter[] filters) {
        List<Map<String, Object>> found = new ArrayList<>();
        Map<String, Map<String, Object>> none = Collections.emptyMap();
        for (Map<String, Object> row : rows(type.getAlias())) {
            if (meets(type, row, none, filters)) {
                found.add(row);
            }
        }
        return found;
    }

    private static boolean meets(EntityType type, Map<String, Object> row, Map<String, Map<String, Object>> bound,
            QFilter[] filters) {
        for (int i = 0; filters != null && i < filters.length; i++) {
            if (filters[i] != null && !filters[i].test(name -> values(type, row, bound, name))) {
                return false;
            }
        }
        return true;
    }

    private static List<Object> values(EntityType type, Map<String, Object> row,
            Map<String, Map<String, Object>> bound, String name) {
        List<Object> values = new ArrayList<>();
        collect(type, row, path(type, name), 0, bound, values);
        return values;
    }

    /** the segments of a (dotted) name; a field of an entry may be named without the entry */
    private static String[] path(EntityType type, String name) {
        String[] segments = name.trim().split("\\.");
        if (type.getProperties().get(segments[0]) != null) {
            return segments;
        }
        IDataEntityProperty property = type.findProperty(segments[0]);
        if (property == null) {
            throw new ORMDesignException("实体类型" + type.getName() + "中不存在名为" + segments[0] + "的属性");
        }
        LinkedList<String> path = new LinkedList<>();
        for (IDataEntityType owner = property.getParent(); owner != null && owner != type; owner = owner.getParent()) {
            path.addFirst(owner.getName());
        }
        for (String segment : segments) {
            path.add(segment);
        }
        return path.toArray(new String[0]);
    }

    private static List<EntryProp> entryChain(EntityType type, String[] path) {
        List<EntryProp> chain = new ArrayList<>();
        EntityType current = type;
        for (String segment : path) {
            IDataEntityProperty property = current.getProperties().get(segment);
            if (!(property instanceof EntryProp)) {
                break;
            }
            chain.add((EntryProp) property);
            current = ((EntryProp) property).getDynamicCollectionItemPropertyType();
        }
        return chain;
    }

    /** one binding (entry name -> entry row) per combination of the chain's rows; left join when none */
    private static List<Map<String, Map<String, Object>>> expand(EntityType type, Map<String, Object> row,
            List<EntryProp> chain) {
        List<Map<String, Map<String, Object>>> bounds = new ArrayList<>();
        bounds.add(new HashMap<>());
        EntityType parentType = type;
        String parentName = null;
        for (EntryProp entry : chain) {
            EntityType entryType = entry.getDynamicCollectionItemPropertyType();
            List<Map<String, Map<String, Object>>> next = new ArrayList<>();
            for (Map<String, Map<String, Object>> bound : bounds) {
                Map<String, Object> parentRow = parentName == null ? row : bound.get(parentName);
                List<Map<String, Object>> children = parentRow == null ? Collections.<Map<String, Object>>emptyList()
                        : children(entryType, pk(parentType, parentRow));
                if (children.isEmpty()) {
                    next.add(bound);
                }
                for (Map<String, Object> child : children) {
                    Map<String, Map<String, Object>> joined = new HashMap<>(bound);
                    joined.put(entry.getName(), child);
                    next.add(joined);
                }
            }
            bounds = next;
            parentType = entryType;
            parentName = entry.getName();
        }
        return bounds;
    }

    /** adds the values the path reaches from the row (null when it reaches none) */
    private static void collect(EntityType type, Map<String, Object> row, String[] path, int i,
            Map<String, Map<String, Object>> bound, List<Object> out) {
        IDataEntityProperty property = type.getProperties().get(path[i]);
        if (property == null) {
            throw new ORMDesignException("实体类型" + type.getName() + "中不存在名为" + path[i] + "的属性");
        }
        boolean last = i == path.length - 1;
        Object stored = row.get(col(property));
        Map<String, Map<String, Object>> none = Collections.emptyMap();
        if (property instanceof MulBasedataProp) {
            List<?> ids = stored == null ? Collections.emptyList() : (List<?>) stored;
            int next = !last && "fbasedataid".equals(path[i + 1]) ? i + 2 : i + 1;
            if (ids.isEmpty()) {
                out.add(null);
            } else if (next >= path.length || "fbasedataid_id".equals(path[next])) {
                out.addAll(ids);
            } else {
                EntityType baseType = EntityMetadataCache.getDataEntityType(((MulBasedataProp) property).getBaseEntityId());
                for (Object id : ids) {
                    Map<String, Object> ref = find(baseType, id);
                    if (ref == null) {
                        out.add(null);
                    } else {
                        collect(baseType, ref, path, next, none, out);
                    }
                }
            }
        } else if (property instanceof EntryProp) {
            EntityType entryType = ((EntryProp) property).getDynamicCollectionItemPropertyType();
            List<Map<String, Object>> entryRows = bound.containsKey(property.getName())
                    ? Collections.singletonList(bound.get(property.getName())) : children(entryType, pk(type, row));
            if (entryRows.isEmpty()) {
                out.add(null);
            }
            for (Map<String, Object> entryRow : entryRows) {
                if (last) {
                    out.add(pk(entryType, entryRow));
                } else {
                    collect(entryType, entryRow, path, i + 1, bound, out);
                }
            }
        } else if (property instanceof BasedataProp && !last) {
            EntityType baseType = EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId());
            Map<String, Object> ref = stored == null ? null : find(baseType, stored);
            if (ref == null) {
                out.add(null);
            } else {
                collect(baseType, ref, path, i + 1, none, out);
            }
        } else if (last) {
            out.add(stored instanceof LocaleString ? ((LocaleString) stored).getLocaleValue() : stored);
        } else {
            throw new ORMDesignException("属性" + path[i] + "下没有属性" + path[i + 1]);
        }
    }

    private static void sort(EntityType type, List<Map<String, Object>> rows,
            List<Map<String, Map<String, Object>>> bounds, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        String[] items = orderBy.split(",");
        boolean[] desc = new boolean[items.length];
        List<List<Object>> keys = new ArrayList<>();
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            order.add(i);
            keys.add(new ArrayList<>());
        }
        for (int k = 0; k < items.length; k++) {
            String[] parts = items[k].trim().split("\\s+");
            desc[k] = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
            String[] path = path(type, parts[0]);
            for (int i = 0; i < rows.size(); i++) {
                List<Object> values = new ArrayList<>();
                collect(type, rows.get(i), path, 0, bounds.get(i), values);
                keys.get(i).add(values.get(0));
            }
        }
        order.sort((a, b) -> {
            for (int k = 0; k < items.length; k++) {
                int c = compare(keys.get(a).get(k), keys.get(b).get(k));
                if (c != 0) {
                    return desc[k] ? -c : c;
                }
            }
            return 0;
        });
        List<Map<String, Object>> sortedRows = new ArrayList<>();
        List<Map<String, Map<String, Object>>> sortedBounds = new ArrayList<>();
        for (int i : order) {
            sortedRows.add(rows.get(i));
            sortedBounds.add(bounds.get(i));
        }
        rows.clear();
        rows.addAll(sortedRows);
        bounds.clear();
        bounds.addAll(sortedBounds);
    }

    private static void fill(DynamicObject obj, EntityType type, Map<String, Object> row,
            Map<String, DynamicObject> loaded) {
        for (IDataEntityProperty property : type.getProperties()) {
            Object stored = row.get(col(property));
            if (property instanceof MulBasedataProp) {
                DynamicObjectCollection items = obj.getDynamicObjectCollection(property.getName());
                for (Object id : stored == null ? Collections.emptyList() : (List<?>) stored) {
                    DynamicObject item = items.addNew();
                    item.set("fbasedataid_id", id);
                    item.set("fbasedataid", ref(((MulBasedataProp) property).getBaseEntityId(), id, loaded));
                }
            } else if (property instanceof EntryProp) {
                EntityType entryType = ((EntryProp) property).getDynamicCollectionItemPropertyType();
                DynamicObjectCollection items = obj.getDynamicObjectCollection(property.getName());
                for (Map<String, Object> child : children(entryType, pk(type, row))) {
                    fill(items.addNew(), entryType, child, loaded);
                }
            } else if (property instanceof BasedataProp) {
                obj.set(property.getName(), ref(((BasedataProp) property).getBaseEntityId(), stored, loaded));
            } else if (row.containsKey(col(property))) {
                obj.set(property.getName(), convert(stored, property.getPropertyType()));
            }
        }
    }

    /** the referenced basedata object (one instance per entity and id within a load), null when absent */
    private static DynamicObject ref(String entity, Object id, Map<String, DynamicObject> loaded) {
        if (isEmpty(id)) {
            return null;
        }
        String key = entity + '#' + id;
        DynamicObject obj = loaded.get(key);
        if (obj == null) {
            MainEntityType baseType = EntityMetadataCache.getDataEntityType(entity);
            Map<String, Object> row = find(baseType, id);
            if (row == null) {
                return null;
            }
            obj = new DynamicObject(baseType);
            loaded.put(key, obj);
            fill(obj, baseType, row, loaded);
        }
        return obj;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof LocaleString) {
            return copy((LocaleString) value);
        } else if (value == null || type.isInstance(value)) {
            return value;
        } else if (type == Long.class && value instanceof Number) {
            return ((Number) value).longValue();
        } else if (type == Integer.class && value instanceof Number) {
            return ((Number) value).intValue();
        } else if (type == BigDecimal.class && value instanceof Number) {
            return new BigDecimal(value.toString());
        } else if (type == Boolean.class) {
            return toBoolean(value);
        } else if (type == String.class) {
            return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        }
        return value;
    }

    private static OrmLocaleValue copy(LocaleString value) {
        OrmLocaleValue copy = new OrmLocaleValue();
        copy.putAll(value);
        return copy;
    }

    /** the column of a property (upper case, as SQL names are case-insensitive) */
    private static String col(IDataEntityProperty property) {
        return property.getAlias().toUpperCase(Locale.ROOT);
    }

    private static Object pk(EntityType type, Map<String, Object> row) {
        return row.get(col(type.getPrimaryKey()));
    }

    private static Map<String, Object> find(EntityType type, Object pk) {
        String column = col(type.getPrimaryKey());
        for (Map<String, Object> row : rows(type.getAlias())) {
            if (compare(row.get(column), pk) == 0) {
                return row;
            }
        }
        return null;
    }

    /** the entry rows of a parent row, by FSEQ */
    private static List<Map<String, Object>> children(EntityType entryType, Object parentPk) {
        List<Map<String, Object>> children = new ArrayList<>();
        for (Map<String, Object> row : rows(entryType.getAlias())) {
            if (parentPk != null && compare(row.get(PARENT), parentPk) == 0) {
                children.add(row);
            }
        }
        children.sort((a, b) -> compare(a.get(SEQ), b.get(SEQ)));
        return children;
    }

    private static boolean isEmpty(Object value) {
        return value == null || "".equals(value) || value instanceof Number && ((Number) value).longValue() == 0L;
    }

    // ---------------------------------------------------------------- comparing

    /**
     * Compares two stored or given values as a database would: numbers by value (also against numeric text),
     * booleans against 1/0/true/false, dates by time, texts of several languages by the current language, data
     * entities by pk, enums by name; null first.
     */
    public static int compare(Object a, Object b) {
        Object x = plain(a);
        Object y = plain(b);
        // Two nulls compare as equal here, so find and put match a null key to a row whose key is
        // null, unlike SQL, where NULL = NULL is not true.
        if (x == y) {
            return 0;
        } else if (x == null) {
            return -1;
        } else if (y == null) {
            return 1;
        } else if (x instanceof Boolean || y instanceof Boolean) {
            return Boolean.compare(toBoolean(x), toBoolean(y));
        } else if (x instanceof Date && y instanceof Date) {
            return Long.compare(((Date) x).getTime(), ((Date) y).getTime());
        } else if (x instanceof Number || y instanceof Number) {
            BigDecimal m = toNumber(x);
            BigDecimal n = toNumber(y);
            if (m != null && n != null) {
                return m.compareTo(n);
            }
        }
        return x.toString().compareTo(y.toString());
    }

    private static Object plain(Object value) {
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        } else if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value;
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
    }

    private static BigDecimal toNumber(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
