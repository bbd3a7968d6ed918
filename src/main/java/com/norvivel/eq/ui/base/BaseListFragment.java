/*
 * Base for fragments that show a paged list of entities with pull-to-refresh, load-more on scroll
 * and a full-screen empty/error layout. loadData reads the cached object stored under
 * "prefix_page" and either handles it at once or calls the subclass's loadFromNetwork. The
 * responseHandler then caches each good response, passes it to handleData and ends the load. The
 * shared refreshState field is 0 when idle, 1 during a pull or retry refresh and 2 during
 * load-more, and it gates which of these may start. The page field moves with it: it goes back to
 * 1 on refresh and rises by one on each load-more.
 */
package com.norvivel.eq.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.norvivel.core.BaseAppContext;
import com.norvivel.core.base.BaseActivity;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.base.BaseFragment;
import com.norvivel.core.base.BaseListAdapter;
import com.norvivel.core.bean.Entity;
import com.norvivel.core.bean.Page;
import com.norvivel.core.bean.Result;
import com.norvivel.core.services.KJAsyncTask;
import com.norvivel.core.services.http.HttpResponseHandler;
import com.norvivel.core.services.cache.CacheChecker;
import com.norvivel.core.utils.ClassUtils;
import com.norvivel.core.utils.ImageLoadHelper;
import com.norvivel.core.utils.NetworkUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.eq.EqConstants;
import com.norvivel.eq.bean.ListEntity;
import com.norvivel.eq.ui.MainActivity;
import com.norvivel.eqpro.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic list screen parameterised by the entity type T, which the cache and response casts
 * assume; subclasses supply the adapter, the network request and, optionally, parsing and cache
 * settings.
 */
@SuppressLint("NewApi")
public abstract class BaseListFragment<T extends Entity> extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * CATALOG_KEY and TEXT_KEY are read from the fragment arguments in onCreate, while TYPE_KEY is
     * read from the host activity's intent.
     */
    public static final String CATALOG_KEY = "BUNDLE_KEY_CATALOG";
    public static final String TYPE_KEY = "INTENT_KEY_TYPE";
    public static final String TEXT_KEY = "BUNDLE_KEY_TEXT";
    /**
     * Its value equals the literal "id" that onCreate also reads from the intent, so both sources
     * fill itemId.
     */
    public static final String ID_KEY = "id";

    @BindView(R.id.swiperefreshlayout) @Nullable
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.listview) @Nullable
    protected ListView mListView;
    @BindView(R.id.error_layout) @Nullable
    protected EmptyLayout mErrorLayout;
    /**
     * Kept across view destruction: when initView finds it already set, it reattaches it and skips
     * the initial load, so the rows survive a view rebuild.
     */
    protected BaseListAdapter listAdapter;
    protected String type;
    protected String catalog;
    protected String text;
    protected Long itemId;
    /**
     * When set and not OK, appendData shows its reason and calls handleFailure, yet still appends
     * the rows.
     */
    protected Result result;
    /**
     * -1 means nothing saved; onDestroyView stores the error layout's state and initView reapplies
     * it last, overriding the state chosen by the load logic.
     */
    protected int savedErrorState = -1;
    /**
     * One-based page number, also part of the cache key, so each page is cached separately.
     */
    protected int page = 1;

    /**
     * 抽象的adapter构建方法，需要实现
     *
     * @return BaseListAdapter
     */
    protected abstract BaseListAdapter createAdapter();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pull_refresh_listview;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    /**
     * 缓存过期时间，默认是12小时
     *
     * @return 超时时间
     */
    protected long getCacheTimeout() {
        // 43200 seconds, compared in isCacheExpired against an elapsed time in seconds.
        return 60 * 60 * 12;
    }

    /**
     * 缓存key的前缀
     *
     * @return 前缀
     */
    protected String getCachePrefix() {
        return null;
    }

    /**
     * 每页显示的数量，默认20条
     *
     * @return 每次最多加载的Entity数量
     */
    protected int getPageSize() {
        // appendData treats a batch of at least this many new rows as a sign that another page
        // exists.
        return 20;
    }

    /**
     * 保存缓存时传入的类型参数
     */
    protected int getListType() {
        // Passed as the third argument to cacheManager.saveObject when a response is cached.
        return EqConstants.INTERVAL_5_MIN;
    }

    /**
     * view的初始化方法，在initView中调用
     */
    protected void onViewInit(View view) {
    }

    /**
     * 是否需要缓存数据
     *
     * @return 默认为true
     */
    protected boolean shouldCache() {
        return true;
    }

    /**
     * 是否支持EmptyView，默认是支持，需要不支持的Fragment请重载下此方法
     */
    protected boolean isEmptyViewEnabled() {
        return true;
    }

    /**
     * 是否强制每次都从网络加载，默认为false
     *
     * @return 是否强制刷新
     */
    protected boolean isAlwaysRefresh() {
        return false;
    }

    /**
     * 列表滚动时的回调，子类可重写
     */
    protected void onListScrolled(AbsListView view, int firstVisibleItem,
                                  int visibleItemCount, int totalItemCount) {

    }

    /**
     * 下拉刷新的数据返回时回调的方法
     */
    protected void onRefreshStart() {
    }

    /**
     * 将json解析成java实体列表的方法，默认返回null
     *
     * @param text 未解析的json
     * @return 解析后的List<T>数据
     */
    protected ListEntity<T> parseList(String text) throws Exception {
        return null;
    }

    /**
     * 将json解析成java实体类的方法，默认返回null
     *
     * @param text 未解析的json
     * @return 解析后的T数据
     */
    protected T parseEntity(final String text) throws Exception {
        return null;
    }

    /**
     * 将json解析成Page对象的方法，默认返回null
     *
     * @param text 未解析的json
     * @return 解析后的Page数据
     */
    protected Page<T> parsePage(final String text) {
        return null;
    }

    /**
     * 将Serializable对象强转为实际使用的类型
     */
    @SuppressWarnings("unchecked")
    protected T castSerializable(Serializable seri) {
        return (T) seri;
    }

    /**
     * 将Serializable对象转换为ListEntity，默认返回null
     */
    protected ListEntity<T> castListEntity(Serializable seri) {
        return null;
    }

    /**
     * 将Serializable对象转换为Page，默认返回null
     */
    protected Page<T> castPage(Serializable seri) {
        return null;
    }

    /**
     * When false, initView attaches the adapter and hides the layout but loads nothing until a
     * pull refresh or an error-layout click.
     */
    protected boolean shouldLoadOnCreate() {
        return true;
    }

    //////////////////////// core methods /////////////////////

    /**
     * 由缓存前缀和页码组成缓存key
     *
     * @return 缓存key
     */
    protected String buildCacheKey() {
        // Example: prefix "news" on page 3 gives "news_3"; the same key is used for reading the
        // cache, saving it and storing the last refresh time.
        return new StringBuilder(getCachePrefix()).append("_").append(page)
                .toString();
    }

    public String getCacheKey() {
        return buildCacheKey();
    }

    /**
     * 从网络加载数据，由子类实现
     */
    protected void loadFromNetwork() {
    }

    /**
     * 网络不可用时返回true
     */
    protected boolean checkNetwork(boolean isRefresh) {
        buildCacheKey();
        // Inverts the connectivity check, so true means there is no connection.
        return !NetworkUtils.isNetworkConnected();
    }

    /**
     * 缓存是否已过期
     */
    protected boolean isCacheExpired() {
        // Elapsed seconds since the refresh time stored for this page's key; e.g. 13 hours gives
        // 46800, which exceeds 43200, so the cache is expired.
        long delta = StringUtils.secondsBetweenStrings(BaseApplication.getLastRefreshTime(buildCacheKey()),
                StringUtils.getCurrentTime());
        // Always false when caching is disabled, whatever the age.
        return shouldCache() && delta > getCacheTimeout();
    }

    //////////////////////// view listeners /////////////////////

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before initView, which uses the bound views directly.
        ButterKnife.bind(this, view);

        initView(view);
    }

    @Override
    public void initView(View view) {
        // 初始化下拉刷新
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.swiperefresh_color1,
                R.color.swiperefresh_color2,
                R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);

        // The subclass hook runs after the swipe setup but before the adapter is attached and
        // before any load starts.
        onViewInit(view);

        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A retry behaves like a pull refresh: page 1, refresh state, loading view, and a
                // forced network load.
                page = 1;
                refreshState = 1;
                mErrorLayout.setErrorType(EmptyLayout.TYPE_LOADING);
                loadData(true);
            }
        });
        mListView.setOnItemClickListener(this);
        // An existing adapter means only the view was rebuilt, so its data is shown again without
        // reloading.
        if (listAdapter != null) {
            mListView.setAdapter(listAdapter);
            mErrorLayout.setErrorType(EmptyLayout.TYPE_HIDE);
        } else {
            listAdapter = createAdapter();
            mListView.setAdapter(listAdapter);
            if (shouldLoadOnCreate()) {
                mErrorLayout.setErrorType(EmptyLayout.TYPE_LOADING);
                // The first load runs in the idle state, so onRefreshStart is not called for it
                // and load-more stays allowed afterwards.
                refreshState = 0;
                loadData(false);
            } else {
                mErrorLayout.setErrorType(EmptyLayout.TYPE_HIDE);
            }
        }

        // 恢复视图销毁前的错误状态
        if (savedErrorState != -1) {
            mErrorLayout.setErrorType(savedErrorState);
        }

        // The page name is forwarded only when a subclass returns one and the host is one of the
        // two known activity types.
        if (getPageName() != null) {
            Activity activity = getActivity();
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                baseActivity.setPageName(getPageName());
            } else if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.setPageName(getPageName());
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Keeps the inflater in the inherited field for later use by subclasses.
        layoutInflater = inflater;
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            catalog = args.getString(CATALOG_KEY);
            text = args.getString(TEXT_KEY);
            // Bundle.getLong yields 0 when the key is absent, so itemId is non-null whenever
            // arguments exist.
            itemId = args.getLong(ID_KEY);
        }
        Intent intent = getActivity().getIntent();
        // An intent extra under TYPE_KEY overrides the catalog taken from the arguments.
        if (getActivity().getIntent().hasExtra(TYPE_KEY)) {
            catalog = intent.getStringExtra(BaseListFragment.TYPE_KEY);
        }
        if (intent.hasExtra("id")) {
            // The intent id overrides the argument id, with 0 when the extra holds no long.
            itemId = intent.getLongExtra("id", 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImageLoadHelper.clearDisplayedRecord();
    }

    @Override
    public void onDestroyView() {
        // 记录异常视图，用于恢复
        savedErrorState = mErrorLayout.getErrorState();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 设置列表滚动监听，滚动到底部时自动加载更多
        attachScrollListener();
    }

    /**
     * 设置列表的滚动监听
     */
    private void attachScrollListener() {
        // Set on every resume. PauseOnScrollListener pauses ImageLoader according to the inherited
        // pauseOnScroll and pauseOnFling flags and passes each event on to the inner listener.
        mListView.setOnScrollListener(new PauseOnScrollListener(
                ImageLoader.getInstance(), pauseOnScroll, pauseOnFling,
                new AbsListView.OnScrollListener() {

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        // 数据为空时，或正在加载，不处理滚动事件
                        if (listAdapter == null || listAdapter.getCount() == 0
                                || refreshState == 2
                                || refreshState == 1) {
                            return;
                        }

                        boolean scrolledToEnd = false;
                        try {
                            // When the footer's position equals the last visible position, the
                            // footer is on screen; any failure of the lookup counts as not at the
                            // end.
                            scrolledToEnd = view.getPositionForView(listAdapter.getFooterView()) == view.getLastVisiblePosition();
                        } catch (Exception e) {
                            // 获取失败时视为未滚动到底部
                        }
                        // Load-more starts only when idle, at the end of the list, and when the
                        // footer is offering more rows or showing a failed page.
                        if (refreshState == 0
                                && scrolledToEnd
                                && (listAdapter.getState() == BaseListAdapter.STATE_LOAD_MORE
                                || listAdapter.getState() == BaseListAdapter.STATE_NETWORK_ERROR)) {
                            // page is incremented before loadData so the cache key and the request
                            // both use the next page; a failed page (state 5) is asked for again.
                            if (listAdapter.getState() == BaseListAdapter.STATE_LOAD_MORE)
                                page++;
                            // 加载更多中
                            refreshState = 2;
                            loadData(false);
                            // On a cache hit, loadData has already handled the page and reset the
                            // state before the footer is switched to loading.
                            listAdapter.showFooterLoading();
                        }
                    }
                }));
    }

    //////////////////////// Control methods ///////////////////////////

    /**
     * 显示错误：第一页且无缓存时显示错误页，否则在列表底部显示网络错误
     */
    protected void showError(String message) {
        // A failure on the first page with nothing cached replaces the list with the error view;
        // otherwise the rows stay and the footer shows the error, so scrolling to the end asks for
        // the same page again.
        if (page == 1 && !CacheChecker.hasCache(getActivity(), buildCacheKey())) {
            mErrorLayout.setErrorType(EmptyLayout.TYPE_NETWORK_ERROR);
        } else {
            mErrorLayout.setErrorType(EmptyLayout.TYPE_HIDE);
            listAdapter.setState(BaseListAdapter.STATE_NETWORK_ERROR);
            listAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 处理加载到的Entity，第一页时清空adapter
     */
    protected void handleData(T entity) {
        // A null entity counts as success. A non-OK one only shows its reason and leaves the list
        // untouched; on page 1 a success clears the adapter.
        if (entity != null && !entity.OK()) {
            BaseApplication.showToast(entity.getReason());
            return;
        } else {
            mErrorLayout.setErrorType(EmptyLayout.TYPE_HIDE);

            if (page == 1) {
                listAdapter.clearData();
            }
            mErrorLayout.setErrorType(EmptyLayout.TYPE_HIDE);
        }
    }

    /**
     * Linear scan by id, so each call costs one pass over the list.
     */
    protected boolean containsEntity(List<? extends Entity> lsit, Entity enity) {
        final int len = lsit.size();
        // A null entity, or one without an id, never matches. Ids are Longs, so they are compared
        // by value.
        if (enity != null && enity.getId() != null) {
            for (int i = 0; i < len; i++) {
                if (enity.getId().equals(lsit.get(i).getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void appendData(List<T> data) {
        // A null batch is treated as an empty one, so the empty and no-more states still get set.
        if (data == null)
            data = new ArrayList<T>();
        if (result != null && !result.OK()) {
            BaseApplication.showToast(result.getReason());
            BaseAppContext.getInstance().handleFailure();
        }
        mErrorLayout.setErrorType(EmptyLayout.TYPE_HIDE);

        // Page 1 is cleared before de-duplication, so fresh rows are not discarded as copies of
        // the stale ones.
        if (page == 1) {
            listAdapter.clearData();
        }
        // 去掉adapter中已有的数据
        for (int i = 0; i < data.size(); i++) {
            if (containsEntity(listAdapter.getData(), data.get(i))) {
                data.remove(i);
                i--;
            }
        }
        int adapterState;
        // With a page size of 20: 20 new rows give LOAD_MORE, 7 give NO_MORE, and 0 new rows give
        // EMPTY_ITEM if the adapter is empty or NO_MORE if it is not.
        if ((listAdapter.getCount() + data.size()) == 0) {
            adapterState = BaseListAdapter.STATE_EMPTY_ITEM;
        } else if (data.size() != 0 && data.size() >= getPageSize()) {
            adapterState = BaseListAdapter.STATE_LOAD_MORE;
        } else {
            adapterState = BaseListAdapter.STATE_NO_MORE;
            listAdapter.notifyDataSetChanged();
        }
        // The state is set before the rows are added.
        listAdapter.setState(adapterState);
        listAdapter.addData(data);
        // A count of exactly one after adding is handled as empty: either the full-screen data
        // error, or the adapter's empty-item state when the empty view is disabled.
        if (listAdapter.getCount() == 1) {
            if (isEmptyViewEnabled()) {
                mErrorLayout.setErrorType(EmptyLayout.TYPE_DATA_ERROR);
            } else {
                listAdapter.setState(BaseListAdapter.STATE_EMPTY_ITEM);
                listAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Swipe is re-enabled here and disabled in showRefreshing, so a second pull cannot start while
     * one is showing.
     */
    private void stopRefreshing() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    protected void showRefreshing() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * 重置加载状态：结束刷新动画，重置当前的状态为无状态
     */
    protected void resetLoadState() {
        // 结束loading
        stopRefreshing();
        // 重置当前状态为非加载状态
        refreshState = 0;
    }

    /**
     * 优先读取缓存，强制刷新或无缓存时从网络加载
     */
    @SuppressWarnings("unchecked")
    protected void loadData(boolean isRefresh) {
        // The cache is read on every call, even a forced refresh, under the current page's key;
        // the stored object is cast to T.
        T entity = (T) cacheManager.readObject(buildCacheKey());
        // The network is used when forced, when nothing is cached or on refresh; otherwise the
        // cached entity is handled synchronously and the state is reset.
        if (isAlwaysRefresh() || entity == null || isRefresh) {
            loadFromNetwork();
        } else {
            handleData(entity);
            resetLoadState();
        }
    }

    //////////////////////// impl callback methods /////////////////////

    @Override
    public void onRefresh() {
        // Only a running refresh blocks a new one; a pull during load-more is allowed and resets
        // the page to 1.
        if (refreshState == 1) {
            return;
        }
        mListView.setSelection(0);
        showRefreshing();
        page = 1;
        // 刷新中
        refreshState = 1;
        loadData(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Created at construction with a tag taken from the runtime subclass.
     */
    protected HttpResponseHandler responseHandler = new HttpResponseHandler(ClassUtils.getTag(getClass())) {

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(int statusCode, Object response) {
            T entity = (T) response;
            // The refresh time for page 1 is stored before any check, so it is updated even when
            // the response is an error or the fragment is detached.
            if (page == 1 && shouldCache())
                BaseApplication.putRefreshString(buildCacheKey(), StringUtils.getCurrentTime());

            // Stops here once the fragment is detached, since no views should be touched.
            if (!isAdded())
                return;

            if (refreshState == 1) {
                onRefreshStart();
            }

            // A null or non-OK response goes through the same error path as a transport failure.
            if (response == null || !entity.OK()) {
                showError(null);
                resetLoadState();
            } else {
                handleData(entity);
                resetLoadState();
                // Only good responses are cached, under the key of the page that was requested.
                cacheManager.saveObject(buildCacheKey(), entity, getListType());
            }
        }

        @Override
        public void onFailure(String content) {
            // as for a refused page: the rows already loaded stay, and the next load is taken
            showError(null);
            resetLoadState();
        }
    };

    protected void saveFlagAsync(final View v, final String key,
                                 final String flag) {
        // The preference write runs on a background task, so the caller does not wait for it.
        KJAsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BaseApplication.putPrefString(key, flag, "true");
            }
        });
    }

    /**
     * ListView列表的布局动画：渐变+平移
     */
    protected LayoutAnimationController createListAnimation() {
        // Each row fades in from 0 to 1 while sliding down from one row height above, both over
        // 300 ms.
        AnimationSet animationset = new AnimationSet(true);
        AlphaAnimation alphaanimation = new AlphaAnimation(0, 1);
        alphaanimation.setDuration(300);
        animationset.addAnimation(alphaanimation);
        TranslateAnimation translateanimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0f);
        translateanimation.setDuration(300);
        animationset.addAnimation(translateanimation);
        // A delay of 0.5 means each child starts 150 ms, half of the 300 ms duration, after the
        // previous one; ORDER_NORMAL runs from the first row to the last.
        LayoutAnimationController layoutanimationcontroller = new LayoutAnimationController(
                animationset, 0.5f);
        layoutanimationcontroller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return layoutanimationcontroller;
    }

}
