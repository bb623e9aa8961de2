/**
 * Stand-in for the host platform's CacheFactory: hands out the one in-process cache factory.
 */
package kd.bos.cache;

public class CacheFactory {

    private static final CommonCacheFactory COMMON = new CommonCacheFactory();

    public static CommonCacheFactory getCommonCacheFactory() {
        return COMMON;
    }
}
