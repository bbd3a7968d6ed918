/*
 * Draws a character counter on top of the normal EditText drawing whenever a minimum is set. The
 * setter stores the minimum and invalidates, so the counter appears or updates at once.
 */
package com.norvivel.core.widget.materialEdittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that can ask for a least number of characters: while set, a counter such as
 * "3 / 6+" is drawn at the bottom right, red until the text is long enough.
 */
public class MaterialEditText extends EditText {

    private final Paint counterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int minCharacters;

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sized with scaledDensity so the counter follows the user's font scale. Right alignment
        // makes the x coordinate the counter's right edge.
        counterPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        counterPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setMinCharacters(int minCharacters) {
        this.minCharacters = minCharacters;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (minCharacters > 0) {
            counterPaint.setColor(length() < minCharacters ? Color.RED : Color.GRAY);
            // Adding the scroll offsets keeps the counter at the view's visible bottom-right while
            // the text scrolls. Subtracting descent lifts the baseline so descenders stay inside.
            // 2 chars of 6 shows "2 / 6+" in red.
            canvas.drawText(length() + " / " + minCharacters + "+", getScrollX() + getWidth() - getPaddingRight(),
                    getScrollY() + getHeight() - counterPaint.descent(), counterPaint);
        }
    }
}
