/*
 * Draws its image inside a circle. Each draw builds a circular path from the current size and
 * clips the canvas to it before ImageView paints. The image itself is fetched through the
 * ImageLoader singleton.
 */
package com.norvivel.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A round user picture: the image is clipped to the largest circle that fits the view.
 */
public class AvatarView extends ImageView {

    private final Path circle = new Path();

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the picture through the shared ImageLoader: an http URL or "drawable://<resource id>".
     */
    public void setAvatarUrl(String url) {
        ImageLoader.getInstance().displayImage(url, this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reused across draws, so it is reset first to drop the last circle. A 100x60
        // view gets radius 30 centred at (50,30).
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(circle);
        super.onDraw(canvas);
    }
}
