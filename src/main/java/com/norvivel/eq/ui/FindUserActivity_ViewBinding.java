/*
 * Butter Knife binding for FindUserActivity. The constructor finds each required view under the
 * source view, casts it and assigns it to the activity's fields. It also routes clicks on the
 * password switch to the activity's onClick through a debouncing listener. unbind reverses this by
 * nulling the fields and the listener, and it may run only once.
 */
package com.norvivel.eq.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvivel.eqpro.R;

public class FindUserActivity_ViewBinding implements Unbinder {
  private FindUserActivity target;

  private View viewPwdSwitch;

  @UiThread
  public FindUserActivity_ViewBinding(FindUserActivity target) {
    // Uses the window's decor view as the root for every view lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FindUserActivity_ViewBinding(final FindUserActivity target, View source) {
    this.target = target;

    View view;
    target.mEtUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'mEtUsername'", EditText.class);
    target.mEtValidCode = Utils.findRequiredViewAsType(source, R.id.et_validCode, "field 'mEtValidCode'", EditText.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
    target.getValidBtn = Utils.findRequiredViewAsType(source, R.id.btn_get_vcode, "field 'getValidBtn'", Button.class);
    target.uptUserPwdBtn = Utils.findRequiredViewAsType(source, R.id.btn_uptUserPwd, "field 'uptUserPwdBtn'", Button.class);
    // The switch needs both a field and a click handler, so the raw view is fetched first. It is
    // then cast for the field and kept in viewPwdSwitch so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.pwd_switch, "field 'switchButton' and method 'onClick'");
    target.switchButton = Utils.castView(view, R.id.pwd_switch, "field 'switchButton'", Button.class);
    viewPwdSwitch = view;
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
    FindUserActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtUsername = null;
    target.mEtValidCode = null;
    target.mEtPassword = null;
    target.getValidBtn = null;
    target.uptUserPwdBtn = null;
    target.switchButton = null;

    viewPwdSwitch.setOnClickListener(null);
    viewPwdSwitch = null;
  }
}
