/*
 * Receives the server's answer to a gender change started by GenderChoiceListener, and reaches the
 * fragment only through that listener. On an OK answer it writes the tapped label into the gender
 * row, replaces the fragment's user with the returned one and saves it. Otherwise it toasts the
 * server's reason.
 */
package com.norvivel.eq.ui.fragment;

import com.norvivel.core.BaseAppContext;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.services.http.HttpResponseHandler;
import com.norvivel.eq.bean.RespLogon;

class GenderUpdateCallback extends HttpResponseHandler<RespLogon> {

    final GenderChoiceListener choiceListener;
    final int                  which;

    GenderUpdateCallback(final GenderChoiceListener choiceListener, final int which) {
        this.choiceListener = choiceListener;
        this.which = which;
    }

    @Override
    public void onFailure(String mesage) {
        // The incoming message is replaced by a fixed "gender update failed" text before the base
        // handler gets it.
        super.onFailure("更新性别失败");
    }

    @Override
    public void onSuccess(int statusCode, RespLogon resp) {
        if (resp.OK()) {
            this.choiceListener.fragment.mGender.setText(this.choiceListener.options[this.which]);
            this.choiceListener.fragment.user = resp.getUser();
            BaseAppContext.getInstance().saveUserInfo(this.choiceListener.fragment.user);
            BaseApplication.showToast("更新性别成功.");
        } else {
            BaseApplication.showToast(resp.getReason());
        }
        this.choiceListener.fragment.hideWaitDialog();
    }

    @Override
    public void onFinish() {
        this.choiceListener.fragment.hideWaitDialog();
    }
}
