/*
 * Share-button handler for the earthquake dialog. It reads the activity, earthquake and unit from
 * its owning MoreClickListener and passes the dialog layout, share URL and share text to
 * AppUtils.shareView.
 */
package com.norvivel.eq.utils;

import android.view.View;
import android.widget.LinearLayout;

import com.norvivel.core.utils.LogUtils;

class ShareClickListener implements View.OnClickListener {
    final MoreClickListener owner;
    final LinearLayout layout;

    ShareClickListener(final MoreClickListener owner, final LinearLayout layout) {
        this.owner = owner;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        try {
            String unit = this.owner.unit;
            AppUtils.shareView(this.layout,
                    this.owner.context, "more", this.owner.earthQuake.getShareUrl(), unit,
                    this.owner.earthQuake.getShareMoreStr(this.owner.context, unit));
        } catch (Exception e) {
            // Any failure while sharing is only logged at debug level.
            LogUtils.debug("Shot fail." + e.getMessage());
        }
    }
}
