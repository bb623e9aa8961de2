/**
 * Stand-in for the host platform's common cache factory (the type CacheFactory.getCommonCacheFactory()
 * returns): in-process caches, one per region, and the temp file cache.
 */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommonCacheFactory {

    private final Map<String, DistributeSessionlessCache> regions = new ConcurrentHashMap<>();

    private final TempFileCache tempFileCache = new TempFileCache();

    /**
     * 取区域的缓存，首次使用时创建
     */
    public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
        return regions.computeIfAbsent(region, r -> new DistributeSessionlessCache());
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }
}
