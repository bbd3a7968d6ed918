/*
 * Animates a 270-degree arc by redrawing itself. Each onDraw paints the arc at startAngle, moves
 * it on 10 degrees and schedules another draw 30 ms later. The loop only continues while the view
 * is VISIBLE. Stroke width and default size scale with screen density.
 */
package com.norvivel.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc shown while something loads; it turns only while it is visible.
 */
public class ProgressWheel extends View {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float startAngle = 0;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3 dp wide with round caps, in one fixed colour.
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#2F9BDA"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 40dp square unless the layout gives a size
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the arc's edge, so insetting by one stroke width keeps it
        // inside the view. A 120x120 view with a 6 px stroke gives side 108 and bounds 6..114.
        float inset = arcPaint.getStrokeWidth();
        float side = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - side) / 2;
        float top = (getHeight() - side) / 2;
        arcBounds.set(left, top, left + side, top + side);
        canvas.drawArc(arcBounds, startAngle, 270, false, arcPaint);
        // 10 degrees every 30 ms is about 333 degrees a second; % 360 keeps the angle in 0..350.
        if (getVisibility() == VISIBLE) {
            startAngle = (startAngle + 10) % 360;
            postInvalidateDelayed(30);
        }
    }
}
