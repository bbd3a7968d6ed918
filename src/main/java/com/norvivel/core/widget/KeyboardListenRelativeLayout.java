/*
 * Infers soft keyboard visibility from layout height. The largest bottom seen is treated as full
 * size, and a smaller bottom means the keyboard is shown.
 */
package com.norvivel.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardListenRelativeLayout extends RelativeLayout {

	public static final byte KEYBOARD_SHOWN = -3;
	public static final byte KEYBOARD_HIDDEN = -2;
	public static final byte KEYBOARD_INIT = -1;
	private static final String TAG = KeyboardListenRelativeLayout.class
			.getSimpleName();
	private boolean initialized = false;
	private boolean keyboardShown = false;
	private int previousBottom;

	private OnKeyboardStateChangedListener stateListener;

	public interface OnKeyboardStateChangedListener {

		public void onKeyboardStateChanged(int state);
	}

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// The first layout records the bottom and reports KEYBOARD_INIT.
		if (!initialized) {
			initialized = true;
			previousBottom = b;
			if (stateListener != null) {
				stateListener.onKeyboardStateChanged(KEYBOARD_INIT);
			}
		} else {
			previousBottom = (previousBottom < b) ? b : previousBottom;
		}

		if (initialized) {
			// Fires on every layout pass while the bottom stays below the maximum. For example, a
			// maximum of 1920 and a bottom of 1200 reports KEYBOARD_SHOWN.
			if (previousBottom > b) {
				keyboardShown = true;
				if (stateListener != null) {
					stateListener.onKeyboardStateChanged(KEYBOARD_SHOWN);
				}
			}
		}

		if (initialized && keyboardShown) {
			// Reports KEYBOARD_HIDDEN once, when the bottom returns to the maximum after a shown
			// state.
			if (previousBottom == b) {
				keyboardShown = false;
				if (stateListener != null) {
					stateListener.onKeyboardStateChanged(KEYBOARD_HIDDEN);
				}
			}
		}
	}

	public void setOnKeyboardStateChangedListener(
			OnKeyboardStateChangedListener listener) {
		stateListener = listener;
	}
}
