/*
 * Binds NotifEditFragment's views from its inflated layout. The constructor looks up each id,
 * assigns the view to the fragment's field, and routes clicks on the two time fields and the
 * search, clear and test buttons to the fragment's onClick. It keeps the five clickable views so
 * unbind can detach their listeners. unbind also nulls every bound field and may succeed only
 * once.
 */
package com.norvivel.eq.ui.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvivel.core.widget.togglebutton.ToggleButton;
import com.norvivel.eqpro.R;

public class NotifEditFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which then uses null here to detect a second call.
   */
  private NotifEditFragment target;

  /**
   * The five clickable views are held only so unbind can remove their listeners.
   */
  private View viewSDate;

  private View viewEDate;

  private View viewSearch;

  private View viewClear;

  private View viewTest;

  @UiThread
  public NotifEditFragment_ViewBinding(final NotifEditFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is missing or the view has another type. The quoted
    // text names the field in that error.
    target.mgSpinner = Utils.findRequiredViewAsType(source, R.id.filter_mg, "field 'mgSpinner'", Spinner.class);
    // tv_sdate is both a field and a click target. It is found once as a plain View, cast for the
    // field, then given a listener.
    view = Utils.findRequiredView(source, R.id.tv_sdate, "field 'tvSDate' and method 'onClick'");
    target.tvSDate = Utils.castView(view, R.id.tv_sdate, "field 'tvSDate'", TextView.class);
    viewSDate = view;
    // DebouncingOnClickListener suppresses repeated clicks in quick succession, so a burst of taps
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.soundChoose = Utils.findRequiredViewAsType(source, R.id.filter_sound_choose, "field 'soundChoose'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_edate, "field 'tvEDate' and method 'onClick'");
    target.tvEDate = Utils.castView(view, R.id.tv_edate, "field 'tvEDate'", TextView.class);
    viewEDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.filterToggle = Utils.findRequiredViewAsType(source, R.id.filter_toggle, "field 'filterToggle'", ToggleButton.class);
    target.quiteModeCB = Utils.findRequiredViewAsType(source, R.id.filter_cb_quite, "field 'quiteModeCB'", CheckBox.class);
    target.SoundCB = Utils.findRequiredViewAsType(source, R.id.filter_cb_sound, "field 'SoundCB'", CheckBox.class);
    target.vibrateCB = Utils.findRequiredViewAsType(source, R.id.filter_cb_vibrate, "field 'vibrateCB'", CheckBox.class);
    target.nearByKm = Utils.findRequiredViewAsType(source, R.id.filter_nearby_km, "field 'nearByKm'", RadioGroup.class);
    target.locationRg = Utils.findRequiredViewAsType(source, R.id.filter_loction, "field 'locationRg'", RadioGroup.class);
    target.customLoc = Utils.findRequiredViewAsType(source, R.id.f_loction_cu, "field 'customLoc'", RadioButton.class);
    target.wwLoc = Utils.findRequiredViewAsType(source, R.id.f_loction_ww, "field 'wwLoc'", RadioButton.class);
    target.nearLoc = Utils.findRequiredViewAsType(source, R.id.f_loction_near, "field 'nearLoc'", RadioButton.class);
    target.filterDistance = Utils.findRequiredViewAsType(source, R.id.filter_distance, "field 'filterDistance'", LinearLayout.class);
    target.near1000 = Utils.findRequiredViewAsType(source, R.id.f_nearby_1000, "field 'near1000'", RadioButton.class);
    target.near500 = Utils.findRequiredViewAsType(source, R.id.f_nearby_500, "field 'near500'", RadioButton.class);
    target.near250 = Utils.findRequiredViewAsType(source, R.id.f_nearby_250, "field 'near250'", RadioButton.class);
    target.near100 = Utils.findRequiredViewAsType(source, R.id.f_nearby_100, "field 'near100'", RadioButton.class);
    // search, clear and test have no fields on the fragment. Their views are kept only here, for
    // unbind.
    view = Utils.findRequiredView(source, R.id.search_btn, "method 'onClick'");
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_btn, "method 'onClick'");
    viewClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_test_btn, "method 'onClick'");
    viewTest = view;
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
    // A second call throws IllegalStateException because target is already null.
    NotifEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mgSpinner = null;
    target.tvSDate = null;
    target.soundChoose = null;
    target.tvEDate = null;
    target.filterToggle = null;
    target.quiteModeCB = null;
    target.SoundCB = null;
    target.vibrateCB = null;
    target.nearByKm = null;
    target.locationRg = null;
    target.customLoc = null;
    target.wwLoc = null;
    target.nearLoc = null;
    target.filterDistance = null;
    target.near1000 = null;
    target.near500 = null;
    target.near250 = null;
    target.near100 = null;

    // Removing the listeners drops the views' references to the fragment through the anonymous
    // listener objects.
    viewSDate.setOnClickListener(null);
    viewSDate = null;
    viewEDate.setOnClickListener(null);
    viewEDate = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;
    viewClear.setOnClickListener(null);
    viewClear = null;
    viewTest.setOnClickListener(null);
    viewTest = null;
  }
}
