/*
 * Looks up strings in arrays, mainly in pairs of string-array resources where the label and the
 * value at one index belong together. lookupValue finds the index in one array and reads the other
 * array at that index. getValueForLabel and getLabelForValue call it in opposite directions and
 * turn a miss into empty text.
 */
package com.norvivel.core.utils;

import android.content.Context;

import java.util.Collection;
import java.util.List;

/**
 * 数组与成对的资源数组（标签数组/值数组）工具类.
 */
public class ArrayUtils {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * value 在数组中的位置，不存在时为-1
     */
    public static int indexOf(String[] array, String value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (StringUtils.equals(array[i], value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * label 在资源数组 labelArrayId 中的位置，不存在时为-1
     */
    public static int indexOf(Context context, int labelArrayId, String label) {
        return indexOf(context.getResources().getStringArray(labelArrayId), label);
    }

    /**
     * 在 keysArrayId 中找到 key，返回 valuesArrayId 同一位置的值；找不到时为null
     */
    public static Object lookupValue(Context context, int keysArrayId, int valuesArrayId, String key) {
        int index = indexOf(context, keysArrayId, key);
        if (index == -1) {
            return null;
        }
        // The two arrays must be parallel: with labels {"Red","Blue"} and values {"r","b"}, "Blue"
        // gives index 1 and the value "b"; a shorter values array makes this read go out of
        // bounds.
        return context.getResources().getStringArray(valuesArrayId)[index];
    }

    /**
     * 标签对应的值；找不到时为空串
     */
    public static CharSequence getValueForLabel(Context context, int labelArrayId, int valueArrayId, String label) {
        Object value = lookupValue(context, labelArrayId, valueArrayId, label);
        return value == null ? "" : (CharSequence) value;
    }

    /**
     * 值对应的标签；找不到时为空串
     */
    public static CharSequence getLabelForValue(Context context, int labelArrayId, int valueArrayId, String value) {
        // Swapping the array ids makes the values the keys, so "b" gives back "Blue".
        Object label = lookupValue(context, valueArrayId, labelArrayId, value);
        return label == null ? "" : (CharSequence) label;
    }

    public static String[] toArray(List<String> list) {
        // The array is sized to the list, so toArray fills it rather than making a new one.
        return list.toArray(new String[list.size()]);
    }
}
