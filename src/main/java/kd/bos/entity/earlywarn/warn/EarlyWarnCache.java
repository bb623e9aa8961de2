/*
 * Gives the effective (runtime) element of an early-warn object by the id a schedule keeps.
 */
package kd.bos.entity.earlywarn.warn;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warn.EarlyWarnReader;

/**
 * 预警对象运行时缓存
 *
 */
public class EarlyWarnCache {

    private EarlyWarnCache() {
    }

    /**
     * @param earlyWarnId 预警对象ID
     * @return 运行时的预警对象，不存在时为 null
     */
    public static EarlyWarnElement load(String earlyWarnId) {
        if (StringUtils.isBlank(earlyWarnId)) {
            return null;
        }
        EarlyWarnMetadata meta = EarlyWarnReader.loadMeta(earlyWarnId, true);
        return meta == null ? null : meta.getWarnElement();
    }
}
