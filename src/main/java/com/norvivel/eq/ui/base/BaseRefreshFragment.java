/*
 * Base for fragments with pull-to-refresh and an empty or error layout. onViewCreated binds both
 * views, then calls initView and initData. Subclasses drive the spinner with startRefreshing and
 * stopRefreshing and call showEmptyState after loading. They override hasContent and getEmptyText
 * to control what it shows.
 */
package com.norvivel.eq.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvivel.core.base.BaseFragment;
import com.norvivel.core.services.callback.ServiceCallback;
import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.eq.EqConstants;
import com.norvivel.eqpro.R;

public abstract class BaseRefreshFragment<T> extends BaseFragment implements
        View.OnClickListener, ServiceCallback {
    protected @BindView(R.id.swiperefreshlayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    protected @BindView(R.id.error_layout)
    EmptyLayout mEmptyLayout;
    protected T data;

    protected int getPageSize() {
        return EqConstants.INTERVAL_5_MIN;
    }

    public String getEmptyText(){
        return getString(R.string.no_data_to_refresh);
    }

    protected void stopRefreshing() {
        refreshState = 3;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    protected void startRefreshing() {
        // refreshState from BaseFragment is set to 1 here and to 3 in stopRefreshing. The swipe
        // gesture is disabled while refreshing so a second pull cannot start, and it is enabled
        // again when refreshing stops.
        refreshState = 1;
        // Both methods skip the view calls while the field is null, before binding or after it is
        // cleared.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * 没有内容时提示
     */
    protected void showEmptyState() {
        // hasContent returns true unless overridden, so by default the empty layout stays hidden.
        mEmptyLayout.setNoDataContent(getEmptyText());
        if (hasContent()) {
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setErrorType(EmptyLayout.TYPE_DATA_ERROR);
            mEmptyLayout.setNoDataContent(getEmptyText());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before initView and initData so that both can use them.
        ButterKnife.bind(this, view);
        initView(view);
        initData();
    }

    public boolean hasContent() {
        return true;
    }
}
