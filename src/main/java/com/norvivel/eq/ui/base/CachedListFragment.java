/*
 * Loads one page of list entities, either from a local cache or from the network, and feeds it
 * into the shared list adapter. loadData picks the source. A network reply goes through
 * responseHandler to handleResponse and then to a background ParseResponseTask, which parses it,
 * saves good pages through SaveCacheTask and falls back to LoadCacheTask on failure. Both paths
 * end in handleResult, which drops duplicates, sets the adapter's footer state and appends rows,
 * and then in resetLoadState. Only one parse task and one cache read run at a time, because
 * starting either cancels the previous one.
 */
package com.norvivel.eq.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.base.BaseFragment;
import com.norvivel.core.base.BaseListAdapter;
import com.norvivel.core.bean.Entity;
import com.norvivel.core.bean.Page;
import com.norvivel.core.services.http.HttpResponseHandler;
import com.norvivel.core.utils.NetworkUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.eq.EqConstants;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public abstract class CachedListFragment<T extends Entity> extends BaseListFragment<T>
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * The current cache read. loadFromCache cancels and replaces it, so a stale read cannot
     * deliver its page after a newer one.
     */
    private AsyncTask<String, Void, Page<T>> loadTask;
    /**
     * The current parse of a network reply. startParse cancels it before starting another.
     */
    private ParseResponseTask parseTask;

    /**
     * Handles network replies for the requests subclasses send. Success goes to the parse path;
     * failure shows the network error layout.
     */
    protected HttpResponseHandler responseHandler = new HttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            mErrorLayout.setErrorType(EmptyLayout.TYPE_NETWORK_ERROR);
            // End the refresh or load-more, else the next refresh is ignored
            resetLoadState();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            handleResponse(responseBody);
        }

    };

    private void cancelParseTask() {
        if (parseTask != null) {
            // Passing true also interrupts the background thread. Nulling the field lets the next
            // call skip the cancel.
            parseTask.cancel(true);
            parseTask = null;
        }
    }

    private void cancelLoadTask() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * The body is passed on untyped from handleResponse; ParseResponseTask casts it to String.
     */
    private void startParse(Object responseBody) {
        cancelParseTask();
        parseTask = new ParseResponseTask(responseBody);
        parseTask.execute();
    }

    // Returns true when the cached page should be used instead of the network.
    private boolean shouldUseCache(String cacheKey, boolean forceRefrsh) {
        // With no connection the cache path is always chosen, whether or not an entry exists.
        if (NetworkUtils.hasInternet() == false) {
            return true;
        }

        // Online, the cache is used only for page 1 with a stored entry and no forced refresh.
        // Example: entry present, forceRefrsh false, page 2 gives false, so later pages always
        // come from the network.
        return (cacheManager.readObject(cacheKey) == null || forceRefrsh) ? false
                : page == 1;
    }

    private void loadFromCache(String cacheKey) {
        cancelLoadTask();
        loadTask = new LoadCacheTask(getActivity()).execute(cacheKey);
    }

    @Override
    protected void loadData(boolean forceRefrsh) {

        // The key is computed once, so the same key is both checked and read.
        String cacheKey = buildCacheKey();

        // isAlwaysRefresh skips the cache logic entirely. The isAdded guard keeps a detached
        // fragment from starting a read bound to getActivity().
        if (!isAlwaysRefresh() && shouldUseCache(cacheKey, forceRefrsh)) {
            if (isAdded()) {
                loadFromCache(cacheKey);
            }
        } else {
            loadFromNetwork();
        }
    }

    /**
     * Runs on the main thread for both network and cached pages.
     */
    protected void handleResult(Page<T> data) {
        mErrorLayout.setErrorType(EmptyLayout.TYPE_HIDE);
        // Page 1 replaces the list; later pages append to it.
        if (page == 1) {
            listAdapter.clearData();
        }

        // Removes entries already shown. The i-- re-checks the index that now holds the next
        // element, so in [a,b,c] with a and b duplicates, both are dropped.
        for (int i = 0; i < data.getResult().size(); i++) {
            if (containsEntity(listAdapter.getData(), data.getResult().get(i))) {
                data.getResult().remove(i);
                i--;
            }
        }

        int adapterState;

        // Nothing at all gives the empty state. A full page, for example 20 new items with a page
        // size of 20, gives load more. Anything shorter gives no more, for example 5 items, or 20
        // items of which 3 were duplicates, leaving 17.
        if (listAdapter.getCount() + data.getResult().size() == 0) {
            adapterState = BaseListAdapter.STATE_EMPTY_ITEM;
        } else if (data.getResult().size() != 0 && data.getResult().size() >= getPageSize()) {
            adapterState = BaseListAdapter.STATE_LOAD_MORE;
        } else {
            adapterState = BaseListAdapter.STATE_NO_MORE;
            listAdapter.notifyDataSetChanged();
        }
        listAdapter.setState(adapterState);
        listAdapter.addData(data.getResult());

        // 判断等于是因为最后有一项是listview的状态
        if (listAdapter.getCount() == 1) {

            if (isEmptyViewEnabled()) {
                mErrorLayout.setErrorType(EmptyLayout.TYPE_DATA_ERROR);
                onDataEmpty();
            } else {
                // 如果没有使用emptyView，那就自己模拟一个空的状态界面（因为如果没有数据Adapter是不会显示任何信息的
                listAdapter.setState(BaseListAdapter.STATE_EMPTY_ITEM);
                listAdapter.notifyDataSetChanged();
            }
        }

        // A subclass hook, called after every merge, including empty ones.
        onPageLoaded(data);
    }

    protected void onPageLoaded(Page page) {

    }

    protected void onDataEmpty() {

    }

    protected void handleResponse(Object responseBody) {
        // Stores the fetch time of page 1 under the same key the cache uses.
        if (page == 1 && shouldCache()) {
            BaseApplication.putRefreshString(buildCacheKey(), StringUtils.getCurrentTime());
        }
        // If the fragment is detached, the reply is dropped unparsed.
        if (isAdded()) {
            if (BaseFragment.refreshState == 1) {
                onRefreshStart();
            }
            startParse(responseBody);
        }
    }

    /**
     * Parses off the main thread, then chooses on the main thread between showing the result and
     * falling back to the cache.
     */
    class ParseResponseTask extends AsyncTask<Void, Void, String> {

        private Object rawData;
        private Page<T> page;
        /**
         * Set when parsePage throws, including a ClassCastException when the body is not a String.
         */
        private boolean failed;

        public ParseResponseTask(Object responseBody) {
            this.rawData = responseBody;
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                page = parsePage((String) rawData);
                // only a good page replaces the cache, which stays the fallback below
                if (page != null && page.OK())
                    new SaveCacheTask(getActivity(), page, buildCacheKey()).execute();

            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A failed parse or a page that is not OK shows the last cached page instead.
            // LoadCacheTask then resets the load state.
            if (failed || (page == null) || !page.OK()) {
                loadFromCache(buildCacheKey());

            } else {
                handleResult(page);
                // The reset comes after handleResult, so the adapter state is set before another
                // load can begin.
                resetLoadState();
            }

        }
    }

    /**
     * Writes a parsed page to cacheManager in the background, passing EqConstants.CACHE_INTERVAL
     * along with it.
     */
    private class SaveCacheTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<Context> contextRef;
        private final Page<T> page;
        private final String cacheKey;

        private SaveCacheTask(Context context, Page<T> page, String cacheKey) {
            this.contextRef = new WeakReference<Context>(context);
            this.page = page;
            this.cacheKey = cacheKey;
        }

        @Override
        protected Void doInBackground(Void... params) {
            cacheManager.saveObject(cacheKey, page, EqConstants.CACHE_INTERVAL);
            return null;
        }
    }

    /**
     * Reads a cached page by key in the background. A null page shows the error view, and the load
     * state is reset either way.
     */
    private class LoadCacheTask extends AsyncTask<String, Void, Page<T>> {
        private final WeakReference<Context> contextRef;

        private LoadCacheTask(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }

        @Override
        protected Page<T> doInBackground(String... params) {
            Object cached = cacheManager.readObject(params[0]);
            return castPage((Serializable) cached);
        }

        @Override
        protected void onPostExecute(Page<T> page) {
            super.onPostExecute(page);
            if (page != null) {
                handleResult(page);
            } else {
                showError(null);
            }
            resetLoadState();
        }
    }

}
