/*
 * Binds the fragment's seven annotated view fields and its rl_tips click handler, then clears them
 * all on unbind. Construction must happen after the fragment's layout is inflated, because every
 * lookup is made in the source view.
 */
package com.norvivel.eq.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvivel.eqpro.R;

public class EqNearViewPageFragment_ViewBinding implements Unbinder {
  private EqNearViewPageFragment target;

  /**
   * Kept so that unbind can detach the click listener.
   */
  private View rlTipsView;

  @UiThread
  public EqNearViewPageFragment_ViewBinding(final EqNearViewPageFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails if the view is missing or of another type, and the quoted text names the
    // field in the error.
    target.sbMg = Utils.findRequiredViewAsType(source, R.id.sb_mg, "field 'sbMg'", SeekBar.class);
    target.tipsMg = Utils.findRequiredViewAsType(source, R.id.sb_mg_tips, "field 'tipsMg'", TextView.class);
    target.sbDistance = Utils.findRequiredViewAsType(source, R.id.sb_distance, "field 'sbDistance'", SeekBar.class);
    target.tipsDistance = Utils.findRequiredViewAsType(source, R.id.sb_distance_tips, "field 'tipsDistance'", TextView.class);
    target.filterTips = Utils.findRequiredViewAsType(source, R.id.filter_text, "field 'filterTips'", TextView.class);
    target.llFilter = Utils.findRequiredViewAsType(source, R.id.ll_filters, "field 'llFilter'", LinearLayout.class);
    target.filterArrow = Utils.findRequiredViewAsType(source, R.id.filter_btn, "field 'filterArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_tips, "method 'onClick'");
    rlTipsView = view;
    // Forwards rl_tips clicks to the fragment's onClick through a debouncing listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EqNearViewPageFragment target = this.target;
    // A second unbind throws. The target is cleared before the fields so that this check holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sbMg = null;
    target.tipsMg = null;
    target.sbDistance = null;
    target.tipsDistance = null;
    target.filterTips = null;
    target.llFilter = null;
    target.filterArrow = null;

    rlTipsView.setOnClickListener(null);
    rlTipsView = null;
  }
}
