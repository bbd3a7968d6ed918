/*
 * Looks up the views of a filter list cell by id and stores them in NotifListAdapter.ViewHolder:
 * the add row, the filter block, its text lines and the more icon. unbind nulls them all. Any id
 * missing from list_cell_filter, or bound to another view type, makes the lookup throw.
 */
package com.norvivel.eq.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvivel.eqpro.R;

public class NotifListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected and rejected.
   */
  private NotifListAdapter.ViewHolder target;

  @UiThread
  public NotifListAdapter$ViewHolder_ViewBinding(NotifListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Both fadd and flist are required because getRealView switches between them on every row.
    target.fadd = Utils.findRequiredViewAsType(source, R.id.f_add, "field 'fadd'", LinearLayout.class);
    target.flist = Utils.findRequiredViewAsType(source, R.id.f_list, "field 'flist'", RelativeLayout.class);
    target.line1 = Utils.findRequiredViewAsType(source, R.id.f_line1, "field 'line1'", TextView.class);
    target.line2 = Utils.findRequiredViewAsType(source, R.id.f_line2, "field 'line2'", TextView.class);
    target.line3 = Utils.findRequiredViewAsType(source, R.id.f_line3, "field 'line3'", TextView.class);
    target.more = Utils.findRequiredViewAsType(source, R.id.f_more, "field 'more'", ImageView.class);
    target.line12 = Utils.findRequiredViewAsType(source, R.id.f_line12, "field 'line12'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotifListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fadd = null;
    target.flist = null;
    target.line1 = null;
    target.line2 = null;
    target.line3 = null;
    target.more = null;
    target.line12 = null;
  }
}
