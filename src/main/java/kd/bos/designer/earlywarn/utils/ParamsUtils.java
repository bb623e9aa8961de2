/*
 * Reads the switches of the early-warning pages from the platform's custom parameters.
 */
package kd.bos.designer.earlywarn.utils;

import java.util.HashSet;
import java.util.Set;

import kd.bos.entity.param.CustomParam;
import kd.bos.param.impl.ParameterReaderServiceImpl;

/**
 * 参数工具
 *
 */
public class ParamsUtils {

    /**
     * Key of the custom parameter that switches the new schedule pages.
     */
    private static final String IS_USE_NEW_WARN_SCHEME = "isUseNewWarnScheme";

    /**
     * 是否使用新监控方案（新的接收人、合并消息界面）；未设置参数时为是
     */
    public static boolean isUserNewWarnScheme() {
        Set<String> keys = new HashSet<>(1);
        keys.add(IS_USE_NEW_WARN_SCHEME);
        String value = new ParameterReaderServiceImpl().loadCustomParameterFromCache(new CustomParam(keys))
                .get(IS_USE_NEW_WARN_SCHEME);
        // A missing parameter means true. A present one goes through `parseBoolean`, so anything
        // but "true" (any case) means false.
        return value == null || Boolean.parseBoolean(value);
    }
}
