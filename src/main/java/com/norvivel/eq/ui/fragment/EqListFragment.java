/*
 * Shows a paged, cached list of earthquakes whose query comes from a FilterVo. The "from" argument
 * decides the mode: the main list searches everything with the saved filter, while "history" and
 * "nearBy" search around a passed latitude and longitude, starting from a magnitude of 6 and a
 * range of 300. loadFromNetwork sends each request through EqApi with the inherited
 * responseHandler and page number. handleResult marks the quakes before the base class takes them,
 * and onPageLoaded fills the tip views and broadcasts the tips. onStop stores the time the app
 * leaves the foreground, and onResume refreshes the list when the app has been away longer than
 * EqConstants.recMinute.
 */
package com.norvivel.eq.ui.fragment;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.bean.Page;
import com.norvivel.core.utils.LogUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.eq.BaseContext;
import com.norvivel.eq.EqConstants;
import com.norvivel.eq.bean.FilterVo;
import com.norvivel.eq.bean.eq.EarthQuake;
import com.norvivel.eq.service.EqApi;
import com.norvivel.eq.ui.MainActivity;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.ui.adapter.EqListAdapter;
import com.norvivel.eq.ui.base.CachedListFragment;
import com.norvivel.eq.utils.AppUtils;
import com.norvivel.eq.utils.FilterChangeListener;
import com.norvivel.eq.utils.LocationUtils;
import com.norvivel.eqpro.R;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 首页默认列表Fragment
 * <p/>
 */
public class EqListFragment extends
        CachedListFragment<EarthQuake>
        implements
        AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * 首页列表缓存key的前缀，与过滤条件一起组成缓存key
     */
    private static final String INDEX_LIST_KEY = "eq_index_list";
    /**
     * Filled by view binding; after each page loads, both views are passed to
     * AppUtils.showFilterTips together with the current filter.
     */
    @BindView(R.id.tip_filter)
    TextView tipFilter;
    @BindView(R.id.tip_lastest)
    TextView tipLastest;
    /**
     * "true" selects the main list with the saved filter and its dialog, and "history" or "nearBy"
     * select a location search. Any other value, including null, takes the main-list path in
     * loadFromNetwork but makes changeFilter do nothing.
     */
    private String fromSource;// 来自哪页的请求
    private FilterVo filterVo;// 查询规则
    /**
     * Set only in history or nearby mode, from the arguments. Bundle.getDouble returns 0.0 for an
     * absent key, and loadFromNetwork and onDataEmpty read a zero latitude as having no location.
     */
    protected Double latitude;
    protected Double longitude;

    /**
     * 若未获取到定位，则请求定位
     */
    private void ensureGpsEnabled() {
        // This only starts location updates. The current request does not wait for a fix, and the
        // fields used for the search still come from the arguments.
        if (LocationUtils.getLocation(activity) == null) {
            AppUtils.startLocationUpdates(activity);
        }
    }

    /**
     * 修改过滤条件。首页打开过滤对话框，历史或附近页发送打开过滤器的广播。
     */
    private void changeFilter() {
        LogUtils.debug("chgFilter-->" + fromSource);
        if (StringUtils.equals(fromSource, "true")) {
            openFilterDialog();
        } else if (StringUtils.equals(fromSource, "history")
                || StringUtils.equals(fromSource, "nearBy")) {
            // The list does not open the filter itself in these modes; it leaves that to whatever
            // receives this broadcast action.
            Intent intent = new Intent("com.norvivel.eq.notify.view.open.filter");
            activity.sendBroadcast(intent);
        }
    }

    private boolean isHistoryOrNearby() {
        return StringUtils.equals(fromSource, "history")
                || StringUtils.equals(fromSource, "nearBy");
    }

    /**
     * 判断APP是否在前台
     */
    public boolean isAppInForeground() {
        // Checks the process importance rather than activity state, so onStop can tell leaving the
        // app apart from moving to another screen of it.
        ActivityManager manager = (ActivityManager) getAppContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = getAppContext().getPackageName();
        List<RunningAppProcessInfo> appProcesses = manager
                .getRunningAppProcesses();
        // getRunningAppProcesses can return null; that case counts as being in the background.
        if (appProcesses == null)
            return false;
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // 前台程序
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新自定义过滤规则（震级或距离）
     */
    public void updateFilterParam(String filterType, String filterValue) {
        // Any filterType other than "mg" is written to the distance, so an unknown type changes
        // km. The list then reloads with the new value.
        if (StringUtils.equals("mg", filterType)) {
            filterVo.mag = filterValue;
        } else {
            filterVo.km = filterValue;
        }
        onRefresh();
    }

    /**
     * 重新取数据
     */
    public void reloadData() {
        onRefresh();
    }

    /**
     * 过滤配置对话框
     */
    public void openFilterDialog() {
        // Replaces the in-memory filter with the saved one before showing the dialog, so values
        // set by updateFilterParam or the history or nearby defaults are not what the dialog
        // edits.
        filterVo = BaseContext.loadFilter();

        AppUtils.showFilterDialog(activity, filterVo, new FilterChangeListener() {

            @Override
            public void onFilterChanged() {
                filterVo = BaseContext.loadFilter();
                // Switches to the loading state first because the current rows no longer match the
                // new filter.
                mErrorLayout.setErrorType(EmptyLayout.TYPE_LOADING);
                onRefresh();
            }
        });
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    @Override
    protected EqListAdapter createAdapter() {
        // Must stay an EqListAdapter, because loadFromNetwork casts listAdapter to it to set the
        // display unit.
        return new EqListAdapter(getActivity(), false);
    }

    /**
     * 根据过滤条件生成缓存key
     */
    @Override
    protected String buildCacheKey() {
        // Each filter and page gets its own cache entry, e.g. "eq_index_list_" +
        // filterVo.getCacheKey() + "_1". filterVo is set in onCreate, so it is non-null here.
        // History and nearby lists add their place and ranges, which the filter's key leaves out.
        return INDEX_LIST_KEY + "_" + filterVo.getCacheKey() + "_" + page + (isHistoryOrNearby()
                ? "_" + latitude + "_" + longitude + "_" + filterVo.mag + "_" + filterVo.km : "");
    }

    @Override
    public void initView(View view) {
        super.initView(view);
    }

    /**
     * 解析FastJson列表数据
     */
    @Override
    protected Page<EarthQuake> parsePage(String result) {
        // The TypeReference keeps the element type, so fastjson builds EarthQuake objects instead
        // of plain maps in the result list.
        return JSON.parseObject(result, new TypeReference<Page<EarthQuake>>() {});
    }

    /**
     * 转换成Page类型
     */
    @Override
    protected Page<EarthQuake> castPage(Serializable seri) {
        // An unchecked cast; it only works if the cached object was stored as a Page of EarthQuake
        // under the same key.
        return (Page<EarthQuake>) seri;
    }

    /*
     * 进入分别http请求list
     */
    @Override
    protected void loadFromNetwork() {
        ensureGpsEnabled();
        boolean historyOrNearby = isHistoryOrNearby();
        if (historyOrNearby) {
            // With no location, no request is sent. The empty state is shown at once, and
            // resetLoadState runs because no response will arrive to end the load.
            if (latitude == 0) {
                onDataEmpty();// 若没有定位到错误状况直接显示空数据
                resetLoadState();
            } else {
                // The position is copied into the filter on every request, so a later page
                // searches around the same point.
                filterVo.latitude = latitude;
                filterVo.longitude = longitude;
                EqApi.searchNearby(responseHandler, filterVo, page);
            }
        } else {
            // Only the first page reloads the saved filter, so a refresh picks up dialog changes
            // while later pages keep the query the earlier pages used.
            if (page == 1) {
                filterVo = BaseContext.loadFilter();
                // 每次启动，显示单位要改变
                ((EqListAdapter) listAdapter).setUnit(filterVo.unit);
            }
            // Sort order, sort field and a page size of 20 are forced on every main-list request,
            // overriding whatever the saved filter holds.
            filterVo.sortOrder = "DESC";
            filterVo.sortBy = "dateTime";
            filterVo.pageSize = 20;
            EqApi.searchAll(responseHandler, filterVo, page);
        }
    }

    @OnClick(R.id.error_layout)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.error_layout:
                // 绑定的点击替换了EmptyLayout自己的点击，交回给它（重试、修改过滤条件）
                mErrorLayout.onClick(view);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Loading the saved filter first keeps filterVo non-null even without arguments; history
        // and nearby mode then replace it.
        this.filterVo = BaseContext.loadFilter();
        // 查看传过来的东西
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            fromSource = bundle.getString("from");
            boolean historyOrNearby = isHistoryOrNearby();// 来自历史或附近页
            if (historyOrNearby) {
                // A missing "lat" or "lon" yields 0.0, which later selects the no-location empty
                // state.
                latitude = bundle.getDouble("lat");
                longitude = bundle.getDouble("lon");
                filterVo = new FilterVo();
                // 设置初始震级条件和搜索范围
                filterVo.mag = "6";
                filterVo.km = "300";
                // 每次启动，显示单位要改变
                filterVo.unit = BaseApplication.getAppPrefString(
                        "p_units", "");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The options menu is added only when the host is MainActivity.
        if (activity instanceof MainActivity) { // 判断activit
            inflater.inflate(R.menu.index_list_menu, menu);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug("List   onDestroy  ------>");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,
                            long id) {

        // The position is used directly as the adapter index, with no offset for header rows.
        final EarthQuake quake = (EarthQuake) listAdapter.getItem(position);
        PageNavigator.openEarthquakeDetail(getActivity(), quake);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.m_filter:
                openFilterDialog();
                break;
            case R.id.m_map:
                if (activity instanceof MainActivity) {
                    // The map is opened with a null argument from MainActivity and with "true"
                    // from any other host.
                    PageNavigator.openMap(activity, null);
                } else {
                    PageNavigator.openMap(activity, "true");
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.debug("List   onPause  ------>");
    }

    @Override
    protected boolean shouldCache() {
        // Caching is always on; the entry is chosen by buildCacheKey, so each filter and page is
        // stored separately.
        return true;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_index;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The two arrays are walked in step, so entry i in permissions matches entry i in
        // grantResults. Only a denied coarse-location result under request code 1003 is acted on,
        // and only by logging it.
        if (requestCode == 1003) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int result = grantResults[i];
                if (StringUtils.equals(permission,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        LogUtils.debug("android.Manifest.permission.ACCESS_COARSE_LOCATION-->PackageManager.PERMISSION_GRANTED");
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug("List   onResume  ------>");
        // isForeground is shared static state that onStop clears. Only the first resume after the
        // app comes back checks the elapsed time; later resumes skip the check.
        if (!EqConstants.isForeground) {
            LogUtils.debug("当前已经进入前台");
            EqConstants.isForeground = true;
            long latestActionTime = BaseApplication.getAppPrefLong("latest_action", 0L);
            // A value of 0 means no background time has been stored yet, so nothing is refreshed.
            if (latestActionTime != 0) {
                long timeIntervalInMillis = new Date().getTime() - latestActionTime;
                // Integer division truncates. For example, 179000 ms gives 2 minutes, and because
                // the test is strictly greater, a recMinute of 2 does not refresh until at least 3
                // whole minutes have passed.
                long minutes = timeIntervalInMillis / (1000 * 60);
                LogUtils.debug("上次进入后台时间差: " + minutes + "分钟   "
                        + (timeIntervalInMillis / 1000) + "秒；"
                        + " SpConstants.recMinute: " + EqConstants.recMinute);
                if (minutes > EqConstants.recMinute) {
                    onRefresh();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.debug("List   onStop  ------>");
        // 当前程序不再位于前台（仅有微信等其他程序位于前台）
        if (!isAppInForeground()) {
            EqConstants.isForeground = false;
            // 写入进入后台的时间
            BaseApplication.putAppPrefLong(
                    "latest_action",
                    new Date().getTime());
            LogUtils.debug("当前已经进入后台，时间：" + new Date());
        } else {
            LogUtils.debug("当前APP还在前台哈，时间：" + new Date());
        }

    }

    @Override
    protected void onPageLoaded(Page page) {
        super.onPageLoaded(page);
        AppUtils.showFilterTips(activity, page, tipFilter, tipLastest, filterVo);
        Intent intent = new Intent("com.norvivel.eq.notify.view.write.tips");
        // The broadcast carries the page's content text, the current distance and the page
        // attributes. Each attribute becomes a string entry in a nested Bundle under "attrs".
        intent.putExtra("tips", page.getContent());
        intent.putExtra("kms", filterVo.km);
        // 将参数对应值传到广播中去
        Bundle bundle = new Bundle();
        Map<String, String> attrs = page.getAttrs();
        for (String key : attrs.keySet()) {
            bundle.putString(key, attrs.get(key));
        }
        intent.putExtra("attrs", bundle);
        activity.sendBroadcast(intent);
    }

    @Override
    protected void handleResult(Page<EarthQuake> page) {
        // A null type or "ALL" leaves the quakes unchanged; any other type is written into every
        // quake on the page.
        if (filterVo.type != null && !StringUtils.equals(filterVo.type, "ALL")) {
            List<EarthQuake> quakes = page.getResult();
            for (EarthQuake quake : quakes) {
                quake.setType(filterVo.type);
            }
        }
        // A page without an update time is given the current time before the base class handles
        // it.
        if (page.getUpdated() == null) {
            page.setUpdated(new Date());
        }
        super.handleResult(page);
    }

    @Override
    protected void onDataEmpty() {
        // Uses the same zero-latitude test as loadFromNetwork. Without a location, a tap
        // broadcasts a request to open a custom search instead of changing the filter.
        if (isHistoryOrNearby() && latitude == 0) {
            mErrorLayout.setNoDataContent(getString(R.string.no_gps_no_nearby));
            mErrorLayout.setErrorType(EmptyLayout.TYPE_NO_DATA_ALT);
            mErrorLayout.errorImageView.setBackgroundResource(R.drawable.blue_btn);
            mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 打开一个自定义查询条件对话框，搜索附近 的quake
                    activity.sendBroadcast(new Intent(
                            "com.norvivel.eq.notify.view.open.custom"));
                }
            });
        } else {
            // The message shows the active filter summary, so the user can see which conditions
            // produced no results.
            mErrorLayout.setNoDataContent(getString(R.string.choose_filter)
                    + "\n" + AppUtils.buildFilterSummary(activity, filterVo));
            mErrorLayout.setErrorType(EmptyLayout.TYPE_NO_DATA);
            mErrorLayout.errorImageView.setBackgroundResource(R.drawable.blue_btn);
            // 点击切换震级/时间范围
            mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resets to the first page before changing the filter, so the next load does
                    // not continue from a later page of the old query.
                    page = 1;
                    changeFilter();
                }
            });
        }

    }
}
