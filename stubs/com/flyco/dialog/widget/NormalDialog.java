/*
 * onCreateView only lays out empty views; setUiBeforShow styles them and rebuilds the whole button
 * row on each call, taking each button's text, color and size by its index in the arrays.
 */
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;

/**
 * Stand-in for FlycoDialog's NormalDialog: a rounded box with an optional title over a line,
 * the content text and a row of 1 to 3 buttons. Button i shows btnText[i] and calls the i-th
 * listener given to setOnBtnClickL; a button without a listener dismisses the dialog. Settings are read when the dialog is first shown.
 */
public class NormalDialog extends BaseDialog<NormalDialog> {
	private int btnNum = 2;
	private String[] btnTexts = { "Cancel", "OK" };
	private int[] btnTextColors = { Color.parseColor("#8a000000") };
	private float[] btnTextSizes = { 15f };
	private String content = "";
	private float contentTextSize = 14.5f;
	/**
	 * contentTextColor, bgColor, btnPressColor and dividerColor have no setter in this stub and
	 * keep these values, unlike FlycoDialog, whose alert dialogs offer setters for them.
	 */
	private int contentTextColor = Color.parseColor("#383838");
	private float cornerRadius = 3;
	private boolean titleShow = true;
	private String title = "Tip";
	private int titleTextColor = Color.parseColor("#61AEDC");
	private float titleTextSize = 18f;
	private int titleLineColor = Color.parseColor("#61AEDC");
	private int bgColor = Color.WHITE;
	private int btnPressColor = Color.parseColor("#E3E3E3");
	private int dividerColor = Color.parseColor("#DCDCDC");
	private OnBtnClickL[] listeners = new OnBtnClickL[0];

	private LinearLayout root;
	private TextView titleView;
	private View titleLine;
	private TextView contentView;
	private LinearLayout buttonRow;

	public NormalDialog(Context context) {
		super(context);
	}

	public NormalDialog btnNum(int btnNum) {
		this.btnNum = btnNum;
		return this;
	}

	public NormalDialog btnText(String... btnTexts) {
		this.btnTexts = btnTexts;
		return this;
	}

	public NormalDialog btnTextColor(int... btnTextColors) {
		this.btnTextColors = btnTextColors;
		return this;
	}

	public NormalDialog btnTextSize(float... btnTextSizes) {
		this.btnTextSizes = btnTextSizes;
		return this;
	}

	public NormalDialog content(String content) {
		this.content = content;
		return this;
	}

	public NormalDialog contentTextSize(float contentTextSize) {
		this.contentTextSize = contentTextSize;
		return this;
	}

	/** Corner radius in dp. */
	public NormalDialog cornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
		return this;
	}

	public NormalDialog isTitleShow(boolean titleShow) {
		this.titleShow = titleShow;
		return this;
	}

	/** Listeners in button order, left to right. */
	public void setOnBtnClickL(OnBtnClickL... listeners) {
		this.listeners = listeners;
	}

	public NormalDialog title(String title) {
		this.title = title;
		return this;
	}

	public NormalDialog titleTextColor(int titleTextColor) {
		this.titleTextColor = titleTextColor;
		return this;
	}

	public NormalDialog titleTextSize(float titleTextSize) {
		this.titleTextSize = titleTextSize;
		return this;
	}

	public NormalDialog titleLineColor(int titleLineColor) {
		this.titleLineColor = titleLineColor;
		return this;
	}

	@Override
	public View onCreateView() {
		root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(mContext);
		root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		titleLine = new View(mContext);
		root.addView(titleLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(1)));
		contentView = new TextView(mContext);
		root.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		View divider = new View(mContext);
		divider.setBackgroundColor(dividerColor);
		root.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		buttonRow = new LinearLayout(mContext);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(buttonRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return root;
	}

	@Override
	public void setUiBeforShow() {
		float radius = dp2px(cornerRadius);
		root.setBackgroundDrawable(CornerUtils.cornerDrawable(bgColor, radius));

		titleView.setText(title);
		titleView.setTextColor(titleTextColor);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setPadding(dp2px(15), dp2px(10), dp2px(15), dp2px(10));
		titleView.setVisibility(titleShow ? View.VISIBLE : View.GONE);
		titleLine.setBackgroundColor(titleLineColor);
		titleLine.setVisibility(titleShow ? View.VISIBLE : View.GONE);

		contentView.setText(content);
		contentView.setTextColor(contentTextColor);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
		contentView.setMinHeight(dp2px(68));
		contentView.setGravity(Gravity.CENTER_VERTICAL);
		contentView.setPadding(dp2px(15), dp2px(10), dp2px(15), dp2px(10));

		buttonRow.removeAllViews();
		// btnNum is clamped to 1..3: 5 gives three buttons and 0 gives one.
		int count = Math.max(1, Math.min(3, btnNum));
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				View line = new View(mContext);
				line.setBackgroundColor(dividerColor);
				buttonRow.addView(line, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			TextView button = new TextView(mContext);
			button.setGravity(Gravity.CENTER);
			button.setPadding(0, dp2px(12), 0, dp2px(12));
			// A button without a text gets an empty label rather than an error.
			button.setText(i < btnTexts.length ? btnTexts[i] : "");
			// Later buttons fall back to the array's last entry, so with one color given, all
			// buttons share it.
			button.setTextColor(btnTextColors[Math.min(i, btnTextColors.length - 1)]);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnTextSizes[Math.min(i, btnTextSizes.length - 1)]);
			// A single button rounds both bottom corners; the outer two of a row round one each.
			int position = count == 1 ? -1 : (i == 0 ? 0 : (i == count - 1 ? 1 : 2));
			button.setBackgroundDrawable(CornerUtils.btnSelector(radius, bgColor, btnPressColor, position));
			final int index = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (index < listeners.length && listeners[index] != null) {
						listeners[index].onBtnClick();
					} else {
						dismiss();
					}
				}
			});
			buttonRow.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
