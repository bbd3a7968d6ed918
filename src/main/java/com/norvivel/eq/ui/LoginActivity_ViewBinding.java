/*
 * Connects LoginActivity's views to it: the constructor looks up the two text fields and the
 * password switch into the activity's fields and sends clicks on six views to its onClick, and
 * unbind later clears them all. Each clicked view is also kept here so unbind can remove its
 * listener.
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

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View viewBtnLogin;

  private View viewLlSinaLogin;

  private View viewLlWxLogin;

  private View viewLlQqLogin;

  private View viewTvRegister;

  private View viewTvFindPwd;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // With no root given, lookups search the window's decor view, so the activity's content must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // A missing or wrongly typed view throws at once, using the quoted description in the error
    // text.
    target.mEtUserName = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'mEtUserName'", EditText.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
    target.switchButton = Utils.findRequiredViewAsType(source, R.id.pwd_switch, "field 'switchButton'", Button.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'onClick'");
    viewBtnLogin = view;
    // The debouncing listener ignores further taps on any view bound this way until the main
    // thread has run its next posted task, so one tap gives one onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All six views call the same target.onClick with the tapped view, so the activity must
        // branch on it.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sina_login, "method 'onClick'");
    viewLlSinaLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_wx_login, "method 'onClick'");
    viewLlWxLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_qq_login, "method 'onClick'");
    viewLlQqLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register, "method 'onClick'");
    viewTvRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_findPwd, "method 'onClick'");
    viewTvFindPwd = view;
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
    LoginActivity target = this.target;
    // A second unbind throws instead of running on cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtUserName = null;
    target.mEtPassword = null;
    target.switchButton = null;

    // The listeners capture the activity, so detaching them, together with nulling the fields
    // above, lets the views drop their reference to it.
    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;
    viewLlSinaLogin.setOnClickListener(null);
    viewLlSinaLogin = null;
    viewLlWxLogin.setOnClickListener(null);
    viewLlWxLogin = null;
    viewLlQqLogin.setOnClickListener(null);
    viewLlQqLogin = null;
    viewTvRegister.setOnClickListener(null);
    viewTvRegister = null;
    viewTvFindPwd.setOnClickListener(null);
    viewTvFindPwd = null;
  }
}
