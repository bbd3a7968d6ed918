/*
 * Custom view holding one on/off flag and drawing itself from it. The click listener set in the
 * constructor calls toggle, which flips the flag, redraws and notifies the listener. setToggleOn
 * and setToggleOff change the flag and redraw without notifying, so a saved state can be restored
 * without firing the callback. Calling setOnClickListener replaces the internal listener, and taps
 * then stop toggling.
 */
package com.norvivel.core.widget.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a rounded track with a round knob, green and knob right when on. A tap flips it
 * and tells the listener; setToggleOn/setToggleOff only set the state.
 */
public class ToggleButton extends View {

	private boolean toggleOn = false;
	private OnToggleChanged listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	/**
	 * Flips the state and tells the listener the new one.
	 */
	public void toggle() {
		toggleOn = !toggleOn;
		invalidate();
		// The listener is optional; without one the flip still happens.
		if (listener != null) {
			listener.onToggle(toggleOn);
		}
	}

	public void setToggleOn() {
		toggleOn = true;
		invalidate();
	}

	public void setToggleOff() {
		toggleOn = false;
		invalidate();
	}

	public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
		this.listener = onToggleChanged;
	}

	/**
	 * Without a fixed size the switch is 50 x 30 dp.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the 50x30 dp default unless the parent demands an exact size or allows
		// less.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// r is half the height, so the track is a pill with round ends.
		float w = getWidth(), h = getHeight(), r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(toggleOn ? Color.parseColor("#4ebb7f") : Color.parseColor("#dadbda"));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob sits r from either end with radius r - 2, leaving a 2 px ring of track around
		// it. In a 100x60 view its centre is at x=30 when off and x=70 when on.
		canvas.drawCircle(toggleOn ? w - r : r, r, r - 2, paint);
	}

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}
}
