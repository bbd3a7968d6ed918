/*
 * Handles registration by phone: requestValidCode checks the number, starts a 60-second countdown
 * that locks the code button and asks the server for an SMS code; submitRegister checks all three
 * fields, shows a progress dialog and posts them. A reply that is OK and has its verify flag set
 * is treated as a login: cookies and the user are saved, the HTTP client is refreshed, user-change
 * and avatar broadcasts are sent, and the screen closes.
 */
package com.norvivel.eq.ui;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvivel.core.BaseAppContext;
import com.norvivel.core.base.BaseActivity;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.bean.Result;
import com.norvivel.core.bean.User;
import com.norvivel.core.services.http.HttpClientManager;
import com.norvivel.core.services.http.HttpResponseHandler;
import com.norvivel.eq.bean.RespLogon;
import com.norvivel.eq.service.EqApi;
import com.norvivel.eqpro.R;

import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.cookie.Cookie;

/**
 * 注册界面：手机号、短信验证码和密码，注册成功即登录
 */
public class RegisterActivity extends BaseActivity {
	/**
	 * The type value sent with the SMS code request.
	 */
	private static final int REGISTER_USER = 1;
	private ValidCodeTimer validCodeTimer;
	// UI references.
	private EditText mEtUsername;
	private EditText mEtValidCode;
	private EditText mEtPassword;
	private Button getValidBtn;

	@Override
	protected int getDefaultTitleResId() {
		return R.string.register;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_register;
	}

	@Override
	protected boolean shouldHideToolbar() {
		return true;
	}

	@Override
	public void initViews() {
		mEtUsername = (EditText) findViewById(R.id.et_username);
		mEtValidCode = (EditText) findViewById(R.id.et_validCode);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		getValidBtn = (Button) findViewById(R.id.btn_get_vcode);
		getValidBtn.setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		// 60000 ms in steps of 1000 ms gives about one tick per second for a minute, after which
		// onFinish restores the button.
		validCodeTimer = new ValidCodeTimer(60000, 1000);
	}

	/**
	 * 请求服务器发送验证码
	 */
	private void requestValidCode() {
		if (mEtUsername.length() == 0) {
			mEtUsername.requestFocus();
			mEtUsername.setError(getString(R.string.hint_phone));
			return;
		}

		// The countdown starts before the request and is not stopped on failure, so the button
		// stays locked for the full minute either way.
		validCodeTimer.start();

		EqApi.sendValidCode(mEtUsername.getText().toString(), REGISTER_USER,
			new HttpResponseHandler<Result>() {

				@Override
				public void onFailure(String errMsg) {
					// The base handler gets the app's own network-error text in place of errMsg.
					super.onFailure(getString(R.string.net_error));
				}

				@Override
				public void onSuccess(int code, Result result) {
					if (result.OK()) {
						BaseApplication.showShortToast(R.string.valid_code_sent);
					} else {
						BaseApplication.showToast(result.getReason());
					}
				}
			});
	}

	/**
	 * 提交注册
	 */
	private void submitRegister() {
		if (mEtUsername.length() == 0) {
			mEtUsername.requestFocus();
			mEtUsername.setError(getString(R.string.hint_phone));
			return;
		}
		if (mEtValidCode.length() == 0) {
			mEtValidCode.requestFocus();
			mEtValidCode.setError(getString(R.string.hint_valid_code));
			return;
		}
		if (mEtPassword.length() == 0) {
			mEtPassword.requestFocus();
			mEtPassword.setError(getString(R.string.hint_password));
			return;
		}

		final String account = mEtUsername.getText().toString();
		final String password = mEtPassword.getText().toString();

		showProgressDialog(R.string.progress_register);

		EqApi.register(account, password, mEtValidCode.getText().toString(), new HttpResponseHandler<RespLogon>() {
			@Override
			public void onFailure(String errMsg) {
				super.onFailure(getString(R.string.net_error));
			}

			@Override
			public void onSuccess(int code, RespLogon result) {
				// Both the OK flag and getVerify must hold; otherwise the server's reason is shown
				// and the screen stays open.
				if (result.OK() && result.getVerify()) {
					handleRegisterResult(result.getUser(), account, password);
				} else {
					BaseApplication.showToast(result.getReason());
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Closes the dialog opened at the start of submitRegister.
				dismissProgressDialog();
			}
		});
	}

	/**
	 * 注册成功后服务器已登录：与登录界面一样保存cookie和用户信息
	 */
	private void handleRegisterResult(User user, String account, String password) {
		CookieStore cookieStore = (CookieStore) HttpClientManager.getHttpClient().getHttpContext()
				.getAttribute("http.cookie-store");
		// Cookies are joined as name=value; pairs, so a=1 and b=2 give "a=1;b=2;", and the cookie
		// property is left untouched when no store exists.
		String tmpcookies = "";
		if (cookieStore != null) {
			for (Cookie cookie : cookieStore.getCookies()) {
				tmpcookies += cookie.getName() + "=" + cookie.getValue() + ";";
			}
			BaseAppContext.getInstance().setProperty("cookie", tmpcookies);
		}
		// The entered account and password are stored on the user with remember-me set before
		// saving, and the cookie string is captured before refreshHttpClient runs.
		user.setUsername(account);
		user.setPassword(password);
		user.setIsRememberMe(true);
		BaseAppContext.getInstance().saveUserInfo(user);
		HttpClientManager.refreshHttpClient();
		BaseApplication.showShortToast(R.string.register_success);
		sendBroadcast(new Intent(PageNavigator.ACTION_USER_CHANGE));
		sendBroadcast(new Intent(PageNavigator.ACTION_REFRESH_AVATAR));
		finish();
	}

	class ValidCodeTimer extends CountDownTimer {

		public ValidCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getValidBtn.setText(R.string.get_valid_code);
			getValidBtn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// millisUntilFinished / 1000 truncates, so 59999 ms shows 59.
			getValidBtn.setEnabled(false);
			getValidBtn.setText(getString(R.string.valid_code_wait, millisUntilFinished / 1000));
		}
	}

	@Override
	public void finish() {
		// Cancelling here stops ticks from touching the button after the screen closes.
		if (validCodeTimer != null)
			validCodeTimer.cancel();
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_vcode:
			requestValidCode();
			break;
		case R.id.btn_register:
			submitRegister();
			break;
		default:
			break;
		}
	}
}
