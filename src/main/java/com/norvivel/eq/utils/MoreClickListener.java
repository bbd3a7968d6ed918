/*
 * Click handler that opens a dialog with one earthquake's details: its region, a time line, the
 * entries from getEqsAnsUs in a list, and a count tip. The activity, earthquake and unit are kept
 * in package-visible final fields so that the ShareClickListener attached to the dialog's share
 * button can read them.
 */
package com.norvivel.eq.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivel.core.utils.DateUtils;
import com.norvivel.eq.bean.eq.EarthQuake;
import com.norvivel.eq.ui.adapter.EqMoreListAdapter;
import com.norvivel.eq.ui.widget.dialog.TitledDialog;
import com.norvivel.eqpro.R;

class MoreClickListener implements View.OnClickListener {
    final Activity context;
    final EarthQuake earthQuake;
    final String unit;

    MoreClickListener(final Activity context, final EarthQuake earthQuake, final String unit) {
        this.context = context;
        this.earthQuake = earthQuake;
        this.unit = unit;
    }

    @Override
    public void onClick(View view) {
        // A new dialog is built on every click, so nothing from an earlier dialog is reused.
        final Dialog dialog = new TitledDialog(this.context, R.layout.dialog_eq_more_v3,
                R.style.myDialogTheme);
        final LinearLayout layout = dialog.findViewById(R.id.more_dialogx);
        TextView titleV = dialog.findViewById(R.id.more_text);
        titleV.setText(earthQuake.getRegion(this.context));
        final TextView datetimeV = dialog.findViewById(R.id.more_text2);
        // Joins getPtime's text, which is passed the lang string resource, with the quake time
        // formatted by the MM/dd HH:mm pattern.
        datetimeV.setText(earthQuake.getPtime(this.context, this.context.getString(R.string.lang)) +
                " " + DateUtils.formatWithPattern(earthQuake.getDateTime(), "MM/dd HH:mm"));

        // 机构
        final ListView list = dialog.findViewById(R.id.LstMore);
        EqMoreListAdapter eqMoreListAdapter = new EqMoreListAdapter(this.context, this.unit,
                earthQuake.getEqsAnsUs());
        list.setAdapter(eqMoreListAdapter);

        TextView showMore = dialog.findViewById(R.id.more_text3);
        // The tip shows the size of getEqs plus one; for example, three entries give 4.
        showMore.setText(this.context.getString(R.string.more_tip, "" + (earthQuake.getEqs().size() + 1)));

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        ImageView share = dialog.findViewById(R.id.btn_share);
        // The share handler receives this listener and the dialog's root layout, which is the view
        // handed over for sharing.
        share.setOnClickListener(new ShareClickListener(this, layout));
    }
}
