/*
 * Looks up the two text views of a location list cell by id, stores them in
 * LoctionAdapter.ViewHolder, and nulls both on unbind. A missing or wrongly typed view makes the
 * lookup throw. Unbinding twice throws because target is already null.
 */
package com.norvivel.eq.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvivel.eqpro.R;

public class LoctionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LoctionAdapter.ViewHolder target;

  @UiThread
  public LoctionAdapter$ViewHolder_ViewBinding(LoctionAdapter.ViewHolder target, View source) {
    this.target = target;

    target.add1 = Utils.findRequiredViewAsType(source, R.id.loc_add1, "field 'add1'", TextView.class);
    target.add2 = Utils.findRequiredViewAsType(source, R.id.loc_add2, "field 'add2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoctionAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.add1 = null;
    target.add2 = null;
  }
}
