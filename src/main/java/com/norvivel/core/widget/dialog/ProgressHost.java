package com.norvivel.core.widget.dialog;

import android.app.ProgressDialog;

import com.norvivel.core.widget.loading.LoadingDialog;

/**
 * Contract for screens that can show and dismiss either a platform ProgressDialog or the app's
 * LoadingDialog. Each show variant returns a dialog of that kind.
 */
public interface ProgressHost {

    ProgressDialog showProgressDialog();

    ProgressDialog showProgressDialog(int resid);

    ProgressDialog showProgressDialog(String message);

    LoadingDialog showLoading();

    LoadingDialog showLoading(String message);

    void dismissProgressDialog();

    void dismissLoadingDialog();
}
