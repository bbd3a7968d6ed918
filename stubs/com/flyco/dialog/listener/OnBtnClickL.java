package com.flyco.dialog.listener;

/**
 * Stand-in for FlycoDialog's OnBtnClickL: a dialog button callback.
 */
public interface OnBtnClickL {
	void onBtnClick();
}
