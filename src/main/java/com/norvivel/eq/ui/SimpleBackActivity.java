/*
 * Builds the page's fragment by reflection from its class and puts it in the container once,
 * reusing the restored one after recreation so its state and arguments survive. Back presses go to
 * the fragment first, and activity and permission results whose upper 16 bits are zero are passed
 * on to it.
 */
package com.norvivel.eq.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.norvivel.core.base.BaseActivity;
import com.norvivel.core.base.BaseFragment;
import com.norvivel.eq.bean.SimpleBackPage;
import com.norvivel.eqpro.R;

/**
 * Hosts the page of SimpleBackPage.getPageByValue(BUNDLE_KEY_PAGE) with BUNDLE_KEY_ARGS as its
 * arguments, under a toolbar with a back button.
 */
public class SimpleBackActivity extends BaseActivity {

    public static final String BUNDLE_KEY_PAGE = "BUNDLE_KEY_PAGE";
    public static final String BUNDLE_KEY_ARGS = "BUNDLE_KEY_ARGS";

    protected Fragment fragment;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_simple_back;
    }

    @Override
    protected boolean shouldHideToolbar() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing page extra reads as 0.
        SimpleBackPage page = SimpleBackPage.getPageByValue(getIntent().getIntExtra(BUNDLE_KEY_PAGE, 0));
        setActionBarTitleRes(page.getTitle());
        fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            try {
                // newInstance needs a public no-argument constructor; any failure, including a
                // class that is not a Fragment, becomes an IllegalArgumentException naming the
                // page.
                fragment = (Fragment) page.getClz().newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("no page for " + page, e);
            }
            fragment.setArguments(getIntent().getBundleExtra(BUNDLE_KEY_ARGS));
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        // A BaseFragment returning true from onBackPressed keeps the activity open.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed())
            return;
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requests the fragment started itself come back to it through super
        if ((requestCode >> 16) == 0 && fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // As in onActivityResult, only codes with upper 16 bits zero reach the fragment here, e.g.
        // 3 but not (1 << 16) | 3.
        if ((requestCode >> 16) == 0 && fragment != null)
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
