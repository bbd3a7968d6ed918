/*
 * Attaches a debounced click listener from the history list layout's error view to
 * EqHistoryListFragment.onClick, on top of the base list bindings. unbind detaches it and then
 * lets the base class release its own bindings.
 */
package com.norvivel.eq.ui.fragment;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvivel.eq.ui.base.BaseListFragment_ViewBinding;
import com.norvivel.eqpro.R;

public class EqHistoryListFragment_ViewBinding extends BaseListFragment_ViewBinding {
  private EqHistoryListFragment target;

  private View errorLayoutView;

  @UiThread
  public EqHistoryListFragment_ViewBinding(final EqHistoryListFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // A required lookup, so a layout without this id throws here.
    view = Utils.findRequiredView(source, R.id.error_layout, "method 'onClick'");
    errorLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EqHistoryListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    errorLayoutView.setOnClickListener(null);
    errorLayoutView = null;

    super.unbind();
  }
}
