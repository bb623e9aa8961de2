package kd.bos.service.earlywarn.engine.action;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.earlywarn.log.EarlyWarnDetailLog;
import kd.bos.entity.earlywarn.log.WarnScheduleOperationType;
import kd.bos.entity.earlywarn.log.WarnScheduleStatus;
import kd.bos.servicehelper.earlywarn.EarlyWarnLogHelper;

/**
 * 一次监控方案运行的引擎日志
 *
 * Wraps one monitor log (EarlyWarnLogHelper) by its id. logBatch keeps detail entries in memory
 * and saves them together on flush or end; logNow saves one entry at once. Each entry takes its
 * sequence number when it is created, so buffered and immediate entries keep the order in which
 * they were written. Actions and results are stored as multi-language JSON references (log format
 * "2") built by toMultiLangJson / toMultiLangWithArgsJson.
 */
public class EngineLog {

    private final long earlyWarnLogId;

    private final List<EarlyWarnDetailLog> detailLogs = new ArrayList<>();

    private EngineLog(long earlyWarnLogId) {
        this.earlyWarnLogId = earlyWarnLogId;
    }

    /**
     * 创建一条新的监控日志（状态为运行中）
     *
     * @param warnScheduleId 监控方案ID
     * @param operationType  操作类型
     * @return 引擎日志
     */
    public static EngineLog getInstance(String warnScheduleId, WarnScheduleOperationType operationType) {
        return new EngineLog(EarlyWarnLogHelper.createLog(warnScheduleId, operationType));
    }

    /**
     * 绑定一条已存在的监控日志，服务端在调用方创建的日志上继续记录
     *
     * @param earlyWarnLogId 监控日志ID
     * @return 引擎日志
     */
    public static EngineLog getInstance(long earlyWarnLogId) {
        return new EngineLog(earlyWarnLogId);
    }

    /**
     * 多语言资源引用，显示时再按语言加载
     *
     * @param resKey  资源ID
     * @param project 资源所属项目
     * @return JSON，如 {"key":"EarlyWarnEngine_0","project":"bos-earlywarn"}
     */
    public static String toMultiLangJson(String resKey, String project) {
        return JSON.toJSONString(buildResource(resKey, project));
    }

    /**
     * 带参数的多语言资源引用，参数按顺序填入资源文本
     *
     * @param resKey  资源ID
     * @param project 资源所属项目
     * @param args    参数
     * @return JSON，如 {"key":"MessageAction_2","project":"bos-earlywarn","args":["email"]}
     */
    public static String toMultiLangWithArgsJson(String resKey, String project, List<String> args) {
        Map<String, Object> resource = buildResource(resKey, project);
        resource.put("args", args == null ? new ArrayList<String>() : args);
        return JSON.toJSONString(resource);
    }

    private static Map<String, Object> buildResource(String resKey, String project) {
        Map<String, Object> resource = new LinkedHashMap<>(4);
        resource.put("key", resKey);
        resource.put("project", project);
        return resource;
    }

    /**
     * 记录一条明细日志，先缓存，批量保存
     *
     * @param action 动作标签
     * @param msg    日志内容
     */
    public void logBatch(String action, String msg) {
        detailLogs.add(EarlyWarnLogHelper.createBlankDetailLog(earlyWarnLogId, action, msg));
    }

    /**
     * 立即保存一条明细日志
     *
     * @param action 动作标签
     * @param result 日志内容
     */
    public void logNow(String action, String result) {
        EarlyWarnLogHelper.saveDetailLog(earlyWarnLogId, action, result);
    }

    /**
     * 保存缓存中的明细日志
     */
    public void flush() {
        if (detailLogs.isEmpty()) {
            return;
        }
        EarlyWarnLogHelper.batchSaveDetailLogs(detailLogs);
        detailLogs.clear();
    }

    /**
     * 结束本次运行：保存缓存的明细日志，并以给定状态结束监控日志
     *
     * @param status 结束状态
     */
    public void end(WarnScheduleStatus status) {
        flush();
        EarlyWarnLogHelper.endLog(earlyWarnLogId, status);
    }

    public long getEarlyWarnLogId() {
        return earlyWarnLogId;
    }
}
