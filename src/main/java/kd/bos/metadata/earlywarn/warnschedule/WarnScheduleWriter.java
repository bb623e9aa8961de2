/*
 * Saves and deletes monitoring schedules in bos_warnschedule. save generates a missing ID and
 * rejects a blank or duplicate number. It then writes the whole schedule as JSON, plus copies of
 * number, name, app, enable flag and early-warning ID as columns, and returns the ID in data.
 * Columns that save does not set, such as job_id, keep their stored value on an existing row.
 */
package kd.bos.metadata.earlywarn.warnschedule;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import static kd.bos.metadata.earlywarn.warnschedule.WarnScheduleReader.*;

/**
 * <h1>监控方案保存、删除</h1>
 * 方案定义保存为JSON，编码、名称、应用、启用、预警对象另存为列供列表查询；调度作业ID保留不变。
 */
public class WarnScheduleWriter {

    private static final String BOS_EARLYWARN = "bos-earlywarn";

    /**
     * 保存
     *
     * @param meta 调度元数据
     * @return 结果 {message:消息, success:是否成功，data：方案ID}
     */
    public static Map<String, Object> save(WarnScheduleMetadata meta) {
        Map<String, Object> result = new HashMap<>();
        if (StringUtils.isBlank(meta.getId())) {
            meta.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
        }
        String id = meta.getId();
        // A number already used by this same ID passes, so re-saving works.
        if (StringUtils.isBlank(meta.getNumber()) || QueryServiceHelper.exists(ENTITY,
                new QFilter(NUMBER, "=", meta.getNumber()).and(new QFilter(ID, "!=", id)).toArray())) {
            result.put("success", false);
            result.put("message", String.format(ResManager.loadKDString("编码“%s”为空或已被其他监控方案使用。",
                    "WarnScheduleWriter_0", BOS_EARLYWARN), meta.getNumber()));
            return result;
        }
        // Loading the existing row keeps the columns that save does not set.
        DynamicObject row = BusinessDataServiceHelper.loadSingle(id, ENTITY);
        if (row == null) {
            row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            row.set(ID, id);
        }
        WarnSchedule schedule = meta.getWarnSchedule();
        row.set(NUMBER, schedule.getNumber());
        row.set(NAME, schedule.getName());
        row.set(BIZ_APP, schedule.getBizAppId());
        row.set(ENABLE, schedule.isEnable());
        row.set(EARLY_WARN_ID, schedule.getEarlyWarnId());
        // Stamped with the current time on every save.
        row.set(SYNC_TIME, new Date());
        row.set(DATA, SerializationUtils.toJsonString(schedule));
        SaveServiceHelper.save(new DynamicObject[] { row });
        result.put("success", true);
        result.put("message", ResManager.loadKDString("保存成功。", "WarnScheduleWriter_1", BOS_EARLYWARN));
        result.put("data", id);
        return result;
    }

    /**
     * 删除
     *
     * @param ids 方案ID
     * @return 是否删除了方案
     */
    public static boolean delete(String[] ids) {
        // Returns true when at least one row was deleted; IDs that match no row give false. No
        // usage check is made here.
        return DeleteServiceHelper.delete(ENTITY, new QFilter(ID, "in", ids).toArray()) > 0;
    }
}
