/*
 * Gives a cache subfolder path with a trailing separator, e.g. getPath("images") ends in
 * "images/".
 */
package com.norvivel.core;

import java.io.File;

/**
 * 应用目录.
 */
public class AppDirectories {

    /**
     * 缓存目录下的子目录路径（同 AppPaths.getCachePath），末尾带分隔符
     */
    public static String getPath(String sub) {
        return AppPaths.getCachePath(sub) + File.separator;
    }
}
