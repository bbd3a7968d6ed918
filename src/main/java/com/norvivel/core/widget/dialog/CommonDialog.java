/*
 * A thin Dialog subclass whose constructors pass straight to Dialog. setContent installs a view
 * that fills the dialog's width with equal margins.
 */
package com.norvivel.core.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the app's own dialogs: a plain Dialog whose subclass hands in its content view.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    public CommonDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Shows content across the dialog's width, margin pixels from each edge.
     */
    public void setContent(View content, int margin) {
        // WRAP_CONTENT height lets the dialog take the content's height. margin is in pixels, so
        // callers convert from dp themselves.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        setContentView(content, params);
    }
}
