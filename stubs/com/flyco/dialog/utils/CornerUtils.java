package com.flyco.dialog.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Stand-in for FlycoDialog's CornerUtils: rounded backgrounds and pressed-state selectors for
 * dialog parts. Radii are in pixels.
 */
public class CornerUtils {

	/** A solid shape with the same radius on every corner. */
	public static GradientDrawable cornerDrawable(int bgColor, float cornerRadius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(bgColor);
		drawable.setCornerRadius(cornerRadius);
		return drawable;
	}

	/** A solid shape with per-corner radii: x/y pairs for top-left, top-right, bottom-right, bottom-left. */
	public static GradientDrawable cornerDrawable(int bgColor, float[] radii) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(bgColor);
		drawable.setCornerRadii(radii);
		return drawable;
	}

	/**
	 * Button background: pressColor while pressed, normalColor otherwise. position 0 rounds the
	 * bottom-left corner, 1 the bottom-right, -1 both bottom corners, -2 all four; any other
	 * value (a middle button) rounds none.
	 */
	public static StateListDrawable btnSelector(float radius, int normalColor, int pressColor, int position) {
		float[] radii;
		if (position == 0) {
			radii = new float[] { 0, 0, 0, 0, 0, 0, radius, radius };
		} else if (position == 1) {
			radii = new float[] { 0, 0, 0, 0, radius, radius, 0, 0 };
		} else if (position == -1) {
			radii = new float[] { 0, 0, 0, 0, radius, radius, radius, radius };
		} else if (position == -2) {
			radii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
		} else {
			radii = new float[8];
		}
		return selector(cornerDrawable(normalColor, radii), cornerDrawable(pressColor, radii));
	}

	/** Row background under a title: only the last row rounds its bottom corners. */
	public static StateListDrawable listItemSelector(float radius, int normalColor, int pressColor, boolean isLastPosition) {
		float[] radii = isLastPosition ? new float[] { 0, 0, 0, 0, radius, radius, radius, radius } : new float[8];
		return selector(cornerDrawable(normalColor, radii), cornerDrawable(pressColor, radii));
	}

	/** Row background without a title: the first row rounds its top, the last its bottom, a single row all. */
	public static StateListDrawable listItemSelector(float radius, int normalColor, int pressColor, int itemTotalSize, int itemPosition) {
		float top = itemPosition == 0 ? radius : 0;
		float bottom = itemPosition == itemTotalSize - 1 ? radius : 0;
		float[] radii = new float[] { top, top, top, top, bottom, bottom, bottom, bottom };
		return selector(cornerDrawable(normalColor, radii), cornerDrawable(pressColor, radii));
	}

	private static StateListDrawable selector(Drawable normal, Drawable pressed) {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
		selector.addState(new int[] {}, normal);
		return selector;
	}
}
