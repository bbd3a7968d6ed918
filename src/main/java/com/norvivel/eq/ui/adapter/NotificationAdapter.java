/*
 * Shows each notification's title, its creation time as yyyy-MM-dd HH:mm, and a new badge for
 * unread ones, reusing views through the ViewHolder in each cell's tag. isPagingEnabled returns
 * false for this list.
 */
package com.norvivel.eq.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvivel.core.base.BaseListAdapter;
import com.norvivel.core.utils.DateUtils;
import com.norvivel.eq.bean.RespNotification;
import com.norvivel.eqpro.R;

public class NotificationAdapter extends BaseListAdapter<RespNotification.Notification> {

	@Override
	protected View getRealView(int position, View convertView,
						   final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = getInflater(parent.getContext()).inflate(
					R.layout.list_cell_notification, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		final RespNotification.Notification post = items.get(position);

		holder.title.setText(post.getTitle());
		holder.time.setText(DateUtils.formatWithPattern(post.getCreateTime(), "yyyy-MM-dd HH:mm"));

		// Only an unread value of exactly 1 shows the badge; any other value hides it. Both
		// branches are needed because recycled cells keep their last visibility.
		if(post.getUnread() == 1){
			holder.newImg.setVisibility(View.VISIBLE);
		}else {
			holder.newImg.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	protected boolean isPagingEnabled() {
		return false;
	}

	static class ViewHolder {
		@BindView(R.id.tv_title)
		TextView title;
		@BindView(R.id.tv_create_time)
		TextView time;
		@BindView(R.id.iv_new)
		ImageView newImg;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

	}
}
