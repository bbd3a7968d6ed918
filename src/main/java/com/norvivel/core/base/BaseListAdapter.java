/*
 * Adapter base for paged lists. Subclasses hold rows in items and draw them in getRealView, while
 * this class appends one status row whose text and spinner follow state and the loading flag. The
 * list code calls setState after each page and calls showFooterLoading or finishLoading around a
 * request. Positions below items.size() are rows, and the one after them is the status row.
 */
package com.norvivel.core.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvivel.core.widget.ProgressWheel;
import com.norvivel.eqpro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter with a status row after the items once a list has set a state: 0 empty, 1 a full
 * page came and more may follow, 2 the last page came, 5 the last load failed. getCount counts
 * that row, so a count of 1 means no items. Subclasses build their rows in getRealView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    public static final int STATE_NONE = -1;
    public static final int STATE_EMPTY_ITEM = 0;
    public static final int STATE_LOAD_MORE = 1;
    public static final int STATE_NO_MORE = 2;
    public static final int STATE_NETWORK_ERROR = 5;

    protected List<T> items = new ArrayList<T>();

    /**
     * STATE_NONE, the starting value, means no status row at all; any other value adds it.
     */
    private int state = STATE_NONE;

    private boolean loading = false;

    private LayoutInflater inflater;

    private LinearLayout footerView;

    private ProgressWheel footerProgress;

    private TextView footerText;

    /**
     * 构建一行数据的视图
     */
    protected abstract View getRealView(int position, View convertView, ViewGroup parent);

    protected LayoutInflater getInflater(Context context) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflater;
    }

    /**
     * 列表为空时状态行显示的文字
     */
    public int getEmptyMessageId() {
        return R.string.no_data;
    }

    /**
     * Whether the status row already says "loading" while more pages may follow (state 1); when
     * false it stays blank until showFooterLoading.
     */
    protected boolean isPagingEnabled() {
        return true;
    }

    public int getState() {
        return state;
    }

    /**
     * Setting a state also ends the footer loading.
     */
    public void setState(int state) {
        // No notifyDataSetChanged here, so the row shows the new state only on the next redraw,
        // e.g. after addData.
        this.state = state;
        this.loading = false;
    }

    public void showFooterLoading() {
        loading = true;
        notifyDataSetChanged();
    }

    public void finishLoading() {
        loading = false;
        notifyDataSetChanged();
    }

    public View getFooterView() {
        return footerView;
    }

    public List<T> getData() {
        return items;
    }

    public void addData(List<T> data) {
        if (data != null) {
            items.addAll(data);
        }
        // Notifies even for null data, so a state set just before still reaches the status row.
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        return state != STATE_NONE;
    }

    @Override
    public int getCount() {
        // For example 10 items with state STATE_LOAD_MORE give 11, while the same 10 with
        // STATE_NONE give 10.
        return items.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        // The status row position gives null rather than an element.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a data row and type 1 the status row, so a recycled status view is never
        // passed to getRealView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? 0 : 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // 状态行不可点击
        return position < items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < items.size()) {
            return getRealView(position, convertView, parent);
        }
        // The status row ignores convertView and always returns the single footer view, which is
        // built only once.
        return bindFooter(parent.getContext());
    }

    private View bindFooter(Context context) {
        if (footerView == null) {
            // Sizes are in dp turned into pixels: at density 2.0 the padding is 24 px and the
            // spinner 48 px square.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            int wheel = (int) (24 * context.getResources().getDisplayMetrics().density);
            footerView = new LinearLayout(context);
            footerView.setGravity(Gravity.CENTER);
            footerView.setPadding(pad, pad, pad, pad);
            footerProgress = new ProgressWheel(context);
            footerView.addView(footerProgress, new LinearLayout.LayoutParams(wheel, wheel));
            footerText = new TextView(context);
            footerText.setPadding(pad, 0, 0, 0);
            footerView.addView(footerText);
        }
        // The spinner and loading text take priority over any state; they show after
        // showFooterLoading, or in state 1 when paging is enabled. Otherwise state 0 shows the
        // empty message, state 5 shows the load error, and state 2 shows empty text.
        boolean showLoading = loading || (state == STATE_LOAD_MORE && isPagingEnabled());
        footerProgress.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        if (showLoading) {
            footerText.setText(R.string.loading_message);
        } else if (state == STATE_EMPTY_ITEM) {
            footerText.setText(getEmptyMessageId());
        } else if (state == STATE_NETWORK_ERROR) {
            footerText.setText(R.string.load_error);
        } else {
            footerText.setText("");
        }
        return footerView;
    }
}
