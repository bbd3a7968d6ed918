/*
 * Reuses SimpleBackActivity's page hosting and forwarding, changing only the layout and returning
 * false from useToolbar.
 */
package com.norvivel.eq.ui;

import com.norvivel.eqpro.R;

/**
 * SimpleBackActivity without the toolbar.
 */
public class SimpleNoActionBarActivity extends SimpleBackActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_simple_no_action_bar;
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }
}
