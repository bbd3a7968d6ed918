/*
 * Shows each LabelValue as a two-line cell, with the label in the first text view and the value in
 * the second, and logs each label at debug level as it binds. Cells are recycled through the
 * ViewHolder kept in each view's tag.
 */
package com.norvivel.eq.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvivel.core.base.BaseListAdapter;
import com.norvivel.core.bean.LabelValue;
import com.norvivel.core.utils.LogUtils;
import com.norvivel.eqpro.R;

public class LoctionAdapter extends BaseListAdapter<LabelValue> {

	@Override
	protected View getRealView(int position, View convertView,final ViewGroup parent) {
		ViewHolder holder = null;
		// Only views without a tag are inflated and bound; a tagged view is reused along with its
		// holder.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = getInflater(parent.getContext()).inflate(
					R.layout.list_cell_loction, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		final LabelValue loc = items.get(position);
		holder.add1.setText(loc.getLabel());
		LogUtils.debug("LoctionAdapter--->" +loc.getLabel());
		holder.add2.setText(loc.getValue());;

		return convertView;
	}
	  static class ViewHolder {
	        @BindView(R.id.loc_add1)
	        TextView add1;
	        @BindView(R.id.loc_add2)
	        TextView add2;
	 

	        public ViewHolder(View view) {
	            ButterKnife.bind(this, view);
	        }

	    }
}
