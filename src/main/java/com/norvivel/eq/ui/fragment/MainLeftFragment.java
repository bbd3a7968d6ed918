/*
 * Runs the navigation drawer's content: a header avatar, a notification badge and menu items that
 * each open a page through PageNavigator and then close the drawer. The hosting activity must
 * implement NavigationDrawerCallbacks and call setUp with its DrawerLayout before the toggle,
 * openDrawer or a menu click are used, since those read drawerLayout and drawerToggle. A broadcast
 * receiver registered in onCreate and removed in onDestroy refreshes the avatar or shows a red dot
 * when the app broadcasts the matching action. Every drawer close reloads the unread count into
 * the badge, and the selected position survives recreation through the saved-state bundle.
 */
package com.norvivel.eq.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvivel.core.BaseAppContext;
import com.norvivel.core.base.BaseActivity;
import com.norvivel.core.base.BaseFragment;
import com.norvivel.core.bean.Result;
import com.norvivel.core.services.http.HttpResponseHandler;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.core.widget.AvatarView;
import com.norvivel.eq.BaseContext;
import com.norvivel.eq.bean.SimpleBackPage;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.utils.PushNotifApi;
import com.norvivel.eqpro.R;

import java.util.Date;

public class MainLeftFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key under which onSaveInstanceState stores selectedPosition and onCreate reads it
     * back.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Set from the activity in onAttach and cleared in onDetach, so selectDrawerItem only notifies
     * while attached.
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Created in setUp and null until then, so onOptionsItemSelected and onConfigurationChanged
     * depend on setUp having run.
     */
    private ActionBarDrawerToggle drawerToggle;
    @BindView(R.id.iv_avatar)
    AvatarView ivAvater;
    @BindView(R.id.notify_dot)
    ImageView dot;
    @BindView(R.id.menu_item_list)
    View mMenu_item_list;
    @BindView(R.id.menu_item_map)
    View mMenu_item_map;
    @BindView(R.id.menu_item_search)
    View mMenu_item_search;
    @BindView(R.id.menu_item_near)
    View mMenu_item_near;
    @BindView(R.id.menu_item_fav)
    View mMenu_item_fav;
    @BindView(R.id.menu_item_share)
    View mMenu_item_share;
    @BindView(R.id.menu_item_about)
    View mMenu_item_about;
    @BindView(R.id.menu_item_feedback)
    View mMenu_item_feedback;
    @BindView(R.id.menu_item_setting)
    View mMenu_item_setting;
    @BindView(R.id.menu_item_jkv)
    View jkh;
    @BindView(R.id.menu_item_nsetting)
    View mMenu_item_nsetting;
    @BindView(R.id.menu_item_notifNum)
    View notifNumView;
    @BindView(R.id.menu_item_notifNumx)
    TextView notifNumT;
    /**
     * Both drawer fields are assigned in setUp; drawerView is the activity view found by the id
     * passed there, and every open, close and is-open call targets it.
     */
    private DrawerLayout drawerLayout;
    private View drawerView;
    private View rootView;
    /**
     * Last selected drawer position, 0 by default; restored in onCreate and saved in
     * onSaveInstanceState.
     */
    private int selectedPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_left_slider, container, false);
        // A click listener makes the root clickable, so taps on empty drawer space reach onClick
        // instead of the content behind the drawer, and such a tap still schedules the drawer
        // close.
        rootView.setOnClickListener(this);
        // Binding must come before initView, which reads the bound jkh and ivAvater fields.
        ButterKnife.bind(this, rootView);
        initView(rootView);
        initData();
        return rootView;
    }

    /**
     * Fetches the unread notification count and shows it in the badge; runs each time the drawer
     * closes. A size of "3" shows the badge with "3" followed by the items string, "0" hides it,
     * and a value failing the numeric check leaves it as it was; failures are ignored.
     */
    private void loadNotifyCount() {
        PushNotifApi.fetchNotifCount(activity, new HttpResponseHandler<Result>() {

            @Override
            public void onSuccess(int statusCode, Result result) {
                // a drawer already gone (the screen was left) has no badge to update
                if (result.OK() && isAdded()) {
                    String siz = result.getAttr("size");
                    if (StringUtils.isNumeric(siz)) {
                        int count = Integer.parseInt(siz);
                        notifNumView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                        notifNumT.setText(count + " " + getString(R.string.items));
                    }
                }
            }

            @Override
            public void onFailure(String strMsg) {
            }

            @Override
            public void onFinish() {
            }

        });

    }

    /**
     * The avatar-refresh action reloads the user info before redrawing the avatar; the red-dot
     * action reveals the notification dot.
     */
    private final BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registered in onCreate lists only these two actions.
            if (action.equals("com.norvivel.eq.notify.view.refresh.avater")) {
                BaseAppContext.getInstance().refreshUserInfo();
                showAvatar();
            } else if (action.equals("com.norvivel.eq.notify.view.show.reddot")) {
                dot.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, matching the fragment's create/destroy
        // lifetime.
        this.getActivity().unregisterReceiver(notifyReceiver);
    }

    @Override
    public void initData() {
    }


    private ActionBar getAppActionBar() {
        // Casts the host to AppCompatActivity, so a host of another type fails here with
        // ClassCastException.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void initView(View view) {
        // The jkh menu entry is hidden outside Chinese locales.
        if (BaseContext.isNotChineseLocale()) {
            jkh.setVisibility(View.GONE);
        }
        // The avatar is wired by hand; its clicks reach the same onClick as the menu items.
        ivAvater.setOnClickListener(this);
        showAvatar();
    }

    /**
     * The signed-in user's picture, or the default one.
     */
    private void showAvatar() {
        String url = BaseAppContext.getInstance().isLogin() ? BaseAppContext.getInstance().getLoginUser().getPortraitUrl() : "";
        ivAvater.setAvatarUrl(StringUtils.isBlank(url) ? "drawable://" + R.drawable.default_avatar : url);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables option-menu callbacks so the action bar's home button reaches
        // onOptionsItemSelected and then the drawer toggle.
        setHasOptionsMenu(true);
    }

    /**
     * Records the position, closes the drawer if setUp has run, and forwards the position to the
     * activity; both null checks matter because onCreate calls this after onAttach but before
     * setUp.
     */
    private void selectDrawerItem(int position) {
        selectedPosition = position;
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
        if (callbacks != null)
            callbacks.onNavigationDrawerItemSelected(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press, opening or closing the drawer; other items go
        // to the superclass.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // onAttach runs before onCreate, so callbacks is set when onCreate re-announces the
            // restored position.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the interface the host must implement.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    /**
     * Shows a dialog with permissionStr as its message; the positive button opens the system
     * settings app-management screen in a new task, and the negative button only closes the
     * dialog.
     */
    public void showPermissionDialog(Context context, String permissionStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.need_permissions));
        builder.setMessage(permissionStr);
        builder.setPositiveButton(getString(R.string.to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("/");
                ComponentName cm = new ComponentName("com.android.settings",
                        "com.android.settings.ManageApplications");
                intent.setComponent(cm);
                // Replaces the "/" action given to the constructor; the explicit component decides
                // which screen opens.
                intent.setAction("android.intent.action.VIEW");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 0);
            }
        });
        builder.setNegativeButton(R.string.but_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        Dialog dialog = builder.create();
        // Together these flags leave the two buttons as the only way to close the dialog: neither
        // an outside tap nor the back key does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation there is no bundle and position 0 is kept; after recreation the saved
        // position is restored before being re-announced.
        if (savedInstanceState != null)
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        this.selectDrawerItem(selectedPosition);
        final IntentFilter intentFilter = new IntentFilter(
                "com.norvivel.eq.notify.view.refresh.avater");
        intentFilter.addAction("com.norvivel.eq.notify.view.show.reddot");
        // Not exported, so only broadcasts from within the app reach the receiver.
        ContextCompat.registerReceiver(this.getActivity(), notifyReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp as well as when the drawer is closed.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    public void openDrawer() {
        // Needs setUp first; drawerLayout is null until then.
        drawerLayout.openDrawer(drawerView);
    }

    /**
     * Finds the drawer view by id, adds an end-edge shadow, enables the action bar's home button
     * and installs a toggle that keeps the action bar in step with the drawer. Must run once the
     * activity's content holds fragmentId, and before any call that uses drawerLayout or
     * drawerToggle.
     */
    public void setUp(int fragmentId, DrawerLayout layout) {
        drawerView = getActivity().findViewById(fragmentId);
        drawerLayout = layout;
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);
        ActionBar acBar = getAppActionBar();
        acBar.setDisplayHomeAsUpEnabled(true);
        acBar.setHomeButtonEnabled(true);
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, null,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Rebuilds the options menu for the closed state, then refreshes the unread badge.
                getActivity().invalidateOptionsMenu();
                loadNotifyCount();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the layout has restored whether the drawer is open,
                // setting the toggle indicator to match.
                drawerToggle.syncState();
            }
        });
        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes to the toggle, which exists only after setUp.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The host activity must implement this, as onAttach enforces; it receives the position on
     * each selectDrawerItem call.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so a later selectDrawerItem does not call into a detached activity.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    @Override
    @OnClick({R.id.menu_item_list, R.id.menu_item_map, R.id.menu_item_search,
            R.id.menu_item_near, R.id.menu_item_fav, R.id.menu_item_share, R.id.menu_item_about,
            R.id.menu_item_feedback, R.id.menu_item_setting, R.id.menu_item_nsetting, R.id.menu_item_stats, R.id.download_jkh})
    public void onClick(View view) {
        // ButterKnife sends the listed menu ids here, and the avatar and root view arrive through
        // listeners set in this class. The avatar opens the profile when logged in and login
        // otherwise, the list item only closes the drawer, and the others open a simple back page,
        // the map, nearby, favourites or a browser page.
        switch (view.getId()) {
            case R.id.iv_avatar:
                if (BaseAppContext.getInstance().isLogin())
                    PageNavigator.openMyInfo(activity);
                else
                    PageNavigator.openLogin(activity);
                break;
            case R.id.menu_item_list:
                break;
            case R.id.menu_item_map:
                PageNavigator.openMap(activity, null);
                break;
            case R.id.menu_item_search:
                PageNavigator.startSimpleBackPage(activity, SimpleBackPage.EQ_SEARCH);
                break;
            case R.id.menu_item_near:
                PageNavigator.openNearBy((BaseActivity) activity);
                break;
            case R.id.menu_item_fav:
                PageNavigator.openFavorite(activity);
                break;
            case R.id.menu_item_share:
                // The share page's path ends in cn or en depending on the locale.
                PageNavigator.openBrowser(this.getActivity(), "https://www.quakeinfo.example/" + (BaseContext.isChineseLocale() ? "cn" : "en") + ".html", true, true);
                break;
            case R.id.menu_item_about:
                PageNavigator.startSimpleBackPage(getActivity(), SimpleBackPage.ABOUT_ZB);
                break;
            case R.id.menu_item_feedback:
                PageNavigator.startSimpleBackPage(getActivity(), SimpleBackPage.FEED_BACK);
                break;
            case R.id.menu_item_setting:
                PageNavigator.startSimpleBackPage(getActivity(), SimpleBackPage.EQ_SETTING);
                break;
            case R.id.menu_item_nsetting:
                PageNavigator.startSimpleBackPage(getActivity(), SimpleBackPage.EQ_NSETTING);
                break;
            case R.id.menu_item_stats:
                // The URL carries en=true or false by locale plus the current time in
                // milliseconds, so each opening uses a different URL.
                PageNavigator.openBrowser(this.getActivity(), new StringBuilder().append("https://eq.quakeapp.example/www/status.action").append("?en=").append(BaseContext.isNotChineseLocale()).append("&_=").append(new Date().getTime()).toString(), true, true);
                break;
            case R.id.download_jkh:
                PageNavigator.openBrowser(this.getActivity(), "http://app.quakeapp.example", true, true);
                break;
        }

        // Runs after every case, including unmatched ids, closing all drawers 300 ms later;
        // drawerLayout must already be set by setUp.
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawers();
            }
        }, 300);

    }

}
