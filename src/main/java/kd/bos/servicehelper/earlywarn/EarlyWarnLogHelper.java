/*
 * Records early-warning run logs: createLog inserts a Running header row and returns its id,
 * detail entries are built with a per-header sequence number and saved singly or in batches, and
 * endLog stamps the final status, end time and duration on that header. The expected order for one
 * run is createLog, then detail saves against the returned id, then endLog. cleanLogByDate removes
 * old detail and header rows with direct SQL.
 */
package kd.bos.servicehelper.earlywarn;

import java.util.Date;
import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.earlywarn.log.EarlyWarnDetailLog;
import kd.bos.entity.earlywarn.log.EarlyWarnLog;
import kd.bos.entity.earlywarn.log.WarnScheduleOperationType;
import kd.bos.entity.earlywarn.log.WarnScheduleStatus;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.entity.earlywarn.warnschedule.WarnScheduleCache;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class EarlyWarnLogHelper {

    /**
     * Entity name used only for reading header rows in findById; writes go through the
     * EarlyWarnLog type instead.
     */
    private static final String WARN_MONITOR_LOG = "warn_earlywarn_log";

    /**
     * 创建调度日志
     *
     * @param warnScheduleId    调度ID
     * @param operationType     操作类型
     * @return 调度日志ID
     */
    public static long createLog(String warnScheduleId, WarnScheduleOperationType operationType) {
        Long currentUserId = Long.valueOf(RequestContext.get().getUserId());
        WarnSchedule warnSchedule = WarnScheduleCache.load(warnScheduleId);
        // Start and end share one instant here; endLog later replaces the end time and derives the
        // duration from this start.
        Date now = KDDateUtils.now();
        long id = DBServiceHelper.genGlobalLongId();
        EarlyWarnLog warnLog = new EarlyWarnLog();
        warnLog.setId(id)
                .setWarnScheduleId(warnScheduleId)
                .setEarlyWarnId(warnSchedule.getEarlyWarnId())
                .setStartTime(now)
                .setEndTime(now)
                .setStatus(WarnScheduleStatus.Running.toString())
                .setOperationType(operationType.toString())
                .setOperatorId(currentUserId)
                .setComment("");
        IDataEntityType type = OrmUtils.getDataEntityType(EarlyWarnLog.class);
        BusinessDataWriter.save(type, new EarlyWarnLog[]{warnLog});
        return id;
    }

    /**
     * 判断日志是否存在
     *
     * @param id 日志ID
     * @return 是否存在
     */
    public static boolean existLog(long id) {
        // Only the id field is loaded; a failed load also yields false, because findById returns
        // null then.
        return findById(id, "id") != null;
    }

    /**
     * 根据ID获取日志
     *
     * @param id ID
     * @return 日志
     */
    @SdkInternal
    public static DynamicObject findById(long id, String fields) {
        // A blank or null field list loads the full row; any exception from the load is caught and
        // turned into null, so callers cannot tell a failed load from a missing row.
        try {
            return StringUtils.isNotBlank(fields) ? BusinessDataServiceHelper.loadSingle(id, WARN_MONITOR_LOG, fields)
                    : BusinessDataServiceHelper.loadSingle(id, WARN_MONITOR_LOG);
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * 创建日志基础入口,只包含header,未保存持久库
     */
    @SdkInternal
    public static EarlyWarnDetailLog createBlankDetailLog(long earlyWarnLogId, String action, String result) {
        long id = DBServiceHelper.genGlobalLongId();
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(
                "", new DistributeCacheHAPolicy(true, true));
        String accountId = RequestContext.get().getAccountId();
        // The counter key combines account and header log id, so each header has its own sequence;
        // a null increment result falls back to 1.
        String cacheKey = accountId + "_EarlyWarnDetailLog:" + earlyWarnLogId;
        Long seq = cache.inc(cacheKey, 60 * 60 * 8); // 8小时
        int seqValue = seq == null ? 1 : seq.intValue();
        EarlyWarnDetailLog detailLog = new EarlyWarnDetailLog();
        // The detail's id is the parent header id and entryId is the new generated id, tying the
        // entry to its header; nothing is persisted here.
        detailLog.setId(earlyWarnLogId).setEntryId(id)
                .setSeq(seqValue).setAction(action).setCreateTime(KDDateUtils.now()).setResult(result).setLogformat("2").setResultTag("");
        return detailLog;
    }

    /**
     * 记录详情日志
     *
     * @param earlyWarnLogId 监控日志ID
     * @param action         操作
     * @param result         日志
     */
    public static void saveDetailLog(long earlyWarnLogId, String action, String result) {
        EarlyWarnDetailLog detailLog = createBlankDetailLog(earlyWarnLogId, action, result);
        IDataEntityType type = OrmUtils.getDataEntityType(EarlyWarnDetailLog.class);
        BusinessDataWriter.save(type, new EarlyWarnDetailLog[]{detailLog});
    }

    public static void batchSaveDetailLogs(List<EarlyWarnDetailLog> detailLogs) {
        // An empty list returns before any type lookup or write.
        if (detailLogs.isEmpty()) {
            return;
        }
        IDataEntityType type = OrmUtils.getDataEntityType(EarlyWarnDetailLog.class);
        BusinessDataWriter.save(type, detailLogs.toArray(new EarlyWarnDetailLog[detailLogs.size()]));
    }

    /**
     * 更新日志为结束
     *
     * @param id     日志ID
     * @param status 状态
     */
    public static void endLog(long id, WarnScheduleStatus status) {
        // The full row is loaded because the rebuilt EarlyWarnLog is saved back whole; a missing
        // or unreadable header makes this a silent no-op.
        DynamicObject obj = findById(id, null);
        if (null == obj) {
            return;
        }
        EarlyWarnLog warnLog = new EarlyWarnLog(obj);
        Date endTime = KDDateUtils.now();
        // Duration is end minus stored start in milliseconds, e.g. start 10:00:00.000 and end
        // 10:00:02.500 give 2500.
        long executeMillis = endTime.getTime() - warnLog.getStartTime().getTime();
        warnLog.setStatus(status.getStatus());
        warnLog.setEndTime(endTime);
        warnLog.setExecutionMillis(executeMillis);
        IDataEntityType type = OrmUtils.getDataEntityType(EarlyWarnLog.class);
        // The header is replaced rather than updated: the row is deleted by id, then the modified
        // object is saved under the same id.
        BusinessDataWriter.delete(type, new Long[]{id});
        BusinessDataWriter.save(type, new EarlyWarnLog[]{warnLog});
    }

    /**
     * 清理参数时间之前的日志数据
     *
     * @param time 清理此时间及之前的日志
     */
    @SdkInternal
    public static void cleanLogByDate(Date time) {
        // A null cutoff deletes nothing.
        if (null==time) {
            return;
        }
        // Both deletes run in a new transaction that ends with the try block, independent of any
        // caller transaction.
        try(TXHandle ignored = TX.requiresNew()) {
            DBRoute dbRoute = DBRoute.basedata;
            // Detail rows are deleted first by creation time, then header rows by start time, both
            // with an inclusive cutoff.
            String detailSql = "delete from T_WARN_MONITOR_DETAILLOG where FCREATETIME <= ? ";
            DB.execute(dbRoute, detailSql, new SqlParameter[]{new SqlParameter(":FCREATETIME", java.sql.Types.DATE, time)});
            String sql = "delete from T_WARN_MONITORLOG where FSTARTTIME <= ? ";
            DB.execute(dbRoute, sql, new SqlParameter[]{new SqlParameter(":FSTARTTIME", java.sql.Types.DATE, time)});
        }
    }
}
