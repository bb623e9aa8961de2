package kd.bos.servicehelper.earlywarn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleReader;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleWriter;
import kd.sdk.annotation.SdkPublic;

/**
 * 调度元数据操作类
 *
 */
@SdkPublic
public class WarnScheduleMetaServiceHelper {

    private static final String BOS_EARLYWARN = "bos-earlywarn";

    /**
     * 保存
     *
     * @param metadata 调度元数据
     * @return 结果 {message:消息, success:是否成功，data：数据}
     */
    public static Map<String, Object> save(WarnScheduleMetadata metadata) {
        return WarnScheduleWriter.save(metadata);
    }

    /**
     * 判断编码是否已经存在
     *
     * @param number 编码
     * @return true:存在 false:不存在
     */
    public static boolean exists(String number) {
        return WarnScheduleReader.exists(number);
    }

    /**
     * 判断ID是否已经存在
     *
     * @param id ID
     * @return true:存在 false:不存在
     */
    public static boolean idExists(String id) {
        return WarnScheduleReader.idExists(id);
    }

    /**
     * 通过ID加载元数据
     *
     * @param id      调度ID
     * @param runTime true:取版本 false:取最新版本
     * @return 元数据
     */
    public static WarnScheduleMetadata loadMetaById(String id, boolean runTime) {
        return WarnScheduleReader.loadMeta(id, runTime);
    }

    /**
     * 通过编码获取调度ID
     *
     * @param number 调度编码
     * @return 调度ID
     */
    public static String getIdByNumber(String number) {
        return WarnScheduleReader.getIdByNumber(number);
    }

    /**
     * 通过编码获取调度元数据
     *
     * @param number  调度编码
     * @param runTime true:取版本 false:取最新版本
     * @return 元数据
     */
    public static WarnScheduleMetadata loadMetaByNumber(String number, boolean runTime) {
        return WarnScheduleReader.loadMetaByNumber(number, runTime);
    }

    /**
     * 根据调度ID删除元数据
     *
     * @param ids 调度ID列表
     * @return 删除成功|删除失败
     */
    public static Map<String, Object> delete(List<String> ids) {
        if (null == ids || ids.isEmpty()) {
            String idsString = ids == null ? "null" : SerializationUtils.toJsonString(ids);
            return buildResult(false, String.format(ResManager.loadKDString("删除失败,ids为空：%s", "WarnScheduleMetaServiceHelper_3", BOS_EARLYWARN), idsString));
        }
        boolean success = WarnScheduleWriter.delete(ids.toArray(new String[ids.size()]));
        String message = success ? ResManager.loadKDString("删除成功", "WarnScheduleMetaServiceHelper_1", BOS_EARLYWARN) : ResManager.loadKDString("删除失败", "WarnScheduleMetaServiceHelper_2", BOS_EARLYWARN);
        return buildResult(success, message);
    }

    /**
     * 启用调度
     *
     * @param id 调度ID
     * @return 结果 {message:消息, success:是否成功，data：数据}
     */
    public static Map<String, Object> enable(String id) {
        WarnScheduleMetadata meta = WarnScheduleReader.loadMeta(id, false);
        meta.getWarnSchedule().setEnable(true);
        return WarnScheduleWriter.save(meta);
    }

    /**
     * 禁用调度
     *
     * @param id 调度ID
     * @return 结果 {message:消息, success:是否成功，data：数据}
     */
    public static Map<String, Object> disable(String id) {
        WarnScheduleMetadata meta = WarnScheduleReader.loadMeta(id, false);
        meta.getWarnSchedule().setEnable(false);
        return WarnScheduleWriter.save(meta);
    }

    /**
     * 根据调度ID获取调度Job信息
     *
     * @param ids 调度ID列表
     * @return {id, jobId}
     */
    public static DynamicObjectCollection getJobInfosBy(List<String> ids) {
        return WarnScheduleReader.getJobInfoByIds(ids);
    }

    /**
     * 构造返回结果MAP
     *
     * @param success 是否成功
     * @param message 消息
     * @return MAP
     */
    private static Map<String, Object> buildResult(boolean success, String message) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", success);
        result.put("message", message);
        return result;
    }
}
