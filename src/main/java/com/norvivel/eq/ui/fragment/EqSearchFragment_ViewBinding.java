/*
 * Extends the list binding for the search page. The base constructor runs first, so the shared
 * list fields are set before rlResult is bound. Then five views get debounced listeners that all
 * forward to the same target.onClick, which must tell them apart by the clicked view. Each
 * listener view is kept in a field only so unbind can detach its listener.
 */
package com.norvivel.eq.ui.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvivel.eq.ui.base.BaseListFragment_ViewBinding;
import com.norvivel.eqpro.R;

/**
 * Binds rl_result and routes clicks on search_btn, clear_btn, ll_sdate, ll_edate and the raw id
 * 2131230894 to onClick. The base class binding handles the shared list views.
 */
public class EqSearchFragment_ViewBinding extends BaseListFragment_ViewBinding {
  /**
   * Kept apart from the base class's private target so the subclass's own fields can be reached;
   * each class clears its own copy on unbind.
   */
  private EqSearchFragment target;

  private View searchBtnView;

  private View clearBtnView;

  private View sdateView;

  private View edateView;

  private View view2131230894;

  @UiThread
  public EqSearchFragment_ViewBinding(final EqSearchFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, unlike the optional base fields. The search
    // layout must therefore contain rl_result and all five click ids.
    target.rlResult = Utils.findRequiredViewAsType(source, R.id.rl_result, "field 'rlResult'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.search_btn, "method 'onClick'");
    searchBtnView = view;
    // DebouncingOnClickListener drops clicks that arrive right after one already handled, so a
    // quick double tap on search reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_btn, "method 'onClick'");
    clearBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sdate, "method 'onClick'");
    sdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_edate, "method 'onClick'");
    edateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The raw id keeps its value; public.xml pins it (the search form in fragment_eq_search).
    view = Utils.findRequiredView(source, 2131230894, "method 'onClick'");
    view2131230894 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EqSearchFragment target = this.target;
    // A second unbind throws. The listeners are cleared before the base bindings are released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlResult = null;

    searchBtnView.setOnClickListener(null);
    searchBtnView = null;
    clearBtnView.setOnClickListener(null);
    clearBtnView = null;
    sdateView.setOnClickListener(null);
    sdateView = null;
    edateView.setOnClickListener(null);
    edateView = null;
    view2131230894.setOnClickListener(null);
    view2131230894 = null;

    // super.unbind runs last, after this class's own fields and listeners are released; the base
    // class's own check then guards the shared list fields.
    super.unbind();
  }
}
