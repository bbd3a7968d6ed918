/*
 * Holds a fixed feature switch behind a getter. The value is true, so the getter always returns
 * true.
 */
package com.norvivel.core.utils;

/**
 * 全局功能开关.
 */
public class ConfigUtils {

    /**
     * 是否允许右滑关闭Activity
     */
    private static final boolean SWIPE_GESTURE_ENABLED = true;

    public static boolean isSwipeGestureEnabled() {
        return SWIPE_GESTURE_ENABLED;
    }
}
