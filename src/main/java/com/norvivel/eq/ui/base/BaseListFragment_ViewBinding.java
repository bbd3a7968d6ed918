/*
 * Wires a BaseListFragment's swipe-refresh layout, list view and error layout from the inflated
 * view when the binding is constructed, and nulls them on unbind. The target reference also acts
 * as the bound or unbound flag.
 */
package com.norvivel.eq.ui.base;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.eqpro.R;

/**
 * Binds the list views every list page shares. The fields are @Nullable, so they are bound as
 * optional; subclass bindings extend this one and call super.unbind last.
 */
public class BaseListFragment_ViewBinding implements Unbinder {
  private BaseListFragment target;

  @UiThread
  public BaseListFragment_ViewBinding(BaseListFragment target, View source) {
    this.target = target;

    // findOptionalViewAsType leaves a field null when the layout lacks that id, so list pages
    // without a refresh or error layout still bind. Code that uses these fields must allow null.
    target.mSwipeRefreshLayout = Utils.findOptionalViewAsType(source, R.id.swiperefreshlayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mListView = Utils.findOptionalViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    target.mErrorLayout = Utils.findOptionalViewAsType(source, R.id.error_layout, "field 'mErrorLayout'", EmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseListFragment target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are released, so any later unbind fails at the check above.
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mListView = null;
    target.mErrorLayout = null;
  }
}
