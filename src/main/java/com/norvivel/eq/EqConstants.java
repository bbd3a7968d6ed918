/*
 * Shared values for the quake app: the units preference key, a list cache lifetime in seconds (5 ×
 * 60 = 300), a refresh gap in minutes, and a mutable foreground flag read across screens.
 */
package com.norvivel.eq;

/**
 * App-wide constants. Intervals are in seconds, as CacheManager.saveObject takes them.
 */
public class EqConstants {

    /**
     * 显示单位的偏好键（SettingFragment 写入）
     */
    public static final String UNITS_PREF_KEY = "p_units";

    public static final int INTERVAL_5_MIN = 5 * 60;

    /**
     * 列表页缓存的有效期
     */
    public static final int CACHE_INTERVAL = INTERVAL_5_MIN;

    /**
     * 回到前台时，离开超过这么多分钟就刷新首页列表
     */
    public static long recMinute = 5;

    /**
     * false until the home list's first onResume, and from its onStop when the app has left the
     * foreground until the next onResume.
     */
    public static boolean isForeground;
}
