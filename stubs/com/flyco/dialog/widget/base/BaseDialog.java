package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for FlycoDialog's BaseDialog: a title-less dialog on a transparent window whose
 * content view the subclass builds in onCreateView and styles in setUiBeforShow, both on the
 * first show. The window is widthScale of the screen width wide.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
	protected Context mContext;
	private float widthScale = 0.85f;

	public BaseDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	/** Builds the content view. */
	public abstract View onCreateView();

	/** Applies the settings to the views built by onCreateView, before the dialog shows. */
	public abstract void setUiBeforShow();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(onCreateView());
		setUiBeforShow();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		getWindow().setLayout((int) (dm.widthPixels * widthScale), WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/** Dialog width as a fraction of the screen width. */
	@SuppressWarnings("unchecked")
	public T widthScale(float widthScale) {
		this.widthScale = widthScale;
		return (T) this;
	}

	public int dp2px(float dp) {
		return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}
}
