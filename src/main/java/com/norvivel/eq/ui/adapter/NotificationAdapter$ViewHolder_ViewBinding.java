/*
 * Looks up the title, creation-time and new-badge views of a notification list cell by id, stores
 * them in NotificationAdapter.ViewHolder, and nulls them on unbind. A missing or wrongly typed
 * view makes the lookup throw. A second unbind throws because target is already cleared.
 */
package com.norvivel.eq.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvivel.eqpro.R;

public class NotificationAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NotificationAdapter.ViewHolder target;

  @UiThread
  public NotificationAdapter$ViewHolder_ViewBinding(NotificationAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.tv_create_time, "field 'time'", TextView.class);
    target.newImg = Utils.findRequiredViewAsType(source, R.id.iv_new, "field 'newImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.time = null;
    target.newImg = null;
  }
}
