/*
 * Looks up each child view of an earthquake list cell by resource id and stores it in the matching
 * EqListAdapter.ViewHolder field, and unbind nulls every field again. findRequiredViewAsType
 * throws when an id is absent or its view has another type, so the list_cell_eq layout and the
 * holder fields must change together.
 */
package com.norvivel.eq.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvivel.eqpro.R;

public class EqListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Kept until unbind so that call knows which holder to clear; null afterwards marks the binding
   * as released.
   */
  private EqListAdapter.ViewHolder target;

  @UiThread
  public EqListAdapter$ViewHolder_ViewBinding(EqListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.depth = Utils.findRequiredViewAsType(source, R.id.eq_depth, "field 'depth'", TextView.class);
    target.mg = Utils.findRequiredViewAsType(source, R.id.eq_mg, "field 'mg'", TextView.class);
    target.mgstr = Utils.findRequiredViewAsType(source, R.id.eq_mgstr, "field 'mgstr'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.eq_distance, "field 'distance'", TextView.class);
    target.region = Utils.findRequiredViewAsType(source, R.id.eq_region, "field 'region'", TextView.class);
    // The field named type is filled from the eq_from view, so field names and ids do not always
    // match.
    target.type = Utils.findRequiredViewAsType(source, R.id.eq_from, "field 'type'", TextView.class);
    target.utime = Utils.findRequiredViewAsType(source, R.id.eq_utime, "field 'utime'", TextView.class);
    target.moreBtn = Utils.findRequiredViewAsType(source, R.id.eq_more_num, "field 'moreBtn'", TextView.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.eq_img, "field 'img'", ImageView.class);
    target.eqs = Utils.findRequiredViewAsType(source, R.id.eq_eqs, "field 'eqs'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EqListAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.depth = null;
    target.mg = null;
    target.mgstr = null;
    target.distance = null;
    target.region = null;
    target.type = null;
    target.utime = null;
    target.moreBtn = null;
    target.img = null;
    target.eqs = null;
  }
}
