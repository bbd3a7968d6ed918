/*
 * Resolves files and folders under one cache root. The root is the external cache folder when
 * StorageUtils returns one, otherwise the context's internal cache folder. Nothing here creates
 * the folders.
 */
package com.norvivel.core;

import android.content.Context;

import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.utils.StorageUtils;

import java.io.File;

/**
 * 应用缓存目录下的路径；外部存储不可用时使用内部缓存目录.
 */
public class AppPaths {

    /**
     * 缓存目录下的子目录路径，末尾不带分隔符
     */
    public static String getCachePath(String folder) {
        return getCacheDir(folder).getAbsolutePath();
    }

    public static File getCacheDir(String folder) {
        return new File(getCacheRoot(), folder);
    }

    public static File getCacheFile(String name) {
        return new File(getCacheRoot(), name);
    }

    /**
     * The root is worked out again on every call, so paths follow whichever folder is available at
     * that moment.
     */
    private static File getCacheRoot() {
        Context context = BaseApplication.getInstance();
        File dir = StorageUtils.getExternalCacheDir(context);
        return dir != null ? dir : context.getCacheDir();
    }
}
