/*
 * Connects EqMapFragment's two tip views and its error_layout EmptyLayout after the base map
 * binding has run. Taps on ib_chg_layer reach the fragment's onClick through a debouncing
 * listener. The response handler and requestMapData depend on emptyLayout being bound, because
 * both set its state. unbind clears these references and then the base bindings, and can succeed
 * only once.
 */
package com.norvivel.eq.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.eq.ui.base.BaseMapFragment_ViewBinding;
import com.norvivel.eqpro.R;

public class EqMapFragment_ViewBinding extends BaseMapFragment_ViewBinding {
  private EqMapFragment target;

  private View chgLayerView;

  @UiThread
  public EqMapFragment_ViewBinding(final EqMapFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.tipFilter = Utils.findRequiredViewAsType(source, R.id.tip_filter, "field 'tipFilter'", TextView.class);
    target.tipLastest = Utils.findRequiredViewAsType(source, R.id.tip_lastest, "field 'tipLastest'", TextView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'emptyLayout'", EmptyLayout.class);
    view = Utils.findRequiredView(source, R.id.ib_chg_layer, "method 'onClick'");
    chgLayerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EqMapFragment target = this.target;
    // A second unbind throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tipFilter = null;
    target.tipLastest = null;
    target.emptyLayout = null;

    // Removing the click listener releases the fragment reference held by the layer button.
    chgLayerView.setOnClickListener(null);
    chgLayerView = null;

    super.unbind();
  }
}
