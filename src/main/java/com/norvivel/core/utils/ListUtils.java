/*
 * List factories. asList copies the varargs into a new ArrayList, so unlike Arrays.asList the
 * result can grow and shrink.
 */
package com.norvivel.core.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List 工具类.
 */
public class ListUtils {

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }

    /**
     * 由元素构造可修改的List
     */
    public static <E> List<E> asList(E... items) {
        return new ArrayList<E>(Arrays.asList(items));
    }
}
