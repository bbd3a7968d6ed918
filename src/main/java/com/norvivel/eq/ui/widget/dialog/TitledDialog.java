/*
 * Wraps a platform Dialog around a layout resource. It picks title-bar features from whether a
 * title or icon was given, then sets the window offsets to zero and opacity to full. Every
 * constructor stores its fields before calling init, which reads them. As a click listener, it
 * dismisses the dialog.
 */
package com.norvivel.eq.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class TitledDialog extends Dialog implements android.view.View.OnClickListener{

	private int viewId;
	private String title;
	private Window window=null;
	private int iconId=0;

	public TitledDialog(Context context, int viewId, int theme) {
		super(context, theme);
		this.viewId = viewId;
		init();
	}

	public TitledDialog(Context context, int viewId, String title,int theme,int iconId) {
		super(context, theme);
		this.viewId = viewId;
		this.title=title;
		this.iconId=iconId;
		init();
		
	}
	
	/**
	 * Uses the context's default dialog theme and no icon.
	 */
	public TitledDialog(Context context, int viewId, String title) {
		super(context);
		this.viewId=viewId;
		this.title=title;
		init();
	}

	public void init(){
		// requestWindowFeature must come before setContentView, or the platform throws once
		// content has been added. A title or an icon keeps the title bar; the icon is asked for.
		if (title == null && iconId == 0)
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (iconId != 0)
			this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		this.setContentView(viewId);
		setupWindow();
		// The title is parsed as HTML, so markup in it is rendered.
		if (title!=null)
			this.setTitle(Html.fromHtml(title));
	}

	public void setupWindow() {
		// The left icon drawable is set only here, after setContentView and after init requested
		// FEATURE_LEFT_ICON.
		window=getWindow();
		WindowManager.LayoutParams wl=window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		wl.alpha= 1.0f;
		window.setAttributes(wl);
		if (iconId!=0)
			window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, iconId);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

}
