/*
 * Wraps an activity in a SwipeBackLayout in two steps: init builds the layout, and onPostCreate
 * moves the window content into it. init must run first, or onPostCreate fails on a null layout.
 */
package com.norvivel.core.base;

import android.app.Activity;
import android.view.View;

/**
 * Puts a SwipeBackLayout between an activity's window and its content.
 */
public class SwipeBackHelper {

    private final Activity activity;

    private SwipeBackLayout swipeBackLayout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    public void onPostCreate() {
        swipeBackLayout.attachToActivity(activity);
    }

    public View findViewById(int id) {
        // Returns null until init has run.
        return swipeBackLayout != null ? swipeBackLayout.findViewById(id) : null;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
