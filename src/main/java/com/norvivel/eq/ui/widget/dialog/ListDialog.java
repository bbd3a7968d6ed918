/*
 * Shows a dialog with a header bar holding a title and optional OK/Cancel buttons, above a list
 * whose rows slide in from the right. The fluent setters only store values. onCreateView builds
 * the bare view tree and creates the buttons only if an OK listener is already set. setUiBeforShow
 * then reads the stored values to style those views, installs the adapter and wires the click
 * handlers. Rows come either from a caller-supplied BaseAdapter or from the DialogItem list drawn
 * by the inner ItemAdapter. ItemAdapter reads the same fields for colours, padding and which row
 * shows its selected icon.
 */
package com.norvivel.eq.ui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.norvivel.core.widget.dialog.item.DialogItem;

import java.util.ArrayList;

/**
 * 右边划出的列表对话框
 */
public class ListDialog extends BaseDialog<ListDialog>
{
	/**
	 * Built by initAnimation and replaceable through setLayoutAnimation. It is attached to the
	 * list only in setUiBeforShow, so a replacement must be set before that runs.
	 */
	private LayoutAnimationController layoutAnimation;
	private ListView listView;
	private RelativeLayout headerLayout;
	private TextView titleView;
	private LinearLayout buttonLayout;
	
	protected TextView cancelButton;
	protected TextView okButton;
	
	private float cornerRadius=5;//圆角大小(=0就是没有圆角)DP
	private int titleBgColor=Color.parseColor("#303030");//标题背景色
	private String title="提示";//标题
	private int titleTextColor=Color.parseColor("#ffffff");//标题文字颜色
	private float titleTextSize=16.5f;//标题文字大小SP
	private int listBgColor=Color.parseColor("#ffffff");
	private int dividerColor=Color.LTGRAY;//条目之间分隔线颜色
	private float dividerHeight=0.8f;//分隔线粗细DP
	private int selectedPosition;//选中的项目Position 
	private int itemPressColor=Color.parseColor("#ffcccccc");//条目单击颜色
	/**
	 * Unlike the other dimension fields, these four already hold pixels because setItemPadding
	 * converts them on entry. They default to 0 and are added on top of the fixed row insets in
	 * ItemAdapter.
	 */
	private int itemPaddingLeft;//条目内容左侧距离DP
	private int itemPaddingTop;//条目内容顶部距离DP
	private int itemPaddingRight;//条目内容右侧距离DP
	private int itemPaddingBottom;//条目内容底部距离DP
	private int itemTextColor=Color.parseColor("#303030");//条目内容文字颜色
	private float itemTextSize=15.0f;//条目内容文字大小SP
	private boolean titleShown=true;//是否显示标题
	private OnOperItemClickL itemClickListener;//事件监听
	/**
	 * When this is still null at styling time, an ItemAdapter over items is created and kept here.
	 * With the item constructors, getAdapter therefore returns null until then.
	 */
	private BaseAdapter adapter;
	/**
	 * Only ItemAdapter reads this list, so it stays empty and unused when the adapter constructor
	 * is used.
	 */
	private ArrayList<DialogItem> items=new ArrayList<DialogItem>();
	//-------------Button相关属性值----------------------------------
	protected OnBtnClickL cancelListener;
	/**
	 * A non-null okListener is what makes onCreateView build the button row; a cancelListener
	 * alone builds nothing.
	 */
	protected OnBtnClickL okListener;

	protected String cancelText="Cancel";
	protected String okText="Ok";
	
	protected int buttonBorderColor=Color.parseColor("#E3E3E3");
	protected int buttonBgColor=Color.parseColor("#ffffff");//取消和确定按钮背景色
	//--------------------------------------------------------------
	
	public ListDialog(Context context,ArrayList<DialogItem> items){
		super(context);
		// Copies the caller's elements into this dialog's own list, so later adds or removes on
		// the caller's list do not change the rows. The DialogItem objects themselves are shared.
		this.items.addAll(items);
		initAnimation();
	}
	
	public ListDialog(Context context,final BaseAdapter adapter){
		super(context);
		this.adapter=adapter;
		initAnimation();
	}
	
	public ListDialog(Context context,String[] entryList){
		super(context);
		this.items=new ArrayList<DialogItem>();
		for(String entry:entryList){
			// Icon ids of 0 make ItemAdapter hide the image, so these rows show text only.
			items.add(new DialogItem(entry, 0, 0));
		}
		initAnimation();
	}
	
	private void initAnimation(){
		 widthScale(0.8F);
		 // Each row starts two of its own widths to the right and slides back into place with no
		 // vertical move.
		 TranslateAnimation translateAtm=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2.0f , //相对自身宽度移动200%
				 Animation.RELATIVE_TO_SELF, 0.0f,
				 Animation.RELATIVE_TO_SELF, 0.0f, 
				 Animation.RELATIVE_TO_SELF, 0.0f);
		 translateAtm.setInterpolator(new DecelerateInterpolator());
		 translateAtm.setDuration(550);
		 // A delay of 0.12 staggers the rows by that fraction of the 550 ms duration, about 66 ms
		 // between successive rows.
		 layoutAnimation=new LayoutAnimationController(translateAtm, 0.12F);
		 layoutAnimation.setInterpolator(new DecelerateInterpolator());
	}
	
	public ListDialog setCornerRadius(float cornerRadius_DP) {
		this.cornerRadius = cornerRadius_DP;
		return this;
	}
	
	public ListDialog setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		return this;
	}

	public ListDialog setDividerHeight(float dividerHeight_DP) {
		this.dividerHeight = dividerHeight_DP;
		return this;
	}
	
	public BaseAdapter getAdapter() {
		return adapter;
	}
	
	public ListDialog setTitleShown(boolean isTitleShow) {
		this.titleShown = isTitleShow;
		return this;
	}
	
	public ListDialog setItemPressColor(int itemPressColor) {
		this.itemPressColor = itemPressColor;
		return this;
	}

	public ListDialog setItemTextColor(int itemTextColor) {
		this.itemTextColor = itemTextColor;
		return this;
	}

	public ListDialog setItemTextSize(float itemTextSize_SP) {
		this.itemTextSize = itemTextSize_SP;
		return this;
	}

	public ListDialog setLayoutAnimation(LayoutAnimationController lac) {
		this.layoutAnimation = lac;
		return this;
	}

	public ListDialog setListBgColor(int lvBgColor) {
		this.listBgColor = lvBgColor;
		return this;
	}
	
	/**
	 * Applies straight to the window, unlike the other setters, which only store values for
	 * setUiBeforShow.
	 */
	public ListDialog setDimAmount(float dimAmount){
		getWindow().setDimAmount(dimAmount);
		return this;
	}
	
	public ListDialog setSelectedPosition(int position){
		this.selectedPosition=position;
		return this;
	}
	
	/**
	 * The values go through dp2px() when set, while corner radius and divider height are stored raw
	 * and go through dp2px() only in setUiBeforShow().
	 */
	public ListDialog setItemPadding(int itemPaddingLeft,int itemPaddingTop,int itemPaddingRight,int itemPaddingBottom){
		this.itemPaddingLeft=dp2px(itemPaddingLeft);
		this.itemPaddingTop=dp2px(itemPaddingTop);
		this.itemPaddingRight=dp2px(itemPaddingRight);
		this.itemPaddingBottom=dp2px(itemPaddingBottom);
		return this;
	}
	
	//------------------------Button---------------------------
	public void setButtons(OnBtnClickL... onBtnClickLs){
		// One listener sets OK only; two set OK and then Cancel, in that order; none or more than
		// two throws. Call this before onCreateView runs, because the button views are built there
		// only when okListener is already set.
		if(onBtnClickLs.length < 1 || onBtnClickLs.length >2 ){
			throw new IllegalStateException(" range of param onBtnClickLs length is [1,2]!");
		}
		if(onBtnClickLs.length==1){
			this.okListener=onBtnClickLs[0];
		}else if(onBtnClickLs.length==2){
			this.okListener=onBtnClickLs[0];
			this.cancelListener=onBtnClickLs[1];
		}
	}
	
	public void setItemClickListener(OnOperItemClickL onOperItemClickL) {
		this.itemClickListener = onOperItemClickL;
	}
	
	public ListDialog setTitle(String title){
		this.title=title;
		return this;
	}

	public ListDialog setTitleBgColor(int titleBgColor) {
		this.titleBgColor = titleBgColor;
		return this;
	}

	public ListDialog setTitleTextColor(int titleTextColor) {
		this.titleTextColor = titleTextColor;
		return this;
	}

	public ListDialog setTitleTextSize(float titleTextSize_SP) {
		this.titleTextSize = titleTextSize_SP;
		return this;
	}
	
	@Override
	public View onCreateView() {
		// Builds only the empty view tree; text, colours, backgrounds and the adapter come later
		// in setUiBeforShow. That method dereferences headerLayout, titleView and listView, so
		// this must have run first.
		LinearLayout llOutMost=new LinearLayout(mContext);
		llOutMost.setOrientation(LinearLayout.VERTICAL);
		
		headerLayout=new RelativeLayout(mContext);
		LinearLayout.LayoutParams headerLayoutParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		headerLayout.setLayoutParams(headerLayoutParams);
		
		titleView=new TextView(mContext);
		LinearLayout.LayoutParams titleViewLayoutParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		titleView.setLayoutParams(titleViewLayoutParams);
		titleView.setSingleLine(true);
		headerLayout.addView(titleView);

		llOutMost.addView(headerLayout);
		
		listView=new ListView(mContext);
		LinearLayout.LayoutParams lvLayoutParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(lvLayoutParams);
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setVerticalScrollBarEnabled(false);
		// A transparent selector leaves press feedback to each row's own background drawable, set
		// in ItemAdapter.
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		llOutMost.addView(listView);

		if(this.okListener!=null){//存在OK按钮或Cancel按钮
			buttonLayout=new LinearLayout(mContext);
			LinearLayout.LayoutParams buttonLayoutLp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			buttonLayout.setLayoutParams(buttonLayoutLp);
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

			cancelButton=new TextView(mContext);
			cancelButton.setGravity(Gravity.CENTER);
			okButton=new TextView(mContext);
			okButton.setGravity(Gravity.CENTER);
			
			// Right gravity packs Cancel and OK against the right end of this full-width row,
			// which sits inside headerLayout together with the title.
			buttonLayout.setGravity(Gravity.RIGHT);
			
			buttonLayout.addView(cancelButton);
			buttonLayout.addView(okButton);
			headerLayout.addView(buttonLayout);
		}
		
		return llOutMost;
	}

	@Override
	public void setUiBeforShow() {
		// Converted once and shared by the header, list and button backgrounds so that their
		// corners match.
		float cornerRadiusDP=dp2px(cornerRadius);
		// The radius goes into the first four entries only, while the list below uses the last
		// four, so with a title the header and list read as one rounded shape.
		this.headerLayout.setBackgroundDrawable(CornerUtils.cornerDrawable(titleBgColor,new float[] { cornerRadiusDP, cornerRadiusDP, cornerRadiusDP, cornerRadiusDP, 0, 0, 0, 0 }));
		this.headerLayout.setPadding(dp2px(6), dp2px(10), dp2px(10), dp2px(10));
		this.headerLayout.setGravity(Gravity.CENTER_VERTICAL);
		this.titleView.setText(title);
		this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
		this.titleView.setTextColor(titleTextColor);
		// Hiding the title removes only titleView; headerLayout keeps its background and padding.
		this.titleView.setVisibility(titleShown?View.VISIBLE:View.GONE);
		this.titleView.setPadding(dp2px(12), dp2px(2), 0, dp2px(2));
		this.listView.setDivider(new ColorDrawable(dividerColor));
		this.listView.setDividerHeight(dp2px(dividerHeight));
		// Without a visible title, the list takes the single-radius form instead of rounding only
		// its last four entries.
		if(titleShown)
			this.listView.setBackgroundDrawable(CornerUtils.cornerDrawable(listBgColor, new float[]{0,0,0,0,cornerRadiusDP, cornerRadiusDP, cornerRadiusDP, cornerRadiusDP}));//设置listView背景
		else
			this.listView.setBackgroundDrawable(CornerUtils.cornerDrawable(listBgColor,cornerRadiusDP));
		
		// Falls back to ItemAdapter over items when no adapter was passed in, and keeps it so that
		// getAdapter returns it afterwards.
		if(adapter==null){
			adapter=new ItemAdapter();
		}
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored when no item click listener is set, and the dialog is not
				// dismissed here in either case.
				if(itemClickListener!=null)
					itemClickListener.onOperItemClick(parent, view, position, id);
			}
		});
		this.listView.setLayoutAnimation(layoutAnimation);
		
		// Button styling and handlers are applied only under the same condition that built the
		// button views.
		if(this.okListener!=null){
			this.cancelButton.setText(cancelText);
			this.okButton.setText(okText);
			this.cancelButton.setBackgroundDrawable(CornerUtils.btnSelector(cornerRadiusDP, buttonBgColor, buttonBorderColor,LayoutParams.WRAP_CONTENT)) ;
			this.okButton.setBackgroundDrawable(CornerUtils.btnSelector(cornerRadiusDP, buttonBgColor,buttonBorderColor,LayoutParams.WRAP_CONTENT));
			
			this.cancelButton.setPadding(dp2px(18), dp2px(6),dp2px(18), dp2px(6));
			this.okButton.setPadding(dp2px(18), dp2px(4),dp2px(18), dp2px(4));
			this.cancelButton.setTextColor(Color.parseColor("#468ED0"));
			this.okButton.setTextColor(Color.parseColor("#468ED0"));
			this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
			this.okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);

			this.cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Falls back to dismissing the dialog when no Cancel listener is set.
					if (cancelListener != null) {
						cancelListener.onBtnClick();
					} else {
						dismiss();
					}
				}
			});

			// With a single listener passed to setButtons, only OK is visible.
			if(this.cancelListener==null){
				this.cancelButton.setVisibility(View.GONE);
			}
			this.okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (okListener != null) {
						okListener.onBtnClick();
					} else {
						dismiss();
					}
				}
			});
		}
	}

	//前景有选中状态变化
	class ItemAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position, so click handlers must look rows up in items by
			// position rather than through the adapter.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a fresh row on every call without reusing convertView, and reads the dialog's
			// current style fields each time.
			DialogItem item=items.get(position);
			
			LinearLayout ll=new LinearLayout(mContext);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setGravity(Gravity.CENTER_VERTICAL);
			
			ImageView imageView=new ImageView(mContext);
			// Right padding spaces the icon away from the label.
			imageView.setPadding(0, 0, dp2px(15), 0);
			ll.addView(imageView);

			TextView textView=new TextView(mContext);
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(layoutParams);
			textView.setTextColor(itemTextColor);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize);
			ll.addView(textView);

			float cornerRadiusDP=dp2px(cornerRadius);
			if(titleShown){
				// With a title, only the last row is flagged, matching the list's bottom-only
				// rounding. Without one, the item count and position are passed instead.
				ll.setBackgroundDrawable(CornerUtils.listItemSelector(cornerRadiusDP,Color.TRANSPARENT,itemPressColor,position==items.size()-1));
			}else{
				ll.setBackgroundDrawable(CornerUtils.listItemSelector(cornerRadiusDP,Color.TRANSPARENT,itemPressColor,items.size(),position));
			}
			
			// Rows with an icon get a smaller built-in left inset, e.g. with setItemPadding(4, …):
			// dp2px(16) plus dp2px(4) with an icon, dp2px(18) plus dp2px(4) without.
			int paddingLeft=item.iconResId==0?dp2px(18):dp2px(16);
			int paddingTop=dp2px(8);
			int paddingBottom=dp2px(8);
			// Right padding has no built-in inset. For example, setItemPadding(0, 2, 0, 2) gives
			// dp2px(8) plus dp2px(2) at top and bottom and 0 at the right.
			ll.setPadding(paddingLeft+itemPaddingLeft, paddingTop+itemPaddingTop, 0+itemPaddingRight, paddingBottom+itemPaddingBottom);
			
			// selectedPosition defaults to 0, so the first row counts as selected unless -1 is
			// set. That row shows iconResId and all others show unselectedIconResId.
			if(selectedPosition!=-1 && selectedPosition==position){
				imageView.setImageResource(item.iconResId);
			}else{
				imageView.setImageResource(item.unselectedIconResId);
			}
			
			textView.setText(item.label);
			// Visibility depends only on iconResId, so a row with iconResId 0 shows no image even if
			// unselectedIconResId is set.
			imageView.setVisibility(item.iconResId==0?View.GONE:View.VISIBLE);
			
			return ll;
		}
	}
}
