/*
 * Null-safe emptiness checks for collections and arrays used by the early-warning pages.
 */
package kd.bos.designer.earlywarn.kit;

import java.util.Collection;

/**
 * 集合工具
 *
 */
public class CollectionKit {

    /**
     * null 或没有元素时为 true
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * null 或长度为 0 时为 true
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
