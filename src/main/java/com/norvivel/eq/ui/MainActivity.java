/*
 * Hosts the home quake list in the container and MainLeftFragment in the drawer, adding both only
 * on first creation and wiring the drawer through setUp. While resumed it listens for two local
 * broadcasts: push messages go to AppUtils.showPushNotification and a new push token triggers
 * AppUtils.uploadPushSettings. Back closes an open drawer first, then can require a second press
 * within two seconds.
 */
package com.norvivel.eq.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvivel.core.base.BaseActivity;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.eq.ui.fragment.EqListFragment;
import com.norvivel.eq.ui.fragment.MainLeftFragment;
import com.norvivel.eq.utils.AppUtils;
import com.norvivel.eqpro.R;

/**
 * The main screen: the home quake list, with the navigation drawer beside it.
 */
public class MainActivity extends BaseActivity implements MainLeftFragment.NavigationDrawerCallbacks {

    private DrawerLayout drawerLayout;

    private MainLeftFragment mainLeftFragment;

    private long lastBackTime;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // the drawer takes the left-edge swipe
        setSwipeEnabled(false);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // After recreation the fragment manager restores both fragments itself, so adding them
        // again would stack duplicates; the null check skips that.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            EqListFragment listFragment = new EqListFragment();
            listFragment.setFromSource("true");
            // commitNow runs the transaction at once, so the drawer fragment can be looked up
            // right after.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, listFragment)
                    .replace(R.id.navigation_drawer, new MainLeftFragment())
                    .commitNow();
        }
        mainLeftFragment = (MainLeftFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mainLeftFragment.setUp(R.id.navigation_drawer, drawerLayout);
        // opened from a push notification
        if (getIntent().hasExtra("message"))
            PageNavigator.openNotificationPage(this);
    }

    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing string extras arrive as null and a missing vibrate flag as false.
            AppUtils.showPushNotification(MainActivity.this, intent.getStringExtra("ctype"), intent.getStringExtra("msg"),
                    intent.getStringExtra("eqtype"), intent.getStringExtra("mid"), intent.getStringExtra("url"),
                    intent.getStringExtra("sound"), intent.getBooleanExtra("vibrate", false));
        }
    };

    /** The push host's new token: the push server gets it with the push settings. */
    private final BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.uploadPushSettings(MainActivity.this);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means broadcasts sent while the
        // screen is not in front are not handled here.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("pushNotification_dialog"));
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("registrationComplete"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // each drawer item opens its own page; the home list stays underneath
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only codes whose upper 16 bits are zero are forwarded to the container fragment: 1 is,
        // (2 << 16) | 1 is not.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // the list asks on this activity for the location it sorts by
        if ((requestCode >> 16) == 0)
            getSupportFragmentManager().findFragmentById(R.id.container)
                    .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        if (mainLeftFragment != null && mainLeftFragment.isDrawerOpen()) {
            drawerLayout.closeDrawers();
            return;
        }
        // the settings' "press back twice to exit"
        if (BaseApplication.getAppPrefBoolean("KEY_DOUBLE_CLICK_EXIT", true)
                && System.currentTimeMillis() - lastBackTime > 2000) {
            // lastBackTime starts at 0, so the first press always shows the toast; presses at t
            // and t + 1500 ms exit, while presses at t and t + 2500 ms show the toast again. With
            // the preference off, one press exits.
            lastBackTime = System.currentTimeMillis();
            BaseApplication.showShortToast(R.string.press_back_again);
            return;
        }
        super.onBackPressed();
    }
}
