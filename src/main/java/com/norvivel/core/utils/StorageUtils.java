/*
 * Wraps Context.getExternalCacheDir, the app's cache folder on external storage.
 */
package com.norvivel.core.utils;

import android.content.Context;

import java.io.File;

/**
 * 存储目录工具类.
 */
public class StorageUtils {

    /**
     * 外部存储上的应用缓存目录；外部存储不可用时为null
     */
    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }
}
