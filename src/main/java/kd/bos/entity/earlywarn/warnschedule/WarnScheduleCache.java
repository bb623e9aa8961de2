/*
 * Gives the runtime body of a stored monitoring schedule by its id.
 */
package kd.bos.entity.earlywarn.warnschedule;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleReader;

/**
 * 监控方案运行时缓存
 *
 */
public class WarnScheduleCache {

    private WarnScheduleCache() {
    }

    /**
     * @param warnScheduleId 监控方案ID
     * @return 监控方案，不存在时为 null
     */
    public static WarnSchedule load(String warnScheduleId) {
        if (StringUtils.isBlank(warnScheduleId)) {
            return null;
        }
        WarnScheduleMetadata meta = WarnScheduleReader.loadMeta(warnScheduleId, true);
        return meta == null ? null : meta.getWarnSchedule();
    }
}
