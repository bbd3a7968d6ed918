/*
 * Connects SettingFragment to its inflated layout. It fills the fragment's ten TextView and three
 * ToggleButton fields by id. It also attaches a debounced click listener to thirteen rows, each
 * forwarding to SettingFragment.onClick, which tells the rows apart by view id. The row views are
 * kept in fields so unbind can remove their listeners. unbind may run once: it nulls the
 * fragment's fields, detaches the listeners and drops the row references, and a second call throws
 * IllegalStateException.
 */
package com.norvivel.eq.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvivel.core.widget.togglebutton.ToggleButton;
import com.norvivel.eqpro.R;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null means the bindings are gone.
   */
  private SettingFragment target;

  /**
   * One field per clickable row, held only so unbind can detach its listener.
   */
  private View viewType;

  private View viewMg;

  private View viewRegion;

  private View viewNoticeMg;

  private View viewNoticeRegion;

  private View viewUnit;

  private View viewAccept;

  private View viewDoubleClickExit;

  private View viewCleanCache;

  private View viewCheckUpgrade;

  private View viewTime;

  private View viewMapTyp;

  private View viewShowFeltRange;

  /**
   * Must run on the UI thread; each lookup fails with an exception naming the field or method in
   * its description string if the id is missing from source.
   */
  @UiThread
  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType also casts, so a view of another class under the id fails here.
    target.mTvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'mTvType'", TextView.class);
    target.mTvMg = Utils.findRequiredViewAsType(source, R.id.tv_mg, "field 'mTvMg'", TextView.class);
    target.mTvRegion = Utils.findRequiredViewAsType(source, R.id.tv_region, "field 'mTvRegion'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvUnit = Utils.findRequiredViewAsType(source, R.id.tv_unit, "field 'mTvUnit'", TextView.class);
    target.mTvMap = Utils.findRequiredViewAsType(source, R.id.tv_map, "field 'mTvMap'", TextView.class);
    target.mTvNoticeMg = Utils.findRequiredViewAsType(source, R.id.tv_notice_mg, "field 'mTvNoticeMg'", TextView.class);
    target.mTvNoticeRegion = Utils.findRequiredViewAsType(source, R.id.tv_notice_region, "field 'mTvNoticeRegion'", TextView.class);
    target.mTbFeltRange = Utils.findRequiredViewAsType(source, R.id.tb_show_feltRange, "field 'mTbFeltRange'", ToggleButton.class);
    target.mTbDoubleClickExit = Utils.findRequiredViewAsType(source, R.id.tb_double_click_exit, "field 'mTbDoubleClickExit'", ToggleButton.class);
    // The tb_accept toggle lands in mTbNotification.
    target.mTbNotification = Utils.findRequiredViewAsType(source, R.id.tb_accept, "field 'mTbNotification'", ToggleButton.class);
    target.mTvCacheSize = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'mTvCacheSize'", TextView.class);
    target.mTvVersionStatus = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersionStatus'", TextView.class);
    viewType = Utils.findRequiredView(source, R.id.rl_type, "method 'onClick'");
    // DebouncingOnClickListener drops a click that comes too soon after another, so a quick double
    // tap opens one dialog, not two.
    viewType.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    viewMg = Utils.findRequiredView(source, R.id.rl_mg, "method 'onClick'");
    viewMg.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    viewRegion = Utils.findRequiredView(source, R.id.rl_region, "method 'onClick'");
    viewRegion.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    viewNoticeMg = Utils.findRequiredView(source, R.id.rl_notice_mg, "method 'onClick'");
    viewNoticeMg.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    viewNoticeRegion = Utils.findRequiredView(source, R.id.rl_notice_region, "method 'onClick'");
    viewNoticeRegion.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    viewUnit = Utils.findRequiredView(source, R.id.rl_unit, "method 'onClick'");
    viewUnit.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The accept row forwards to onClick, which flips mTbNotification.
    viewAccept = Utils.findRequiredView(source, R.id.rl_accept, "method 'onClick'");
    viewAccept.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    viewDoubleClickExit = Utils.findRequiredView(source, R.id.rl_double_click_exit, "method 'onClick'");
    viewDoubleClickExit.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The clean-cache row leads to the confirmation dialog in SettingFragment.
    viewCleanCache = Utils.findRequiredView(source, R.id.rl_clean_cache, "method 'onClick'");
    viewCleanCache.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    viewCheckUpgrade = Utils.findRequiredView(source, R.id.rl_check_upgrade, "method 'onClick'");
    viewCheckUpgrade.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    viewTime = Utils.findRequiredView(source, R.id.rl_time, "method 'onClick'");
    viewTime.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    viewMapTyp = Utils.findRequiredView(source, R.id.rl_mapTyp, "method 'onClick'");
    viewMapTyp.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Thirteen rows in all, matching the ids in the fragment's @OnClick list.
    viewShowFeltRange = Utils.findRequiredView(source, R.id.rl_show_feltRange, "method 'onClick'");
    viewShowFeltRange.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingFragment target = this.target;
    // Guards against a second unbind, which would find target already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means fragment code that reads a view after unbind sees null.
    target.mTvType = null;
    target.mTvMg = null;
    target.mTvRegion = null;
    target.mTvTime = null;
    target.mTvUnit = null;
    target.mTvMap = null;
    target.mTvNoticeMg = null;
    target.mTvNoticeRegion = null;
    target.mTbFeltRange = null;
    target.mTbDoubleClickExit = null;
    target.mTbNotification = null;
    target.mTvCacheSize = null;
    target.mTvVersionStatus = null;

    // Each listener is removed before its reference is dropped, so the rows no longer forward
    // clicks to the fragment.
    viewType.setOnClickListener(null);
    viewType = null;
    viewMg.setOnClickListener(null);
    viewMg = null;
    viewRegion.setOnClickListener(null);
    viewRegion = null;
    viewNoticeMg.setOnClickListener(null);
    viewNoticeMg = null;
    viewNoticeRegion.setOnClickListener(null);
    viewNoticeRegion = null;
    viewUnit.setOnClickListener(null);
    viewUnit = null;
    viewAccept.setOnClickListener(null);
    viewAccept = null;
    viewDoubleClickExit.setOnClickListener(null);
    viewDoubleClickExit = null;
    viewCleanCache.setOnClickListener(null);
    viewCleanCache = null;
    viewCheckUpgrade.setOnClickListener(null);
    viewCheckUpgrade = null;
    viewTime.setOnClickListener(null);
    viewTime = null;
    viewMapTyp.setOnClickListener(null);
    viewMapTyp = null;
    viewShowFeltRange.setOnClickListener(null);
    viewShowFeltRange = null;
  }
}
