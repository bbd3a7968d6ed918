package com.norvivel.eq.ui.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flyco.banner.widget.Banner.BaseIndicatorBanner;
import com.norvivel.eqpro.R;

/**
 * 启动向与首次安装向导Banner.
 * 
 * 
 */
public class SimpleWizardBanner extends BaseIndicatorBanner<Integer, SimpleWizardBanner> {

   

    /**
     * 继续点击事件监听器.
     */
    private OnJumpClickListener jumpClickListener;

    /**
     * 构造函数.
     * 
     * @param context the context
     */
    public SimpleWizardBanner(final Context context) {
        // Both shorter constructors delegate to the three-argument one, so setup done there runs
        // however the view is created.
        this(context, null, 0);
    }

    /**
     * Instantiates a new guide banner.
     * 
     * @param context the context
     * @param attrs the attrs
     */
    public SimpleWizardBanner(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new guide banner.
     * 
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public SimpleWizardBanner(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setBarShowWhenLast(false);
    }
    
    @Override
    public View onCreateItemView(final int position) {
        View inflate = View.inflate(mContext, R.layout.item_guide, null);
        ImageView mImageView = inflate.findViewById(R.id.guide_image);
        TextView mButton = inflate.findViewById(R.id.jump_button);
        Integer imageResId = mDatas.get(position);
        //如果是最后一张,显示跳过按钮
        if (position == mDatas.size() - 1) {
            mButton.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no layout space on pages
            // before the last.
            mButton.setVisibility(View.GONE);
        }
        // The item is an Integer, which Glide loads as a resource ID.
        Glide.with(mContext).load(imageResId).into(mImageView);
        mButton.setOnClickListener(new OnClickListener() {
        
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so one set after this page was
                // built still fires, and a null listener makes the click do nothing.
                if (null != jumpClickListener) {
                    jumpClickListener.onJumpClick();
                }
            }
        });
        return inflate;
    }

    /**
     * 设置跳过按钮点击监听.
     * 
     * @param jumpOnClickListener the jump on click listener
     */
    public void setOnJumpClickL(final OnJumpClickListener jumpOnClickListener) {
        // Passing null turns off jump callbacks for pages already built as well as later ones.
        this.jumpClickListener = jumpOnClickListener;
    }

    /**
     * Called when the jump button on the last page is clicked.
     */
    public interface OnJumpClickListener {
        void onJumpClick();
    }


}
