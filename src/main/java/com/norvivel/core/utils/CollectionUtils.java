/*
 * Thin factories for mutable collections. The list methods delegate to ListUtils, so both return a
 * modifiable ArrayList.
 */
package com.norvivel.core.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 集合工具类.
 */
public class CollectionUtils {

    public static <K, V> Map<K, V> newHashMap() {
        return new HashMap<K, V>();
    }

    /**
     * 同 ListUtils.asList
     */
    public static <E> List<E> asList(E... items) {
        return ListUtils.asList(items);
    }

    /**
     * 同 ListUtils.newArrayList
     */
    public static <E> List<E> newList() {
        return ListUtils.newArrayList();
    }
}
