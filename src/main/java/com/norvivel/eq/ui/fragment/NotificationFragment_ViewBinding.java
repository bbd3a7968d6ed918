/*
 * Binds NotificationFragment's ListView and sends debounced clicks on the error layout to its
 * onClick, on top of what BaseRefreshFragment_ViewBinding binds; unbind clears the field and the
 * listener before calling super.unbind.
 */
package com.norvivel.eq.ui.fragment;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvivel.eq.ui.base.BaseRefreshFragment_ViewBinding;
import com.norvivel.eqpro.R;

public class NotificationFragment_ViewBinding extends BaseRefreshFragment_ViewBinding {
  private NotificationFragment target;

  private View viewErrorLayout;

  @UiThread
  public NotificationFragment_ViewBinding(final NotificationFragment target, View source) {
    super(target, source);

    this.target = target;

    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    // Fails with an exception if the layout has no error_layout view.
    viewErrorLayout = Utils.findRequiredView(source, R.id.error_layout, "method 'onClick'");
    viewErrorLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    NotificationFragment target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;

    viewErrorLayout.setOnClickListener(null);
    viewErrorLayout = null;

    super.unbind();
  }
}
