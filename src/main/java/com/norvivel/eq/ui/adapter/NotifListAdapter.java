/*
 * Lists the user's push-notification filters. An entry with no md5 is shown as the add-new row;
 * any other entry gets three lines for magnitude, region and alert settings, drawn in a lighter
 * color when the filter is off. The more icon opens showMenu, whose Edit, Enable or Disable, and
 * Delete items are handled by MenuClickListener. Its ToggleCallback and DeleteCallback then change
 * the item or the list and refresh this adapter. The context must be an Activity, because the menu
 * dialog and the click handler cast it to one.
 */
package com.norvivel.eq.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.base.BaseListAdapter;
import com.norvivel.core.utils.CollectionUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.eq.EqConstants;
import com.norvivel.eq.bean.AppPush;
import com.norvivel.eqpro.R;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.widget.NormalListDialog;

import java.util.ArrayList;
import java.util.List;

public class NotifListAdapter extends BaseListAdapter<AppPush> {
	private boolean fromHistory = false;
	private String unit;
	private Context context;

	public NotifListAdapter() {
	}

	/**
	 * Item order is fixed as edit, toggle, delete because MenuClickListener dispatches on
	 * positions 0, 1 and 2. Only the toggle item's label and icon change with the push's current
	 * state.
	 */
	public void showMenu(final Activity context, final AppPush push) {
		// 菜单选择
		ArrayList<DialogMenuItem> actions = new ArrayList<DialogMenuItem>();
		actions.add(new DialogMenuItem(context.getString(R.string.f_Edit),
				R.drawable.f_edit));

		if (push.isOpen()) {
			actions.add(new DialogMenuItem(context.getString(R.string.f_Disable),
					R.drawable.f_cancel));
		} else {
			actions.add(new DialogMenuItem(context.getString(R.string.f_Enable),
					R.drawable.f_enable));
		}

		actions.add(new DialogMenuItem(context.getString(R.string.f_Delete),
				R.drawable.f_delete));

		final NormalListDialog dialog = new NormalListDialog(context, actions);
		// Styles and shows the dialog; the item listener is attached just after, while the dialog
		// is already visible.
		dialog.title(context.getString(R.string.f_Choose)).isTitleShow(false).itemPressColor(Color.parseColor("#85D3EF")).itemTextColor(Color.parseColor("#303030")).itemTextSize(15f).cornerRadius(2f).widthScale(0.75f).show();
		dialog.setItemExtraPadding(6, 6,6, 6);
		dialog.setOnOperItemClickL(new MenuClickListener(this, context, push, dialog));
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	@Override
	protected View getRealView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = getInflater(parent.getContext()).inflate(
					R.layout.list_cell_filter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		final AppPush push = items.get(position);
		// Both blocks get an explicit visibility on every bind because a recycled cell may come
		// from the other kind of row.
		if (push.getMd5() == null) {
			holder.fadd.setVisibility(View.VISIBLE);
			holder.flist.setVisibility(View.GONE);
		} else {
			holder.fadd.setVisibility(View.GONE);
			holder.flist.setVisibility(View.VISIBLE);

			// 震级
			holder.line1.setText(context.getString(R.string.p_mg) + ": "
					+ push.getMg() + ".0+");
			// Open filters use the main text color and closed ones the light variant, on all three
			// lines.
			int mainColor = context.getResources().getColor(R.color.main_fcolor);
			int lightColor = context.getResources().getColor(R.color.main_fcolor_light);
			holder.line1
					.setTextColor(push.isOpen() ? mainColor: lightColor);
			// 区域
			holder.line2.setTextColor(push.isOpen() ? mainColor : lightColor);
			// Worldwide gets no radius; any other region does, so region X with dis 300 reads as
			// the label, ": X(within 300km)".
			holder.line2.setText(context.getString(R.string.actionbar_title_eq_location)
					+ ": "
					+ push.getRegion()
					+ (StringUtils.equals(push.getRegion(), "Worldwide") ? ""
							: "(within "+push.getDis()+"km)"));
			// 设置
			List<String> sets = CollectionUtils.newList();
			// Each enabled setting adds one part, joined by ", "; with none set the line ends
			// after the label's colon and space.
			if (push.isSound())
				sets.add(context.getString(R.string.p_sound));
			if (push.isVibrate())
				sets.add(context.getString(R.string.p_vibrate));
			if (push.isQuite())
				sets.add(context.getString(R.string.f_Quite) + ": "
						+ push.getStart() + " - " + push.getEnd());

			holder.line3.setTextColor(push.isOpen() ? mainColor
					: lightColor);
			holder.line3
					.setText(context.getString(R.string.p_other) + ": "
							+ StringUtils.join(sets, ", "));

			// A new listener on each bind captures this row's push, so a recycled icon never opens
			// the menu for a previous row.
			holder.more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMenu((Activity) context, push);
				}
			});
		}
		return convertView;
	}

	/**
	 * Reads the unit preference, falling back to the df_units string when none was saved.
	 */
	public NotifListAdapter(Context context, boolean fromHistory) {
		this.context = context;
		this.fromHistory = fromHistory;
		this.unit = BaseApplication.getAppPrefString(
				EqConstants.UNITS_PREF_KEY, context.getString(R.string.df_units));
	}

	static class ViewHolder {
		@BindView(R.id.f_add)
		LinearLayout fadd;
		@BindView(R.id.f_list)
		RelativeLayout flist;
		@BindView(R.id.f_line1)
		TextView line1;
		@BindView(R.id.f_line2)
		TextView line2;
		@BindView(R.id.f_line3)
		TextView line3;
		@BindView(R.id.f_more)
		ImageView more;
		@BindView(R.id.f_line12)
		TextView line12;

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
