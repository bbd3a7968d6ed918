/*
 * Each method maps to one Log priority under the shared tag: debug to d, info and log to i, error
 * to e, print to v.
 */
package com.norvivel.core.utils;

import android.util.Log;

/**
 * 日志工具类，统一使用一个TAG输出到 android.util.Log.
 */
public class LogUtils {

    private static final String TAG = "norvivel";

    public static void debug(String msg) {
        // String.valueOf turns a null message into the text "null" before logging.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void print(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    /**
     * 使用调用方自己的TAG
     */
    public static void logTag(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
