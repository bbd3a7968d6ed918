/*
 * Base class of the app's page fragments. On attach it records the host activity and opens an
 * object cache. onCreateView inflates the layout a subclass names, and onViewCreated passes the
 * subclass's page name to a BaseActivity host. It also owns one wait dialog, created on first show
 * and dropped on hide.
 */
package com.norvivel.core.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norvivel.core.BaseAppContext;
import com.norvivel.core.services.cache.CacheManager;
import com.norvivel.core.utils.DialogUtils;
import com.norvivel.eqpro.R;

/**
 * Base of every page fragment. Pages build their views in initView(View) and load their data in
 * initData(); a host activity hands back presses to onBackPressed().
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * 0 idle, 1 refreshing, 2 loading more, 3 no more data
     */
    public static int refreshState = 0;

    protected Activity activity;

    protected LayoutInflater layoutInflater;

    protected CacheManager cacheManager;

    protected boolean pauseOnScroll = false;

    protected boolean pauseOnFling = true;

    private ProgressDialog waitDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set on every attach, so after a detach and reattach it points to the new host; a new
        // CacheManager is built each time as well.
        activity = getActivity();
        cacheManager = new CacheManager(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // A layout id of 0, the default, makes the fragment viewless: null is returned and
        // onViewCreated is not called.
        return getLayoutId() != 0 ? inflater.inflate(getLayoutId(), container, false) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // the page's own title, where it names one, replaces the host's
        if (getPageName() != null && getActivity() instanceof BaseActivity)
            ((BaseActivity) getActivity()).setPageName(getPageName());
    }

    protected int getLayoutId() {
        return 0;
    }

    protected String getPageName() {
        return null;
    }

    public void initView(View view) {
    }

    public void initData() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * @return true when the fragment handled the back press itself
     */
    public boolean onBackPressed() {
        return false;
    }

    public void showFontSizeDialog() {
    }

    public BaseAppContext getAppContext() {
        return BaseAppContext.getInstance();
    }

    public void showWaitDialog() {
        showWaitDialog(getString(R.string.loading_message));
    }

    public void showWaitDialog(String message) {
        // The dialog is made once and reused; later calls only replace its message, so showing
        // twice with different texts keeps one dialog on screen.
        if (waitDialog == null) {
            waitDialog = DialogUtils.createProgressDialog(getActivity(), message);
        }
        waitDialog.setMessage(message);
        waitDialog.show();
    }

    public void hideWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            // Dropping the reference means the next showWaitDialog builds a new dialog for the
            // then-current activity.
            waitDialog = null;
        }
    }
}
