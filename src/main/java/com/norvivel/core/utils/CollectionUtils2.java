package com.norvivel.core.utils;

import java.util.List;

/**
 * 集合工具类.
 */
public class CollectionUtils2 {

    /**
     * 同 ListUtils.newArrayList
     */
    public static <E> List<E> newList() {
        return ListUtils.newArrayList();
    }
}
