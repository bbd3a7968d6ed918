package com.norvivel.eq.ui;

import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import com.norvivel.core.base.BaseActivity;
import com.norvivel.eq.ui.fragment.EqListFragment;
import com.norvivel.eq.ui.fragment.MainLeftFragment;
import com.norvivel.eqpro.R;

/**
 * The main screen: the home quake list, with the navigation drawer beside it.
 */
public class MainActivity extends BaseActivity implements MainLeftFragment.NavigationDrawerCallbacks {

    private DrawerLayout drawerLayout;

    private MainLeftFragment mainLeftFragment;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // the drawer takes the left-edge swipe
        setSwipeEnabled(false);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            EqListFragment listFragment = new EqListFragment();
            listFragment.setFromSource("true");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, listFragment)
                    .replace(R.id.navigation_drawer, new MainLeftFragment())
                    .commitNow();
        }
        mainLeftFragment = (MainLeftFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mainLeftFragment.setUp(R.id.navigation_drawer, drawerLayout);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // each drawer item opens its own page; the home list stays underneath
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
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
        super.onBackPressed();
    }
}
