/*
 * Lets the single child be pulled past the top or bottom edge at half the finger distance, then
 * animates it back on release. onLayout records the child's resting rectangle, and
 * dispatchTouchEvent offsets the child's layout from it.
 */
package com.norvivel.core.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 实现回弹的ScrollView
 */
public class KJScrollView extends ScrollView {

	private static final float DRAG_RATIO = 0.5f;
	private static final int ANIMATION_DURATION = 300;

	private View contentView;
	private final Rect originalRect = new Rect();
	private boolean atTop = false;
	private boolean atBottom = false;
	private boolean moving = false;
	private float lastTouchY;

	public KJScrollView(Context context) {
		super(context);
	}

	public KJScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing unless a pull is in progress. Otherwise it animates from the pulled top toward
	 * the resting top, snaps the layout back, and clears the edge flags so the next press
	 * re-evaluates them.
	 */
	private void resetPosition() {
		if (!moving) {
			return;
		}
		TranslateAnimation anim = new TranslateAnimation(0, 0,
				contentView.getTop(), originalRect.top);
		anim.setDuration(ANIMATION_DURATION);
		contentView.startAnimation(anim);
		contentView.layout(originalRect.left, originalRect.top,
				originalRect.right, originalRect.bottom);
		moving = false;
		atTop = false;
		atBottom = false;
	}

	private boolean isAtTop() {
		// Also true when the content ends above the bottom of the viewport, which lets short
		// content be pulled in both directions.
		return (getScrollY() == 0)
				|| (contentView.getHeight() < getHeight() + getScrollY());
	}

	private boolean isAtBottom() {
		return (contentView.getHeight() <= getHeight() + getScrollY());
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		// Re-selects child 0 as the content view after children are added in code rather than
		// inflated.
		onFinishInflate();
	}

	@Override
	public void addView(View child, int index) {
		super.addView(child, index);
		onFinishInflate();
	}

	@Override
	public void addView(View child, int width, int height) {
		super.addView(child, width, height);
		onFinishInflate();
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		onFinishInflate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (contentView == null) {
			return super.dispatchTouchEvent(ev);
		}

		// A touch that leaves the view's vertical range ends any pull and is consumed without
		// reaching ScrollView.
		if (ev.getY() >= getHeight() || ev.getY() <= 0) {
			if (moving) {
				resetPosition();
			}
			return true;
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			atTop = isAtTop();
			atBottom = isAtBottom();
			lastTouchY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (atTop || atBottom) {
				int deltaY = (int) (ev.getY() - lastTouchY);
				// Only pulls away from the edge are allowed: down at the top, up at the bottom,
				// either way when both hold.
				boolean canDrag = (atTop && deltaY > 0)
						|| (atBottom && deltaY < 0) || (atBottom && atTop);
				if (canDrag) {
					// DRAG_RATIO halves the pull, so an 80 px finger move shifts the content 40
					// px.
					int offset = (int) (deltaY * DRAG_RATIO);
					contentView.layout(originalRect.left, originalRect.top
							+ offset, originalRect.right, originalRect.bottom
							+ offset);
					moving = true;
				}
			} else {
				// Until an edge is reached, the baseline follows the finger, so the pull distance
				// counts from where the edge was hit.
				lastTouchY = ev.getY();
				atTop = isAtTop();
				atBottom = isAtBottom();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			resetPosition();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (contentView == null) {
			return;
		}
		originalRect.set(contentView.getLeft(), contentView.getTop(),
				contentView.getRight(), contentView.getBottom());
	}
}
