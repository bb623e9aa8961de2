/*
 * Exposes early-warning metadata operations as static calls that pass straight through to
 * EarlyWarnReader and EarlyWarnWriter, keeping no state of its own. The two delete methods
 * short-circuit on null or empty input with a localized success result instead of calling the
 * writer, and deleteByMasterIds first resolves master ids into metadata ids. hasUsedByWarnSchedule
 * combines the reader with WarnScheduleReader to decide whether a metadata entry, or any entry
 * after it in its inheritance path, is referenced by a warn schedule.
 */
package kd.bos.servicehelper.earlywarn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warn.EarlyWarnReader;
import kd.bos.metadata.earlywarn.warn.EarlyWarnWriter;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleReader;
import kd.sdk.annotation.SdkPublic;

/**
 * <h1>预警元数据服务工具类</h1>
 */
@SdkPublic
public class EarlyWarnMetaServicHelper {

    /**
     * <h2>保存预警元数据</h2>
     *
     * @param metadata 预警元数据
     */
    public static Map<String, Object> save(EarlyWarnMetadata metadata) {
        // The writer's result map is returned unchanged.
        return EarlyWarnWriter.save(metadata);
    }

    /**
     * <h2>判断编码是否存在</h2>
     *
     * @param number 编码
     * @return 是否存在
     */
    public static boolean exists(String number) {
        return EarlyWarnReader.exists(number);
    }

    /**
     * 判断ID是否存在
     *
     * @param id ID
     * @return 是否存在
     */
    public static boolean idExists(String id) {
        return EarlyWarnReader.idExists(id);
    }

    /**
     * <h2>通过ID加载元数据</h2>
     *
     * @param id      预警ID
     * @param runTime true:取版本 false:取最新版本
     * @return 元数据
     */
    public static EarlyWarnMetadata loadMetaById(String id, boolean runTime) {
        return EarlyWarnReader.loadMeta(id, runTime);
    }

    /**
     * <h2>通过编码加载预警元数据</h2>
     *
     * @param number  预警编码
     * @param runTime true:取版本 false:取最新版本
     * @return 元数据
     */
    public static EarlyWarnMetadata loadMetaByNumber(String number, boolean runTime) {
        return EarlyWarnReader.loadMetaByNumber(number, runTime);
    }

    /**
     * 加载预警元数据实体
     *
     * @param masterId 元数据ID
     * @return 元数据实体列表
     */
    public static List<EarlyWarnMetadata> loadMetasByMasterId(String masterId) {
        return EarlyWarnReader.loadMetasByMasterId(masterId);
    }

    /**
     * <h2>通过ID删除元数据</h2>
     *
     * @param ids 预警加载ID
     * @return 删除结果
     */
    public static Map<String,Object> delete(List<String> ids) {
        // Null or empty input is treated as a successful no-op: the map carries success true and
        // the localized delete-success message, and storage is not touched.
        if (null == ids || ids.isEmpty()) {
            Map<String, Object> result = new HashMap<>();
            result.put("success", Boolean.TRUE);
            result.put("message", ResManager.loadKDString("删除成功。", "EarlyWarnTreeListPlugin_22", "bos-earlywarn"));
            return result;
        }
        return EarlyWarnWriter.delete(ids.toArray(new String[ids.size()]));
    }

    /**
     * <h2>通过MASTER_ID删除元数据</h2>
     *
     * @param masterIds 预警元数据MASTER_ID
     * @return 删除结果
     */
    public static Map<String, Object> deleteByMasterIds(List<String> masterIds) {
        if (null == masterIds || masterIds.isEmpty()) {
            Map<String, Object> result = new HashMap<>();
            result.put("success", Boolean.TRUE);
            result.put("message", ResManager.loadKDString("删除成功。", "EarlyWarnTreeListPlugin_22", "bos-earlywarn"));
            return result;
        }
        // Master ids are first mapped to the ids of their metadata entries; deletion then goes
        // through the same writer call as delete.
        List<String> ids =  EarlyWarnReader.getIdsByMasterIds(masterIds.toArray(new String[masterIds.size()]));
        return EarlyWarnWriter.delete(ids.toArray(new String[ids.size()]));
    }

    /**
     * 判断当前元数据是否被调度任务使用
     *
     * @param id ID
     * @return 是否使用
     */
    public static boolean hasUsedByWarnSchedule(String id) {
        // The latest version (runTime false) supplies the inheritance path, a comma-separated id
        // list.
        EarlyWarnMetadata meta = EarlyWarnReader.loadMeta(id, false);
        String path = meta.getInheritPath();
        String[] splitIds = path.split(",");
        List<String> subIds = new ArrayList<>();
        boolean flag = false;
        // Collects the given id and every id after it in the path; e.g. path "a,b,c" with id "b"
        // yields [b, c], and an id absent from the path yields an empty list.
        for (int i = 0; i < splitIds.length; i++) {
            if (id.equals(splitIds[i])) {
                flag = true;
            }
            if (flag) {
                subIds.add(splitIds[i]);
            }
        }
        // The result is true when the schedule reader reports at least one of the collected ids as
        // used.
        List<String> usedIds = WarnScheduleReader.usedScheduleIds(subIds);
        if (usedIds.isEmpty()) {
            return false;
        }
        return true;
    }

}
