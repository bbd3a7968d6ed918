/*
 * A link span drawn in a fixed opaque color without underline, whose click does nothing unless the
 * app reports a logged-in user. For a URL ending in ".home" it parses the text before that suffix
 * as a Long. A non-numeric part makes Long.valueOf throw NumberFormatException.
 */
package com.norvivel.core.widget;

import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.norvivel.core.BaseAppContext;
import com.norvivel.core.utils.StringUtils;

public class HomeLinkURLSpan extends URLSpan {

    public HomeLinkURLSpan(String url) {
        super(url);
    }

    public HomeLinkURLSpan(Parcel src) {
        super(src);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(0xFF0E508E);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (!BaseAppContext.getInstance().isLogin())
            return;

        final String url = getURL();

        if (url.endsWith(".home")) {
            final Long id = Long.valueOf(StringUtils.substringBefore(url, ".home"));

            if (id == null)
                return;

        }

    }
}
