/*
 * Displays an image the user can pinch-zoom within fixed limits by keeping its own Matrix and
 * applying it through the MATRIX scale type. onSizeChanged centers the drawable at its intrinsic
 * size, resets scale to 1 and puts the zoom pivot at the view center. Each pinch then scales the
 * matrix around that pivot. A second detector consumes taps, drags and double taps so that the
 * rest of each gesture keeps reaching this view.
 */
package com.norvivel.core.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;

/**
 * 双指缩放
 */
public class GestureImageView extends ImageView {

    private static final String TAG = "GestureImageView";

    /**
     * 最大缩放
     */
    private static final float MAX_SCALE = 3.0f;
    /**
     * 最小缩放
     */
    private static final float MIN_SCALE = 0.3f;

    // 轴心点相对位置
    private int pivotX, pivotY;

    private float lastTouchX;
    private float lastTouchY;

    private float startX, startY;

    // 缩放变量
    private float scale = 1.0f;


    /**
     * 图片的变化矩阵
     */
    private Matrix matrix;

    /**
     * 监听变化
     */
    private ScaleGestureDetector scaleDetector;

    /**
     * 监听手势
     */

    private GestureDetectorCompat gestureDetector;

    private int touchSlop;

    public GestureImageView(Context context) {
        super(context);
        initGestures(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures(context);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestures(context);
    }

    private void initGestures(final Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // With MATRIX, ImageView draws using the matrix given to setImageMatrix instead of fitting
        // the image itself.
        setScaleType(ScaleType.MATRIX);

        // 实例化矩阵
        matrix = new Matrix();

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // 获取缩放因子
                float scaleFactor = detector.getScaleFactor();
                // the zoom stays between MIN_SCALE and MAX_SCALE
                scaleFactor = Math.max(MIN_SCALE / scale, Math.min(scaleFactor, MAX_SCALE / scale));
                // Example: at scale 2.5 a factor of 1.5 is cut to 3.0 / 2.5 = 1.2, so scale
                // becomes 3.0; at 0.4 a factor of 0.5 is raised to 0.3 / 0.4 = 0.75, giving 0.3.
                scale *= scaleFactor;

                // postScale applies after the centering translate, so the zoom happens around the
                // view center; the pivot stays at 0,0 until the first onSizeChanged.
                matrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
                setImageMatrix(matrix);

                return true;
            }
        });

        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // 为了拦截事件
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags are consumed but do not move the image.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {

                matrix.postScale(1.0f, 1.0f, pivotX, pivotY);
                setImageMatrix(matrix);

                return true;
            }
        });

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if ((w != oldw) || (h != oldh)) {

            Drawable drawable = getDrawable();
            if (drawable != null) {
                // Example: a 600 px wide drawable in a 1080 px view gives x = 240, and a drawable
                // wider than the view gets a negative offset, overflowing both sides equally.
                int x = (w - drawable.getIntrinsicWidth()) / 2;
                int y = (h - drawable.getIntrinsicHeight()) / 2;

                // setTranslate replaces the whole matrix and drops any zoom, so scale is reset to
                // 1 to match.
                matrix.setTranslate(x, y);
                scale = 1.0f;
                setImageMatrix(matrix);
            }

            pivotX = w / 2;
            pivotY = h / 2;

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = scaleDetector.onTouchEvent(event);
        // The gesture detector call sits left of || so it sees every event even when the scale
        // detector already returned true; ImageView's own handling runs only if neither detector
        // consumed the event.
        result = gestureDetector.onTouchEvent(event) || result;
        return result || super.onTouchEvent(event);
    }

}
