/*
 * Login screen for password login and for WeChat, Sina and QQ open-id login. Both paths end in
 * handleLoginResult. It copies the shared HTTP client's cookies into app properties, saves the
 * user with the typed credentials and flags, and refreshes the client. It then finishes with
 * RESULT_OK and sends user-change and avatar broadcasts. Password login runs validateInput first,
 * which returns true when the attempt must stop.
 */
package com.norvivel.eq.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.norvivel.core.BaseAppContext;
import com.norvivel.core.base.BaseActivity;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.services.http.HttpClientManager;
import com.norvivel.core.services.http.HttpResponseHandler;
import com.norvivel.core.utils.DialogUtils;
import com.norvivel.core.utils.LogUtils;
import com.norvivel.core.utils.NetworkUtils;
import com.norvivel.eq.bean.RespLogon;
import com.norvivel.eq.service.EqApi;
import com.norvivel.eq.utils.AppUtils;
import com.norvivel.eqpro.R;

import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.cookie.Cookie;

import openid.OpenIdSignIn;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Used as the log tag when cookie names are logged.
	 */
	protected static final String TAG = LoginActivity.class.getSimpleName();

	private static final String REQUEST_CODE_KEY = "BUNDLE_KEY_REQUEST_CODE";
	public static final int REQUEST_CODE_LOGIN = 1000;
	public static final int RESULT_CODE_NONE = 0;
	public static final String LOGIN_BEAN_KEY = "bundle_key_loginbean";

	// UI references.
	@BindView(R.id.et_username)
	EditText mEtUserName;
	@BindView(R.id.et_password)
	EditText mEtPassword;
	@BindView(R.id.pwd_switch)
	Button switchButton;
	/**
	 * Always 0. It is placed in the result intent under REQUEST_CODE_KEY.
	 */
	private final int loginRequestCode = 0;
	private boolean hasSwitchedShow = true;
	/**
	 * Set only by submitLogin and written into the saved user by handleLoginResult. Open-id logins
	 * therefore store whatever the last password attempt left, which starts as empty strings.
	 */
	private String username = "", password = "";

	@Override
	protected int getDefaultTitleResId() {
		return R.string.login;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_login;
	}

	/**
	 * 用户登录验证
	 */
	private void submitLogin() {
		// A true result means a field is missing or there is no network.
		if (validateInput())
			return;

		username = mEtUserName.getText().toString();
		password = mEtPassword.getText().toString();

		showProgressDialog(R.string.progress_login);

		EqApi.login(username, password, new HttpResponseHandler<RespLogon>() {
			@Override
			public void onFailure(String errMsg) {
				// Replaces the server's message with the localized net_error text before the base
				// handler sees it.
				super.onFailure(LoginActivity.this.getString(R.string.net_error));
			}

			@Override
			public void onSuccess(int code, RespLogon result) {
				// Login needs both OK and verify. Otherwise any stored login info is cleared and
				// the server's reason is shown.
				if (result.OK() && result.getVerify()) {
					handleLoginResult(result, false);
				} else {
					BaseAppContext.getInstance().clearLoginInfo();
					BaseApplication.showToast(result
							.getReason());
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgressDialog();
			}
		});
	}

	/**
	 * 登录结果处理
	 */
	private void handleLoginResult(RespLogon result, boolean isOpenID) {
		// A non-OK result does nothing, so the screen stays open.
		if (result.OK()) {
			// 保存cookie
			CookieStore cookieStore = (CookieStore) HttpClientManager.getHttpClient().getHttpContext()
					.getAttribute("http.cookie-store");
			String tmpcookies = "";
			if (cookieStore != null) {
				for (Cookie cookie : cookieStore.getCookies()) {
					LogUtils.logTag(TAG,
							"cookie:" + cookie.getName());
					// Cookies are joined as name=value pairs, each ending in a semicolon; cookies
					// a=1 and b=2 give "a=1;b=2;".
					tmpcookies += cookie.getName() + "=" + cookie.getValue()
							+ ";";
				}
				BaseAppContext.getInstance().setProperty("cookie", tmpcookies);
				// Applies the cookie read back from the app context, so the client matches what
				// was just stored.
				HttpClientManager
						.setCookie(HttpClientManager.getCookie(BaseAppContext.getInstance()));
			}
			// 保存登录信息
			result.getUser().setUsername(username);
			result.getUser().setPassword(password);
			result.getUser().setIsRememberMe(true);
			result.getUser().setIsOpenID(isOpenID);
			BaseAppContext.getInstance().saveUserInfo(
					result.getUser());
			// Rebuilt after the user is saved, so the new client sees the new login state.
			HttpClientManager.refreshHttpClient();
			dismissProgressDialog();
			finishWithResult();
		}
	}

	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra(REQUEST_CODE_KEY, loginRequestCode);
		setResult(RESULT_OK, intent);
		sendBroadcast(new Intent(PageNavigator.ACTION_USER_CHANGE));
		sendBroadcast(new Intent(PageNavigator.ACTION_REFRESH_AVATAR));
		finish();
	}

	/**
	 * 使用第三方授权登陆
	 */
	private void loginWithOpenId(final String catalog, final String openIdInfo) {
		// This path uses its own dialog, shown in onStart and dismissed in onFinish. Failures are
		// left to the base handler's onFailure.
		final ProgressDialog dialog = DialogUtils.createProgressDialog(
				LoginActivity.this, "登陆中...");
		EqApi.openIdLogin(catalog, openIdInfo,
				new HttpResponseHandler<RespLogon>() {
					@Override
					public void onSuccess(int code, RespLogon result) {
						if (result.OK()) {
							handleLoginResult(result, true);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dialog.dismiss();
					}

					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}
				});
	}

	/**
	 * 验证输入内容
	 */
	private boolean validateInput() {
		boolean cancel = false;
		View focusView = null;

		// Network is checked first. When offline, only a toast appears and no field gets focus.
		if (!NetworkUtils.isNetworkConnected()) {
			BaseApplication.showShortToast(R.string.tip_no_internet);
			cancel = true;
		}
		// Check for a valid user or email address.
		else if (mEtUserName.length() == 0) {
			mEtUserName.setError("请输入手机号/用户名/邮箱");
			focusView = mEtUserName;
			cancel = true;
		}
		// Check for a valid password.
		else if (mEtPassword.length() == 0) {
			mEtPassword.setError("请输入密码");
			focusView = mEtPassword;
			cancel = true;
		}

		// The else-if chain flags only the first problem, so at most one field is focused.
		if (focusView != null) {
			// There was an error; don't attempt login and focus the first form
			// field with an error.
			focusView.requestFocus();
		}

		return cancel;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.print("onActivityResult-->" + requestCode + " | resultCode:"
				+ resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Results for REQUEST_CODE_LOGIN carry a RespLogon under LOGIN_BEAN_KEY and are handled as
		// open-id logins. A null intent or bean is ignored.
		case REQUEST_CODE_LOGIN:
			if (data == null) {
				return;
			}
			RespLogon logonId = (RespLogon) data
					.getSerializableExtra(LOGIN_BEAN_KEY);

			if (logonId != null)
				handleLoginResult(logonId, true);
			break;

		}
	}

	@Override
	protected boolean shouldHideToolbar() {
		return true;
	}

	@Override
	public void initData(android.os.Bundle savedInstanceState) {
	}

	@Override
	public void initViews() {
		// The switch is not in the @OnClick list, so its listener is attached here. Both routes
		// end in onClick.
		switchButton.setOnClickListener(this);
	}

	@Override
	@OnClick({ R.id.btn_login, R.id.ll_sina_login,
			R.id.ll_wx_login, R.id.ll_qq_login, R.id.tv_register,
			R.id.tv_findPwd })
	public void onClick(View v) {
		// Handle item selection
		switch (v.getId()) {
		case R.id.btn_login:
			submitLogin();
			break;
		case R.id.pwd_switch:
			// hasSwitchedShow: the password is hidden, and the tap shows it; the next hides it
			mEtPassword.setTransformationMethod(hasSwitchedShow ? HideReturnsTransformationMethod.getInstance()
					: PasswordTransformationMethod.getInstance());
			hasSwitchedShow = !hasSwitchedShow;
			break;
		case R.id.ll_qq_login:
			// QQ and WeChat proceed only if their app is installed; otherwise the tap does
			// nothing. Sina has no such check.
			if (AppUtils.isQqInstalled(this)) {
				loginWithQq();
			}
			break;
		case R.id.ll_sina_login:
			loginWithSina();
			break;
		case R.id.ll_wx_login:
			if (AppUtils.isWeChatInstalled(this)) {
				loginWithWeChat();
			}
			break;
		case R.id.tv_register:
			PageNavigator.openRegister(this);
			break;
		case R.id.tv_findPwd:
			PageNavigator.openFindUser(this);
			break;
		default:
			break;
		}
	}

	/**
	 * 微信登陆
	 */
	private void loginWithWeChat() {
		// The value returned by OpenIdSignIn.signIn is sent to the server as openIdInfo.
		loginWithOpenId("wechat", OpenIdSignIn.signIn(this));
	}

	/**
	 * 新浪微博登陆
	 */
	private void loginWithSina() {
		loginWithOpenId("sina", OpenIdSignIn.signIn(this));
	}

	/**
	 * QQ登陆
	 */
	private void loginWithQq() {
		loginWithOpenId("qq", OpenIdSignIn.signIn(this));
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从注册页返回时已登录，关闭登录页
		if (BaseAppContext.getInstance().isLogin())
			finish();
	}
}
