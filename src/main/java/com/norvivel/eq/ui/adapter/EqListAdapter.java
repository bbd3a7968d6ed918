/*
 * Fills each earthquake list cell with magnitude, region, time, depth, source type, distance and
 * an icon, reusing the cell's ViewHolder from its tag when the list recycles views. The
 * two-argument constructor supplies the context and reads the unit preference, which setUnit can
 * replace; depth and distance are both formatted in that unit. fromHistory switches the time line
 * between a full date and a relative age followed by a short date.
 */
package com.norvivel.eq.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.base.BaseListAdapter;
import com.norvivel.core.utils.DateUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.eq.EqConstants;
import com.norvivel.eq.bean.eq.EarthQuake;
import com.norvivel.eq.utils.AppUtils;
import com.norvivel.eq.utils.LocationUtils;
import com.norvivel.eqpro.R;

public class EqListAdapter extends BaseListAdapter<EarthQuake> {
	private boolean fromHistory = false;
	private String unit;
	private Context context;

	public EqListAdapter() {
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	@Override
	protected View getRealView(int position, View convertView, ViewGroup parent) {
		// A recycled view already carries its holder in its tag; only a fresh or untagged view is
		// inflated and bound.
		ViewHolder holder = null;
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = getInflater(parent.getContext()).inflate(
					R.layout.list_cell_eq, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		final EarthQuake quake = items.get(position);

		holder.mg.setText("" + quake.getMg());
		holder.mgstr.setText(quake.getMgstr(context));
		holder.region.setText(quake.getRegion(context));
		if (fromHistory)
			holder.utime.setText(DateUtils.formatWithPattern(quake.getDateTime(),
					"yyyy/MM/dd HH:mm:ss"));
		else {

			// A non-blank age is joined to the MM/dd HH:mm:ss date by one space; a blank one
			// leaves only the date.
			String timeAgo = quake.getPtime(context, context.getString(R.string.lang));
			String timeText;
			if (StringUtils.isNotBlank(timeAgo)) {
				timeText = timeAgo
						+ " "
						+ DateUtils.formatWithPattern(quake.getDateTime(),
								"MM/dd HH:mm:ss");
			} else {
				timeText = DateUtils.formatWithPattern(quake.getDateTime(),
						"MM/dd HH:mm:ss");
			}
			holder.utime.setText(timeText);
		}
		// 深度
		if (quake.getDepth() != null) {
			// Depth goes through the gm_depth string in the current unit; a quake with no depth
			// hides the view.
			holder.depth.setText(context.getString(R.string.gm_depth,
					quake.getDepthX(unit)));
		} else {
			holder.depth.setVisibility(View.GONE);
		}
		if (quake.getType() != null) {
			holder.type.setText(StringUtils.toUpperCase(quake.getType()));
		} else {
			holder.type.setText("");
		}

		// 距离
		if (quake.getLat() != null) {
			// Set visible explicitly because a recycled cell may have been hidden for a quake
			// without latitude.
			holder.distance.setVisibility(View.VISIBLE);
			// Distance needs the device's last known location; without one the cell shows a GPS
			// prompt instead.
			if (LocationUtils.getLastLocation(context) != null) {
				holder.distance
						.setText(context.getString(R.string.gm_dis,
								quake.getDistanceX(context, unit)));
			} else {
				holder.distance.setText(AppUtils
						.getGpsPromptRes(context));
			}
		} else {
			holder.distance.setVisibility(View.GONE);
		}

		holder.img.setImageResource(quake.getImgId());

		// The cast requires the adapter to have been built with an Activity as its context.
		AppUtils.bindMoreButton((Activity) context,
				holder.moreBtn, quake, unit);

		return convertView;
	}

	/**
	 * Reads the unit preference once, falling back to the df_units string when none was saved.
	 */
	public EqListAdapter(Context context, boolean fromHistory) {
		this.context = context;
		this.fromHistory = fromHistory;
		this.unit = BaseApplication.getAppPrefString(
				EqConstants.UNITS_PREF_KEY, context.getString(R.string.df_units));
	}

	static class ViewHolder {
		@BindView(R.id.eq_depth)
		TextView depth;
		@BindView(R.id.eq_mg)
		TextView mg;
		@BindView(R.id.eq_mgstr)
		TextView mgstr;
		@BindView(R.id.eq_distance)
		TextView distance;
		@BindView(R.id.eq_region)
		TextView region;
		@BindView(R.id.eq_from)
		TextView type;
		@BindView(R.id.eq_utime)
		TextView utime;
		@BindView(R.id.eq_more_num)
		TextView moreBtn;
		@BindView(R.id.eq_img)
		ImageView img;
		@BindView(R.id.eq_eqs)
		LinearLayout eqs;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

	}

	@Override
	public int getEmptyMessageId() {
		return R.string.noting;
	}

	@Override
	protected boolean isPagingEnabled() {
		return false;
	}
}
