/*
 * Shows the notification list for one catalog, fetched through EqApi.getNotifications into a
 * NotificationAdapter on the ListView. initData reads the catalog from the arguments and does the
 * first load. After that, a pull-down, an in-app broadcast with the page-change action, an OK
 * result for request code 5 and a tap on the error layout each call loadNotifications again. The
 * response field keeps the status of the latest successful reply, and hasContent reads it to
 * choose between the loading state, the network-error state and the rows already shown. Tapping a
 * row routes to that notification's URL through PageNavigator.
 */
package com.norvivel.eq.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.norvivel.core.base.BaseListAdapter;
import com.norvivel.core.services.http.HttpResponseHandler;
import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.eq.bean.RespNotification;
import com.norvivel.eq.service.EqApi;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.ui.adapter.NotificationAdapter;
import com.norvivel.eq.ui.base.BaseRefreshFragment;
import com.norvivel.eqpro.R;

public class NotificationFragment extends BaseRefreshFragment<RespNotification> implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Prefix of the keys built by cacheKey.
     */
    public static final String LIST_CACHE_KEY = "unipus_notification_list";

    private NotificationAdapter adapter;

    @BindView(R.id.listview)
    ListView listview;
    /**
     * Null until the first reply arrives; replaced on every onSuccess, so it reflects the latest
     * reply only.
     */
    protected RespNotification response;

    // 模块名称
    private String catalog = "0";
    private long lastLoadTime = 0;
    /**
     * Stays 1 in this class, so each request and each cacheKey use page 1.
     */
    private int mCurrentPage = 1;

    /**
     * True only after a reply whose status is OK; with it, later loads skip the loading state and
     * failures keep the rows on screen.
     */
    @Override
    public boolean hasContent() {
        return response != null && response.OK();
    }

    /**
     * Registered in initView and unregistered in onDestroy; a matching broadcast reloads with
     * isRefresh true, so the loading state is not shown over existing rows.
     */
    private final BroadcastReceiver pageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.norvivel.eq.notify.view.page_change_fragment")) {
                loadNotifications(true);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pull_refresh_listview;
    }

    /**
     * Joins prefix, catalog and page with underscores; for catalog "0" and page 1 it gives
     * "unipus_notification_list_0_1".
     */
    protected String cacheKey() {
        return new StringBuilder(LIST_CACHE_KEY).append("_").append(catalog).append("_").append(String.valueOf(mCurrentPage)).toString();
    }

    @Override
    public void initData() {
        Bundle args = getArguments();
        if (args != null) {
            catalog = args.getString("BUNDLE_KEY_CATALOG", "0");
        }
        loadNotifications(false);
    }

    @Override
    public void initView(View view) {
        // Only broadcasts from inside the app reach it; onDestroy expects this registration, as
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        ContextCompat.registerReceiver(getActivity(), pageChangeReceiver, new IntentFilter("com.norvivel.eq.notify.view.page_change_fragment"), ContextCompat.RECEIVER_NOT_EXPORTED);
        this.setHasOptionsMenu(true);
        adapter = new NotificationAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
    }

    @Override
    public void onRefresh() {
        startRefreshing();
        // Passes true so loadNotifications leaves the empty layout alone while the swipe indicator
        // runs.
        loadNotifications(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result for request code 5 reloads; any other result is ignored.
            if (requestCode == 5) {
                loadNotifications(true);
            }
        }
    }


    @Override
    @OnClick({R.id.error_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_layout:
                // A retry passes false, so the loading state shows again while nothing has loaded.
                loadNotifications(false);

                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(pageChangeReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        RespNotification.Notification notify = adapter.getItem(position);
        PageNavigator.routeUrl(getActivity(), notify.getUrl());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    private void resetState() {
    }


    /**
     * 从服务器取消息列表（第一页）
     */
    public void loadNotifications(final boolean isRefresh) {
        // Example: the first load from initData has no content, so the loading state shows; a
        // pull-down or broadcast passes true and changes nothing here.
        if (!isRefresh && !hasContent()) {
            mEmptyLayout.setErrorType(EmptyLayout.TYPE_LOADING);
        }
        EqApi.getNotifications(catalog, mCurrentPage, new HttpResponseHandler<RespNotification.ResultSet>() {
            @Override
            public void onSuccess(int statusCode, RespNotification.ResultSet resultSet) {
                // Only the status is copied, and that happens before the OK check, so a non-OK
                // reply makes hasContent false while the adapter keeps its old rows.
                response = new RespNotification();
                response.setStatus(resultSet.getStatus());
                if (resultSet.OK()) {
                    // Clearing first makes the reply replace the rows; an empty list sets
                    // STATE_EMPTY_ITEM.
                    adapter.clearData();
                    adapter.addData(resultSet.getNotifications());
                    adapter.setState(adapter.getData().isEmpty() ? BaseListAdapter.STATE_EMPTY_ITEM : BaseListAdapter.STATE_NONE);
                }
                showEmptyState();
            }

            @Override
            public void onFailure(String errMsg) {
                super.onFailure(errMsg);
                // With an earlier OK reply the rows stay and no error state is set.
                if (!hasContent()) {
                    mEmptyLayout.setErrorType(EmptyLayout.TYPE_NETWORK_ERROR);
                }
            }

            @Override
            public void onFinish() {
                stopRefreshing();
            }
        });
    }

}
