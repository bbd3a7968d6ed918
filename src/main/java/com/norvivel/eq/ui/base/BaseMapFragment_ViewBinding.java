/*
 * Holds the view binding for BaseMapFragment. The constructor looks up ib_chg_layer as an optional
 * Button, so the field may stay null. unbind clears the field, and a second unbind throws.
 */
package com.norvivel.eq.ui.base;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvivel.eqpro.R;

public class BaseMapFragment_ViewBinding implements Unbinder {
  private BaseMapFragment target;

  @UiThread
  public BaseMapFragment_ViewBinding(BaseMapFragment target, View source) {
    this.target = target;

    target.chgLayoutBtn = Utils.findOptionalViewAsType(source, R.id.ib_chg_layer, "field 'chgLayoutBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseMapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chgLayoutBtn = null;
  }
}
