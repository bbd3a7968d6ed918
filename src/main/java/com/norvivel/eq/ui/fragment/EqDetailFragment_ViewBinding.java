/*
 * Connects the views of the detail layout to EqDetailFragment's fields and sends clicks on seven
 * of them to its single onClick. The constructor looks up each view as required, so a missing id
 * or wrong view class throws at once, before the fragment uses the field. Clickable views are also
 * kept in this object's own fields, because unbind must detach their listeners after clearing the
 * fragment's fields. unbind may run once; a second call throws because the target has already been
 * cleared.
 */
package com.norvivel.eq.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.eq.ui.base.BaseMapFragment_ViewBinding;
import com.norvivel.eqpro.R;

public class EqDetailFragment_ViewBinding extends BaseMapFragment_ViewBinding {
  /**
   * Held only so unbind can clear its fields; null after unbind.
   */
  private EqDetailFragment target;

  private View eqFromView;

  private View errorLayoutView;

  private View historyView;

  private View favView;

  private View shareView;

  private View detailView;

  private View changeLayerView;

  @UiThread
  public EqDetailFragment_ViewBinding(final EqDetailFragment target, View source) {
    super(target, source);

    this.target = target;

    // Reused for each clickable view so it can be cast to a field and also kept for unbind.
    View view;
    target.depth = Utils.findRequiredViewAsType(source, R.id.eq_depth, "field 'depth'", TextView.class);
    target.mg = Utils.findRequiredViewAsType(source, R.id.eq_mg, "field 'mg'", TextView.class);
    target.mgstr = Utils.findRequiredViewAsType(source, R.id.eq_mgstr, "field 'mgstr'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.eq_distance, "field 'distance'", TextView.class);
    target.region = Utils.findRequiredViewAsType(source, R.id.eq_region, "field 'region'", TextView.class);
    // eq_from is both the type text field and a click target, so it is found once and cast
    // separately.
    view = Utils.findRequiredView(source, R.id.eq_from, "field 'type' and method 'onClick'");
    target.type = Utils.castView(view, R.id.eq_from, "field 'type'", TextView.class);
    eqFromView = view;
    // The debouncing listener drops a click that quickly follows another, so rapid taps do not run
    // onClick twice, such as a double favourite toggle.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.utime = Utils.findRequiredViewAsType(source, R.id.eq_utime, "field 'utime'", TextView.class);
    target.lonx = Utils.findRequiredViewAsType(source, R.id.eq_lon, "field 'lonx'", TextView.class);
    target.latx = Utils.findRequiredViewAsType(source, R.id.eq_lat, "field 'latx'", TextView.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.eq_img, "field 'img'", ImageView.class);
    target.tfav = Utils.findRequiredViewAsType(source, R.id.tv_fav, "field 'tfav'", TextView.class);
    target.moreNum = Utils.findRequiredViewAsType(source, R.id.eq_more_num, "field 'moreNum'", TextView.class);
    // The error layout is both a field and a click target; tapping it retries the detail request
    // through onClick.
    view = Utils.findRequiredView(source, R.id.error_layout, "method 'onClick'");
    target.mErrorLayout = Utils.castView(view, R.id.error_layout, "field 'mErrorLayout'", EmptyLayout.class);
    errorLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_bottom_history, "method 'onClick'");
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_bottom_fav, "method 'onClick'");
    favView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_bottom_share, "method 'onClick'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_bottom_detail, "method 'onClick'");
    detailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_chg_layer, "method 'onClick'");
    changeLayerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears the target first so a repeated call fails fast, then nulls the fragment's fields,
   * detaches all seven listeners and lets the base class release its own bindings last.
   */
  @Override
  public void unbind() {
    EqDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.depth = null;
    target.mg = null;
    target.mgstr = null;
    target.distance = null;
    target.region = null;
    target.type = null;
    target.utime = null;
    target.lonx = null;
    target.latx = null;
    target.img = null;
    target.tfav = null;
    target.moreNum = null;
    target.mErrorLayout = null;

    eqFromView.setOnClickListener(null);
    eqFromView = null;
    errorLayoutView.setOnClickListener(null);
    errorLayoutView = null;
    historyView.setOnClickListener(null);
    historyView = null;
    favView.setOnClickListener(null);
    favView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    detailView.setOnClickListener(null);
    detailView = null;
    changeLayerView.setOnClickListener(null);
    changeLayerView = null;

    super.unbind();
  }
}
