package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for Google Maps' BitmapDescriptor: a marker image, given as a bitmap or as a drawable
 * resource that is loaded when the map draws it.
 */
public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /**
     * Not in the real API: the map's view calls it to draw the image. A resource that is not a
     * bitmap is drawn at its intrinsic size (24 px where it has none). Null if there is no image.
     */
    public Bitmap toBitmap(Resources res) {
        if (bitmap != null || resourceId == 0) {
            return bitmap;
        }
        Drawable drawable = res.getDrawable(resourceId, null);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 24;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 24;
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(out));
        return out;
    }
}
