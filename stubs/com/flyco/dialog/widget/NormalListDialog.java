/*
 * Copies the items at construction, lays out a title and a list in onCreateView, then in
 * setUiBeforShow styles both and attaches a new ItemAdapter. The title's top-rounded background
 * and the list's bottom-rounded one join into a single rounded box; without a title, the list
 * rounds all four corners.
 */
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;

import java.util.ArrayList;

/**
 * Stand-in for FlycoDialog's NormalListDialog: an optional title bar over a ListView of menu
 * items (icon and text). A row click calls the listener set with setOnOperItemClickL, read at
 * click time, so it may be set after show().
 */
public class NormalListDialog extends BaseDialog<NormalListDialog> {
	private ArrayList<DialogMenuItem> items = new ArrayList<DialogMenuItem>();
	private String title = "Choose";
	private boolean titleShow = true;
	private int titleBgColor = Color.parseColor("#303030");
	private int titleTextColor = Color.WHITE;
	private float titleTextSize = 16.5f;
	private int listBgColor = Color.WHITE;
	private int dividerColor = Color.LTGRAY;
	private int itemPressColor = Color.parseColor("#ffcccccc");
	private int itemTextColor = Color.parseColor("#303030");
	private float itemTextSize = 15f;
	private float cornerRadius = 5;
	private int itemExtraLeft;
	private int itemExtraTop;
	private int itemExtraRight;
	private int itemExtraBottom;
	private OnOperItemClickL onOperItemClickL;

	private TextView titleView;
	private ListView listView;

	public NormalListDialog(Context context, ArrayList<DialogMenuItem> items) {
		super(context);
		// The items are copied, so later changes to the caller's list don't reach the dialog.
		this.items.addAll(items);
	}

	public NormalListDialog title(String title) {
		this.title = title;
		return this;
	}

	public NormalListDialog isTitleShow(boolean titleShow) {
		this.titleShow = titleShow;
		return this;
	}

	public NormalListDialog itemPressColor(int itemPressColor) {
		this.itemPressColor = itemPressColor;
		return this;
	}

	public NormalListDialog itemTextColor(int itemTextColor) {
		this.itemTextColor = itemTextColor;
		return this;
	}

	public NormalListDialog itemTextSize(float itemTextSize) {
		this.itemTextSize = itemTextSize;
		return this;
	}

	/** Corner radius in dp. */
	public NormalListDialog cornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
		return this;
	}

	/** Extra row padding in dp, added to the built-in padding of every row. */
	public NormalListDialog setItemExtraPadding(int left, int top, int right, int bottom) {
		this.itemExtraLeft = dp2px(left);
		this.itemExtraTop = dp2px(top);
		this.itemExtraRight = dp2px(right);
		this.itemExtraBottom = dp2px(bottom);
		return this;
	}

	public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
		this.onOperItemClickL = onOperItemClickL;
	}

	@Override
	public View onCreateView() {
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(mContext);
		root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		listView = new ListView(mContext);
		listView.setCacheColorHint(0);
		listView.setVerticalScrollBarEnabled(false);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return root;
	}

	@Override
	public void setUiBeforShow() {
		float radius = dp2px(cornerRadius);
		titleView.setText(title);
		titleView.setTextColor(titleTextColor);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
		titleView.setPadding(dp2px(18), dp2px(10), 0, dp2px(10));
		titleView.setBackgroundDrawable(CornerUtils.cornerDrawable(titleBgColor, new float[] { radius, radius, radius, radius, 0, 0, 0, 0 }));
		titleView.setVisibility(titleShow ? View.VISIBLE : View.GONE);

		listView.setDivider(new ColorDrawable(dividerColor));
		listView.setDividerHeight(dp2px(0.8f));
		if (titleShow) {
			listView.setBackgroundDrawable(CornerUtils.cornerDrawable(listBgColor, new float[] { 0, 0, 0, 0, radius, radius, radius, radius }));
		} else {
			listView.setBackgroundDrawable(CornerUtils.cornerDrawable(listBgColor, radius));
		}
		listView.setAdapter(new ItemAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onOperItemClickL != null) {
					onOperItemClickL.onOperItemClick(parent, view, position, id);
				}
			}
		});
	}

	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DialogMenuItem item = items.get(position);
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);

			ImageView icon = new ImageView(mContext);
			icon.setPadding(0, 0, dp2px(15), 0);
			// resId 0 means no icon; the icon is then GONE, so the text starts right at the row's
			// left padding.
			if (item.resId != 0) {
				icon.setImageResource(item.resId);
			} else {
				icon.setVisibility(View.GONE);
			}
			row.addView(icon);

			TextView text = new TextView(mContext);
			text.setText(item.operName);
			text.setTextColor(itemTextColor);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize);
			row.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			float radius = dp2px(cornerRadius);
			if (titleShow) {
				row.setBackgroundDrawable(CornerUtils.listItemSelector(radius, Color.TRANSPARENT, itemPressColor, position == items.size() - 1));
			} else {
				row.setBackgroundDrawable(CornerUtils.listItemSelector(radius, Color.TRANSPARENT, itemPressColor, items.size(), position));
			}
			// Each row gets 18 dp of left padding and 10 dp top and bottom, plus the extra
			// padding; the right side gets only the extra.
			row.setPadding(dp2px(18) + itemExtraLeft, dp2px(10) + itemExtraTop, itemExtraRight, dp2px(10) + itemExtraBottom);
			return row;
		}
	}
}
