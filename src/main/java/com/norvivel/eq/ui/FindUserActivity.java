/*
 * Password reset screen. The user enters a phone number, asks for an SMS code, then submits the
 * code with a new password. A 60-second countdown locks the get-code button and shows the seconds
 * left, then unlocks it. The reset request shows a progress dialog that is dismissed in the
 * handler's onFinish. A successful reset calls finish, which cancels the timer and saves the typed
 * username in app preferences.
 */
package com.norvivel.eq.ui;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.norvivel.core.base.BaseActivity;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.bean.Result;
import com.norvivel.core.services.http.HttpResponseHandler;
import com.norvivel.core.utils.LogUtils;
import com.norvivel.eq.bean.RespLogon;
import com.norvivel.eq.service.EqApi;
import com.norvivel.eqpro.R;

/**
 * 找回密码界面
 */
public class FindUserActivity extends BaseActivity {
	/**
	 * Created in initViews. finish() cancels it, so it must exist before the activity can finish.
	 */
	private ValidCodeTimer validCodeTimer ;
	// UI references.
	@BindView(R.id.et_username)
	EditText mEtUsername;
	@BindView(R.id.et_validCode)
	EditText mEtValidCode;
	@BindView(R.id.et_password)
	EditText mEtPassword;
	@BindView(R.id.btn_get_vcode)
	Button getValidBtn;
	@BindView(R.id.btn_uptUserPwd)
	Button uptUserPwdBtn;	
	@BindView(R.id.pwd_switch)
	Button switchButton;
	/**
	 * True while the password is masked, so the next toggle reveals it.
	 */
	private boolean hasSwitchedShow = true;
	/**
	 * Passed as the second argument of sendValidCode for this screen's code requests.
	 */
	private static final int CHANGE_USER = 2;
	
	 
	@Override
	public void initViews() {
        uptUserPwdBtn.setOnClickListener(this);
		getValidBtn.setOnClickListener(this);
		// 60000 ms in 1000 ms steps gives about sixty ticks before onFinish unlocks the button.
		validCodeTimer = new ValidCodeTimer(60000, 1000);
	}

	/**
	 * 请求服务器获取验证码
	 */
	private void requestValidCode() {
		if (mEtUsername.length() == 0) {
			mEtUsername.requestFocus();
			BaseApplication.showToast("请输入手机号");
			return;
		}

		// The countdown starts before the request is sent, so the button stays locked even if the
		// request fails. Only the timer's onFinish unlocks it.
		validCodeTimer.start();

		EqApi.sendValidCode(mEtUsername.getText().toString(), CHANGE_USER,
			 new HttpResponseHandler<Result>() {

				@Override
				public void onFailure(String errMsg) {
					BaseApplication.showShortToast(R.string.Share_txt_error);
				}

				@Override
				public void onSuccess(int code, Result result) {
					if (result.OK()) {
						getValidBtn.setEnabled(false);
						BaseApplication.showToast("获取成功，请留意短信息.");
					} else {
						BaseApplication.showToast(result.getReason());
					}
				}
			});
	}
	/**
	 * 通过按钮控制显示密码
	 */
	private void togglePasswordVisibility(){
		if (hasSwitchedShow) {
			switchButton.setSelected(true);
			mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			switchButton.setSelected(false);
			mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		hasSwitchedShow = !hasSwitchedShow;
		mEtPassword.postInvalidate();
		// 切换后将光标定位到末尾
		Editable spanText = mEtPassword.getText();
		if (spanText instanceof Spannable) {
			Spannable spanRText = (Spannable) spanText;
			Selection.setSelection(spanRText, spanText.length());			
		}		
	}
	
	/**
	 * 提交新密码到服务器
	 */
	private void submitNewPassword() {
		// Each check stops at the first empty field and focuses it, so at most one toast appears.
		if (mEtUsername.length() == 0) {
			mEtUsername.requestFocus();
			BaseApplication.showToast("请输入手机号");
			return;
		}
		if (mEtValidCode.length() == 0) {
			mEtValidCode.requestFocus();
			BaseApplication.showToast("请输验证码");
			return;
		}
		if (mEtPassword.length() == 0) {
			mEtPassword.requestFocus();
			BaseApplication.showToast("请输入密码");
			return;
		}
		
		String account = mEtUsername.getText().toString();
		String newPassword = mEtPassword.getText().toString();
		String validCode = mEtValidCode.getText().toString();
		
		// Dismissed in the handler's onFinish, whether the request succeeds or fails.
		showProgressDialog(R.string.progress_uptpassword);

		EqApi.resetPassword(account, validCode,newPassword ,new HttpResponseHandler<RespLogon>() {
			
			@Override
			public void onFailure(String errMsg) {
				LogUtils.log(errMsg);
				BaseApplication.showShortToast(R.string.Share_txt_error);
			}

			@Override
			public void onSuccess(int code, RespLogon result) {
				LogUtils.log("statusCode-" + code);
				if (result.OK()) {					
					BaseApplication.showToast("密码更新成功");
					// This calls the overridden finish, which also stores the username.
					finish();
				} else {
					BaseApplication.showToast(result.getReason());
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgressDialog();
			}
		});
	}
	
	
	class ValidCodeTimer extends CountDownTimer{

		public ValidCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getValidBtn.setText("重新获取");
			getValidBtn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
			getValidBtn.setEnabled(false);
			// Integer division truncates: 45300 ms left shows "(45s)后再获取".
			getValidBtn.setText("("+millisUntilFinished/1000+"s"+")后再获取");
		}
		
	}

	@Override
	public void finish() {
	    // Stops pending ticks so they no longer update the button after the screen closes.
	    validCodeTimer.cancel();
        //暂存用户名
	    BaseApplication.putAppPrefString("user.tmp.logo",
	    				mEtUsername.getText().toString());
	    super.finish();
	}

	@Override
	@OnClick(R.id.pwd_switch)
	public void onClick(View v) {
		 // Handle item selection
        switch (v.getId()) {
		case R.id.btn_uptUserPwd:
			submitNewPassword();
			break;
		case R.id.btn_get_vcode:
			requestValidCode();
			break;
		case R.id.pwd_switch:
			togglePasswordVisibility();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_finduser;
	}

	@Override
	public void initData(android.os.Bundle savedInstanceState) {
	}

	@Override
	protected boolean shouldHideToolbar() {
		return true;
	}
	
}
