/*
 * Delegates to StringUtils.isNumeric, so "12" is true and "-1", "1.5" and "" are false.
 */
package com.norvivel.core.utils;

/**
 * 数字格式判断.
 */
public class NumberUtils {

    /**
     * 只含数字时为true，与 StringUtils.isNumeric 相同
     */
    public static boolean isNumeric(String str) {
        return StringUtils.isNumeric(str);
    }
}
