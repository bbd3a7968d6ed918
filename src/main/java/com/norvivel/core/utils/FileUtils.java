/*
 * File helpers: the summed size of a file or directory tree, a byte count written as B/KB/MB/GB,
 * and the extension of a path's last segment.
 */
package com.norvivel.core.utils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 文件工具类.
 */
public class FileUtils {

    /**
     * 目录（含子目录）中所有文件的字节数；null或不存在时为0
     */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (!dir.isDirectory()) {
            return dir.length();
        }
        long size = 0;
        // listFiles returns null when the directory can't be read; that entry then adds 0 bytes
        // instead of failing the whole sum.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getDirSize(file);
            }
        }
        return size;
    }

    /**
     * 字节数转为可读的大小，如 1536 得到 "1.50KB"
     */
    public static String formatFileSize(long size) {
        // English symbols keep '.' as the decimal point whatever the device locale is.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        // Each step is a factor of 1024. For example, 3145728 is not below 1048576, so it goes to
        // MB: 3145728 / 1048576 = 3, printed "3.00MB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 文件扩展名（不含点）；没有扩展名或path为空时为空串
     */
    public static String getFileExtension(String path) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        // Only the part after the last '/' is searched, so "a.b/c" gives "" and "x.tar.gz" gives
        // "gz".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot + 1);
    }
}
