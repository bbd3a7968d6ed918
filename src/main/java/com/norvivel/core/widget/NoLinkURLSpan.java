/*
 * Keeps a URL on the text but ignores clicks and draws it as plain black text without an
 * underline.
 */
package com.norvivel.core.widget;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * 不可点击的URLSpan
 * 
 */
public class NoLinkURLSpan extends URLSpan {

	public NoLinkURLSpan(Parcel src) {
		super(src);
	}

	public NoLinkURLSpan(String url) {
		super(url);
	}

	@Override
	public void onClick(View widget) {
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.BLACK);
		ds.setUnderlineText(false);
	}
}
