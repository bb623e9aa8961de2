/*
 * Reads early-warning rows from the warn_earlywarn entity and rebuilds full metadata from them.
 * Each row stores only its difference from its parent as XML, so merge loads every row named in
 * the inheritance path and applies their XML in path order, root first, through EarlyWarnTemplate.
 * The public loaders pick the starting row by ID, number or master ID. At run time, a non-leaf row
 * is replaced by the leaf of its chain whose path contains it. EarlyWarnWriter shares the
 * column-name constants through a static import.
 */
package kd.bos.metadata.earlywarn.warn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * <h1>业务预警对象读取</h1>
 * 每个节点只保存与父节点不同的部分，读取时沿继承路径从根节点依次叠加：
 * 设计时（runTime=false）叠加到该节点为止；运行时（runTime=true）叠加到该节点所在扩展链的叶子节点，即生效的定义。
 */
public class EarlyWarnReader {

    static final String ENTITY = "warn_earlywarn";

    static final String ID = "id";

    static final String NUMBER = "number";

    static final String NAME = "name";

    static final String MASTER_ID = "master_id";

    static final String PARENT_ID = "parentid";

    static final String INHERIT_PATH = "inheritpath";

    static final String BIZ_APP = "biz_app_id";

    static final String DATA_SOURCE = "data_source";

    static final String LEAF = "leaf";

    static final String ISV = "isv";

    static final String CREATE_DATE = "createdate";

    static final String DATA = "data";

    /**
     * The columns every load query reads. The definition, including its number and name, is
     * rebuilt from the data XML; the other columns supply the chain position.
     */
    private static final String FIELDS = "id,number,master_id,parentid,inheritpath,biz_app_id,leaf,isv,data";

    /**
     * 判断编码是否存在
     */
    public static boolean exists(String number) {
        return QueryServiceHelper.exists(ENTITY, new QFilter(NUMBER, "=", number).toArray());
    }

    /**
     * 判断ID是否存在
     */
    public static boolean idExists(String id) {
        return QueryServiceHelper.exists(ENTITY, new QFilter(ID, "=", id).toArray());
    }

    /**
     * 通过ID加载元数据
     *
     * @param id      预警ID
     * @param runTime true:取版本（扩展链叠加到叶子节点） false:取最新版本（叠加到本节点）
     * @return 元数据，不存在时为null
     */
    public static EarlyWarnMetadata loadMeta(String id, boolean runTime) {
        List<DynamicObject> rows = load(new QFilter(ID, "=", id));
        // If several rows match, only the first one returned is used.
        return rows.isEmpty() ? null : loadMeta(rows.get(0), runTime);
    }

    /**
     * 通过编码加载元数据，编码不存在时返回null
     */
    public static EarlyWarnMetadata loadMetaByNumber(String number, boolean runTime) {
        List<DynamicObject> rows = load(new QFilter(NUMBER, "=", number));
        return rows.isEmpty() ? null : loadMeta(rows.get(0), runTime);
    }

    /**
     * 加载同一扩展链（主ID相同）的全部节点，每个节点叠加到本节点为止
     */
    public static List<EarlyWarnMetadata> loadMetasByMasterId(String masterId) {
        List<EarlyWarnMetadata> list = new ArrayList<>();
        for (DynamicObject row : load(new QFilter(MASTER_ID, "=", masterId))) {
            list.add(merge(row));
        }
        return list;
    }

    /**
     * 取主ID为其中之一的全部节点ID
     */
    public static List<String> getIdsByMasterIds(String[] masterIds) {
        List<String> ids = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, ID, new QFilter(MASTER_ID, "in", masterIds).toArray())) {
            ids.add(row.getString(ID));
        }
        return ids;
    }

    private static EarlyWarnMetadata loadMeta(DynamicObject row, boolean runTime) {
        // A leaf is already the effective node, so only non-leaf rows loaded for run time look
        // further.
        if (runTime && !row.getBoolean(LEAF)) {
            String id = row.getString(ID);
            QFilter filter = new QFilter(MASTER_ID, "=", row.getString(MASTER_ID)).and(new QFilter(LEAF, "=", true));
            for (DynamicObject leaf : load(filter)) {
                // Example: row B has leaves whose paths are "A,B,C" and "A,D". Only the first path
                // contains B, so C's merged definition is returned. If no leaf matches, the loop
                // ends and the row itself is merged.
                if (Arrays.asList(path(leaf)).contains(id)) {
                    return merge(leaf);
                }
            }
        }
        return merge(row);
    }

    /**
     * 沿继承路径从根节点叠加到该行
     */
    private static EarlyWarnMetadata merge(DynamicObject row) {
        String[] path = path(row);
        Map<String, DynamicObject> rows = new HashMap<>();
        // All ancestors are loaded in one query. The map lets the loop below apply them in path
        // order, whatever order the query returns.
        for (DynamicObject r : load(new QFilter(ID, "in", path))) {
            rows.put(r.getString(ID), r);
        }
        // The caller's row replaces any copy from the query, so that row is the one applied at its
        // own position.
        rows.put(row.getString(ID), row);
        EarlyWarnTemplate template = new EarlyWarnTemplate();
        EarlyWarnMetadata meta = null;
        // Path "A,B,C": A's XML is parsed on an empty base, B's on A's result, then C's on B's.
        // IDs with no row are skipped.
        for (String id : path) {
            DynamicObject r = rows.get(id);
            if (r != null) {
                meta = template.getMetadata(r.getString(DATA), meta);
            }
        }
        // setId overwrites any ID in the merged definition. The remaining fields come from the
        // row's columns, because the XML holds only the definition.
        meta.setId(row.getString(ID));
        meta.setMasterId(row.getString(MASTER_ID));
        meta.setParentId(row.getString(PARENT_ID));
        meta.setInheritPath(row.getString(INHERIT_PATH));
        meta.setBizappId(row.getString(BIZ_APP));
        meta.setLeaf(row.getBoolean(LEAF));
        meta.setIsv(row.getString(ISV));
        return meta;
    }

    private static String[] path(DynamicObject row) {
        String path = row.getString(INHERIT_PATH);
        // A row without a stored path is treated as a root whose path is just its own ID.
        return StringUtils.isBlank(path) ? new String[] { row.getString(ID) } : path.split(",");
    }

    private static List<DynamicObject> load(QFilter filter) {
        return QueryServiceHelper.query(ENTITY, FIELDS, filter.toArray());
    }
}
