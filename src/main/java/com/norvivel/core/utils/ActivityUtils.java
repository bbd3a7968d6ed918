/*
 * Prepares an activity for a swipe close by making its window translucent; on systems older than
 * Android 11 the call does nothing.
 */
package com.norvivel.core.utils;

import android.app.Activity;
import android.os.Build;

/**
 * Activity 工具类.
 */
public class ActivityUtils {

    /**
     * 准备滑动关闭：窗口改为半透明，滑出时可看到下面的Activity（Android 11 起可用）
     */
    public static void closeActivity(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
        }
    }
}
