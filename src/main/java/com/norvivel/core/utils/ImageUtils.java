/*
 * Resolves image Uris to file paths and loads a Bitmap. The Bitmap is first cheaply downsampled by
 * a power of two, then scaled to the exact size asked for.
 */
package com.norvivel.core.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片文件工具类.
 */
public class ImageUtils {

    /**
     * file:// Uri 对应的文件路径；其他Uri为null
     */
    public static String getPathFromUri(Uri uri) {
        // Only the file scheme maps straight to a path; for content Uris, use queryPathFromUri.
        if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * 通过媒体库查询 content:// Uri 对应的文件路径；查不到时为null
     */
    public static String queryPathFromUri(Activity activity, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Asks the content resolver for the media DATA column of this Uri. A null cursor, like an
        // empty one, means not found.
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 读取图片并缩放到 width x height；文件无法解码时为null
     */
    public static Bitmap loadBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into outWidth/outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while the next halving still covers the target in both
        // directions. For 4000x3000 into 1000x750: 2000x1500 fits, giving 2; 1000x750 fits, giving
        // 4; 500 is below 1000, so it stops at 4.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The final scale ignores aspect ratio and stretches to exactly width x height.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
