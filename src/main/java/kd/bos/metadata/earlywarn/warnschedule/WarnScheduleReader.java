/*
 * Reads monitoring schedules from the bos_warnschedule entity. Each row stores the whole schedule
 * as JSON in its data column, so loadMeta deserialises it and sets ID, master ID and path to the
 * row ID; the runTime flag does not change the result. Number lookups go through getIdByNumber
 * first. The job query and the usage query read single columns for callers such as
 * EarlyWarnWriter's delete check.
 */
package kd.bos.metadata.earlywarn.warnschedule;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * <h1>监控方案读取</h1>
 * 方案没有扩展，保存的定义既是设计版本也是运行版本。
 */
public class WarnScheduleReader {

    static final String ENTITY = "bos_warnschedule";

    static final String ID = "id";

    static final String NUMBER = "number";

    static final String NAME = "name";

    static final String BIZ_APP = "biz_app";

    static final String ENABLE = "enable";

    static final String EARLY_WARN_ID = "early_warn_id";

    static final String JOB_ID = "job_id";

    static final String SYNC_TIME = "sync_time";

    static final String DATA = "data";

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
     * @param id      调度ID
     * @param runTime true:取版本 false:取最新版本；方案只有一个版本，两者相同
     * @return 元数据，不存在时为null
     */
    public static WarnScheduleMetadata loadMeta(String id, boolean runTime) {
        // Only id and data are read; the other columns are copies kept for list queries.
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "id,data", new QFilter(ID, "=", id).toArray());
        if (row == null) {
            return null;
        }
        WarnScheduleMetadata meta = new WarnScheduleMetadata();
        // Number, name and app come from the JSON, not from the columns.
        meta.setWarnSchedule(SerializationUtils.fromJsonString(row.getString(DATA), WarnSchedule.class));
        meta.setId(id);
        meta.setMasterId(id);
        meta.setInheritPath(id);
        return meta;
    }

    /**
     * 通过编码加载元数据，编码不存在时返回null
     */
    public static WarnScheduleMetadata loadMetaByNumber(String number, boolean runTime) {
        // Takes two queries: number to ID, then the full load by ID. runTime is passed on but has
        // no effect.
        String id = getIdByNumber(number);
        return id == null ? null : loadMeta(id, runTime);
    }

    /**
     * 通过编码取ID，编码不存在时返回null
     */
    public static String getIdByNumber(String number) {
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, ID, new QFilter(NUMBER, "=", number).toArray());
        return row == null ? null : row.getString(ID);
    }

    /**
     * 取方案的调度作业
     *
     * @return {id, jobId}
     */
    public static DynamicObjectCollection getJobInfoByIds(List<String> ids) {
        // The job_id column is aliased so that each returned row has id and jobId.
        return QueryServiceHelper.query(ENTITY, "id, job_id as jobId", new QFilter(ID, "in", ids).toArray());
    }

    /**
     * 取使用了其中某个预警对象的方案ID
     *
     * @param earlyWarnIds 预警对象ID
     * @return 方案ID
     */
    public static List<String> usedScheduleIds(List<String> earlyWarnIds) {
        List<String> ids = new ArrayList<>();
        // A schedule has one early_warn_id column, so each matching schedule appears once. An
        // empty result means none of the IDs is in use.
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, ID,
                new QFilter(EARLY_WARN_ID, "in", earlyWarnIds).toArray())) {
            ids.add(row.getString(ID));
        }
        return ids;
    }
}
