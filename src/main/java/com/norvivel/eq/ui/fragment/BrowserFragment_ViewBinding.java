/*
 * Binds the six views BrowserFragment uses from its inflated layout and clears them again on
 * unbind. The constructor fails if an id is missing or the view has another type, so every field
 * is non-null after binding. unbind nulls target first, so a second call throws.
 */
package com.norvivel.eq.ui.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvivel.core.widget.ProgressWheel;
import com.norvivel.eqpro.R;

public class BrowserFragment_ViewBinding implements Unbinder {
  private BrowserFragment target;

  @UiThread
  public BrowserFragment_ViewBinding(BrowserFragment target, View source) {
    this.target = target;

    // The description string names the field in the exception raised when the view is missing or
    // has the wrong type.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
    target.mImgForward = Utils.findRequiredViewAsType(source, R.id.browser_forward, "field 'mImgForward'", ImageView.class);
    target.mImgRefresh = Utils.findRequiredViewAsType(source, R.id.browser_refresh, "field 'mImgRefresh'", ImageView.class);
    target.mImgSystemBrowser = Utils.findRequiredViewAsType(source, R.id.browser_system_browser, "field 'mImgSystemBrowser'", ImageView.class);
    target.mLayoutBottom = Utils.findRequiredViewAsType(source, R.id.browser_bottom, "field 'mLayoutBottom'", LinearLayout.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressWheel.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrowserFragment target = this.target;
    // This check is what makes a repeated unbind throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind the fragment no longer holds its views, and every bound field reads null.
    target.mWebView = null;
    target.mImgForward = null;
    target.mImgRefresh = null;
    target.mImgSystemBrowser = null;
    target.mLayoutBottom = null;
    target.mProgress = null;
  }
}
