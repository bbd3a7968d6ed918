/*
 * Base screen that puts each activity through a fixed creation sequence and shares toolbar, dialog
 * and message helpers. onCreate registers the activity in ActivityStack and gets a
 * ServiceRegistry. It then runs the onPreCreate hook, sets the layout from getLayoutResId,
 * configures the toolbar through setupActionBar, binds views with ButterKnife, and calls initData,
 * initViews and initListeners in that order. Subclasses change behaviour by overriding these
 * hooks. The isReady flag is set only when the whole sequence finishes, and it gates the lazily
 * created progress and loading dialogs. finish and onDestroy both remove the activity from
 * ActivityStack.
 */
package com.norvivel.core.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.google.firebase.crash.FirebaseCrash;
import com.norvivel.core.ActivityStack;
import com.norvivel.core.bean.Result;
import com.norvivel.core.services.listener.ServiceListener;
import com.norvivel.core.services.registry.ServiceRegistry;
import com.norvivel.core.utils.DialogUtils;
import com.norvivel.core.utils.LogUtils;
import com.norvivel.core.utils.NetworkUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.core.widget.dialog.MessageDialog;
import com.norvivel.core.widget.dialog.ProgressHost;
import com.norvivel.core.widget.loading.LoadingDialog;
import com.norvivel.eqpro.R;

public abstract class BaseActivity<T extends Result> extends SwipeBackActivity implements
        ProgressHost, View.OnClickListener, ServiceListener {

    public static final String ACTION_EXIT_APP = "INTENT_ACTION_EXIT_APP";

    protected ServiceRegistry serviceRegistry;
    protected LayoutInflater inflater;

    protected ActionBar actionBar;

    /**
     * True only after every step of onCreate returned without an exception. While it is false,
     * showLoading and showProgressDialog return null and both dismiss methods do nothing.
     */
    protected boolean isReady;

    /**
     * This dialog and loadingDialog are created on the first show and set back to null after a
     * successful dismiss, so the next show builds a new dialog.
     */
    private ProgressDialog progressDialog;
    private LoadingDialog loadingDialog;

    /**
     * setupActionBar uses this title when getSubtitle returns null; a subclass that returns 0
     * leaves the toolbar's current title unchanged.
     */
    protected int getDefaultTitleResId() {
        return R.string.default_title;
    }

    protected View inflateView(int resId) {
        // Inflating with a null parent returns a detached view whose root layout_ attributes are
        // not applied until the caller adds it to a parent.
        return inflater.inflate(resId, null);
    }

    /**
     * 配置 ActionBar 的显示方式和标题。子类可以 override 此函数
     *
     * @param actionBar
     */
    protected void setupActionBar(ActionBar actionBar) {
        // onCreate passes getSupportActionBar(), which is null when the window has no action bar,
        // and then nothing is configured.
        if (actionBar == null)
            return;

        if (shouldHideToolbar()) {
            // With shouldHideToolbar true the home button shows as an up arrow; otherwise only the
            // title is shown and the logo is turned off. These two calls use the field, which
            // onCreate sets to the same object immediately before calling this method.
            this.actionBar.setDisplayHomeAsUpEnabled(true);
            this.actionBar.setHomeButtonEnabled(true);
        } else {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setDisplayUseLogoEnabled(false);
        }

        // Pages with a back button show their title too.
        int titleResId = getDefaultTitleResId();
        // A non-null subtitle wins over the resource title; for example, getSubtitle returning
        // "Orders" sets "Orders" even when getDefaultTitleResId is nonzero.
        if (getSubtitle() != null) {
            actionBar.setTitle(getSubtitle());
        } else if (titleResId != 0) {
            actionBar.setTitle(titleResId);
        }
    }

    /**
     * Decided by passing the runtime class's fully qualified name and "MainActivity" to
     * StringUtils.contains, so it depends on the subclass name. onOptionsItemSelected uses it to
     * stop the home button from going back.
     */
    protected boolean isMainActivity() {
        return StringUtils.contains(this.getClass().getName(), "MainActivity");
    }

    /**
     * 设置指定 resourceId 的 ActionBar Title
     *
     * @param resId
     */
    public void setActionBarTitleRes(int resId) {
        // Does nothing for resource 0, for subclasses that turn off useToolbar, or when there is
        // no action bar.
        if (resId != 0 && useToolbar()) {
            if (actionBar != null) {
                actionBar.setTitle(getString(resId));
            }
        }
    }

    /**
     * 设置 ActionBar Title. 子类可以 override 此函数设置自己定制的
     * ActionBar Title
     *
     * @param title
     */
    public void setActionBarTitle(String title) {
        // An empty name, as from setPageName(""), falls back to the default title so the toolbar
        // is not left blank.
        if (StringUtils.isEmpty(title)) {
            title = getString(R.string.default_title);
        }
        if (useToolbar()) {
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void setPageName(String pageName) {
        setActionBarTitle(pageName);
    }

    /**
     * Resolves the string resource first, then shows it in the same MessageDialog that
     * showMessageDialog builds.
     */
    public void showMessage(int msgResid, int iconResId, int gravity) {
        String msg = getString(msgResid);
        showMessageDialog(msg, iconResId, gravity);
    }

    public void showMessageDialog(String message, int iconResId, int gravity) {
        // Builds a new dialog on each call; this class does not track or dismiss earlier ones.
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(message);
        dialog.setIcon(iconResId);
        dialog.setGravity(gravity);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All steps share one try block. An exception in any hook is logged and reported to
        // Firebase Crash instead of ending the app, but the later steps are skipped and isReady
        // stays false.
        try {
            // super.onCreate must run first because SwipeBackActivity builds its swipe helper
            // there, and the findViewById override used below relies on it.
            super.onCreate(savedInstanceState);

            ActivityStack.getInstance().addActivity(this);
            LogUtils.debug("[onCreate]                    AppManager.getAppManager().currentActivity()--" + ActivityStack.getCurrentActivity());

            serviceRegistry = ServiceRegistry.forContext(this);

            onPreCreate();

            // With the default 0 no content view is set here, so the toolbar lookup below only
            // finds a toolbar that onPreCreate put in place.
            if (getLayoutResId() != 0) {
                setContentView(getLayoutResId());
            }

            inflater = getLayoutInflater();
            // The toolbar is looked up by R.id.toolbar in the layout set above. When none is
            // found, getSupportActionBar returns whatever action bar the window theme supplies.
            if (useToolbar()) {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                if (toolbar != null) {
                    setSupportActionBar(toolbar);
                }
                actionBar = getSupportActionBar();
                setupActionBar(actionBar);
            }
            // Binding must follow setContentView so the annotated views exist. initData then runs
            // before initViews, so views can be filled from state restored out of
            // savedInstanceState.
            ButterKnife.bind(this);
            initData(savedInstanceState);
            initViews();
            initListeners();

            isReady = true;
        } catch (Exception e) {
            LogUtils.error(e.getMessage());
            FirebaseCrash.report(e);
        }
    }

    /**
     * 子类可以 override 此函数改变 ActionBar 的配置方式
     *
     * @return boolean 默认 false
     */
    protected boolean shouldHideToolbar() {
        return false;
    }

    protected void onPreCreate() {

    }

    /**
     * 子类可以 override 此函数设置自己定制的 Content View
     *
     * @return
     */
    protected int getLayoutResId() {
        return 0;
    }

    protected void initData(Bundle savedInstanceState) {

    }

    protected void initViews() {
    }

    protected void initListeners() {
    }

    /**
     * 子类可以 override 此函数禁用 ActionBar Toolbar
     *
     * @return  boolean 默认支持 ToolBar
     */
    protected boolean useToolbar() {
        return true;
    }

    @Override
    public void finish() {
        // Errors from the ActivityStack bookkeeping are swallowed, so super.finish always runs.
        try {
            ActivityStack.getInstance().removeActivity(this);
            LogUtils.debug("[finish]  AppManager.getAppManager().currentActivity()--" + ActivityStack.getCurrentActivity());
        } catch (Exception e) {
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // also when the system destroys it without finish(), e.g. on rotation
        ActivityStack.getInstance().removeActivity(this);
        // Both dismiss calls act only when isReady is true, so dialogs shown by a fully created
        // activity are closed here.
        dismissProgressDialog();
        dismissLoadingDialog();
        NetworkUtils.hideKeyboard(getCurrentFocus());
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Defaults to null; a subclass that returns text makes setupActionBar use it as the title.
     */
    public String getSubtitle() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 标准 AppCompatActivity，非主页存在返回按钮。
        if (item.getItemId() == android.R.id.home && !isMainActivity()) {
            // On any non-main screen, home acts like the back key; the event still goes on to
            // super, and super's result is returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ProgressDialog showProgressDialog() {
        // Shows the loading_message resource through the int overload, which resolves it and calls
        // the String overload.
        return showProgressDialog(R.string.loading_message);
    }

    @Override
    public LoadingDialog showLoading() {
        return showLoading(null);
    }

    @Override
    public ProgressDialog showProgressDialog(int resid) {
        return showProgressDialog(getString(resid));
    }

    @Override
    public LoadingDialog showLoading(String message) {
        // The message is used only when the dialog is first created. For example, showLoading("A")
        // then showLoading("B") shows the "A" dialog again until dismissLoadingDialog clears it.
        if (isReady) {
            if (loadingDialog == null) {
                loadingDialog = DialogUtils.createLoadingDialog(this, message);
            }

            if (loadingDialog != null) {
                loadingDialog.show();
            }
            return loadingDialog;
        }

        return null;
    }

    @Override
    public ProgressDialog showProgressDialog(String message) {
        if (isReady) {
            if (progressDialog == null) {
                progressDialog = DialogUtils.createProgressDialog(this, message);
            }

            if (progressDialog != null) {
                // Unlike showLoading, this sets the message on every call, so a reused dialog
                // shows the latest text.
                progressDialog.setMessage(message);
                progressDialog.show();
            }
            return progressDialog;
        }

        return null;
    }

    @Override
    public void dismissProgressDialog() {
        if (isReady && progressDialog != null) {
            try {
                progressDialog.dismiss();
                // The reference is cleared only after dismiss succeeds; if dismiss throws, it is
                // kept and the next show reuses it.
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (isReady && loadingDialog != null) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
