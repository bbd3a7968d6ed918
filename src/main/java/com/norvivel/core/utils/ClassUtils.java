/*
 * Returns a class's simple name, for use as a log or request tag.
 */
package com.norvivel.core.utils;

/**
 * 类工具.
 */
public class ClassUtils {

    /**
     * 用作日志/请求标记的类名
     */
    public static String getTag(Class<?> clazz) {
        return clazz.getSimpleName();
    }
}
