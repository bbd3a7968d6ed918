/*
 * Scales a bitmap by one factor on both sides, with filtering.
 */
package com.norvivel.core.utils;

import android.graphics.Bitmap;

/**
 * 图片缩放.
 */
public class BitmapScaler {

    /**
     * 按比例缩放，宽高至少1像素
     */
    public static Bitmap scale(Bitmap bitmap, float factor) {
        // The floor of 1 keeps thin results valid: 1000x10 at 0.02 gives a width of 20, while the
        // height rounds 0.2 to 0 and is raised to 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * factor));
        int height = Math.max(1, Math.round(bitmap.getHeight() * factor));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
