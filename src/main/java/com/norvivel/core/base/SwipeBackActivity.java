/*
 * Activity base that hands swipe-to-close behaviour to a SwipeBackHelper built in onCreate and
 * completed in onPostCreate. findViewById falls back to the helper when the normal lookup finds
 * nothing. getSwipeBackLayout, setSwipeEnabled and scrollToFinishActivity all go through the
 * helper, so they work only after onCreate.
 */
package com.norvivel.core.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.norvivel.core.utils.ActivityUtils;
import com.norvivel.core.utils.ConfigUtils;

public class SwipeBackActivity extends AppCompatActivity implements SwipeBackable {

    private SwipeBackHelper swipeHelper;

    @Override
    public void setSwipeEnabled(boolean enabled) {
        // The global ConfigUtils switch overrides the argument: when it is off, the gesture is
        // disabled even for setSwipeEnabled(true).
        if (ConfigUtils.isSwipeGestureEnabled()) {
            getSwipeBackLayout().setEnableGesture(enabled);
        } else {
            getSwipeBackLayout().setEnableGesture(false);
        }
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // Before onCreate the helper is null, so only the normal lookup runs.
        if (v == null && swipeHelper != null)
            return swipeHelper.findViewById(id);
        return v;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeHelper.getSwipeBackLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeHelper = new SwipeBackHelper(this);
        swipeHelper.init();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeHelper.onPostCreate();
    }

    @Override
    public void scrollToFinishActivity() {
        ActivityUtils.closeActivity(this);
        getSwipeBackLayout().scrollToFinish();
    }
}
