/*
 * Connects EqListFragment's two tip views and its click handler after the base list binding has
 * run. Taps on error_layout reach the fragment's onClick through a debouncing listener, which
 * drops rapid repeat taps. unbind clears these references and then the base bindings, and can
 * succeed only once.
 */
package com.norvivel.eq.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvivel.eq.ui.base.BaseListFragment_ViewBinding;
import com.norvivel.eqpro.R;

public class EqListFragment_ViewBinding extends BaseListFragment_ViewBinding {
  private EqListFragment target;

  private View errorLayoutView;

  @UiThread
  public EqListFragment_ViewBinding(final EqListFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.tipFilter = Utils.findRequiredViewAsType(source, R.id.tip_filter, "field 'tipFilter'", TextView.class);
    target.tipLastest = Utils.findRequiredViewAsType(source, R.id.tip_lastest, "field 'tipLastest'", TextView.class);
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
    EqListFragment target = this.target;
    // A second unbind finds target null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tipFilter = null;
    target.tipLastest = null;

    // Detaching the listener stops the view from keeping a reference to the fragment after
    // unbinding.
    errorLayoutView.setOnClickListener(null);
    errorLayoutView = null;

    super.unbind();
  }
}
