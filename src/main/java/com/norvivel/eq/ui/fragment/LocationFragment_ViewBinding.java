/*
 * Binds the location fragment's list and error views from its inflated layout. unbind clears both
 * fields so the fragment stops holding them, and a second unbind throws.
 */
package com.norvivel.eq.ui.fragment;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.eqpro.R;

public class LocationFragment_ViewBinding implements Unbinder {
    private LocationFragment target;

    @UiThread
    public LocationFragment_ViewBinding(LocationFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted field name appears in that message.
        target.listView = Utils.findRequiredViewAsType(source, R.id.lv_los, "field 'listView'", ListView.class);
        target.errorLayour = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorLayour'", EmptyLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        LocationFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.listView = null;
        target.errorLayour = null;
    }
}
