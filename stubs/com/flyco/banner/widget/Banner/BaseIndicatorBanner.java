// Stand-in for FlycoBanner's BaseIndicatorBanner: the bar's indicator is a row of rounded dots,
// one per page; the current page's dot is lit and plays the select animation.
package com.flyco.banner.widget.Banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.flyco.banner.anim.BaseAnimator;
import com.flyco.banner.widget.Banner.base.BaseBanner;

public abstract class BaseIndicatorBanner<E, T extends BaseIndicatorBanner<E, T>> extends BaseBanner<E, T> {

    private static final int SELECT_COLOR = Color.WHITE;
    private static final int UNSELECT_COLOR = 0x88FFFFFF;

    private LinearLayout indicators;
    private float indicatorWidth = 6;
    private float indicatorHeight = 6;
    private float indicatorGap = 8;
    private float cornerRadius = 3;
    private Class<? extends BaseAnimator> selectAnimClass;
    private int current = -1;

    public BaseIndicatorBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Dot width, in dp. */
    public T setIndicatorWidth(float width) {
        indicatorWidth = width;
        return self();
    }

    /** Dot height, in dp. */
    public T setIndicatorHeight(float height) {
        indicatorHeight = height;
        return self();
    }

    /** Space between two dots, in dp. */
    public T setIndicatorGap(float gap) {
        indicatorGap = gap;
        return self();
    }

    /** Corner radius of a dot, in dp. */
    public T setIndicatorCornerRadius(float radius) {
        cornerRadius = radius;
        return self();
    }

    /** Animation played on a dot when its page becomes current. */
    public T setSelectAnimClass(Class<? extends BaseAnimator> selectAnimClass) {
        this.selectAnimClass = selectAnimClass;
        return self();
    }

    @Override
    public View onCreateIndicator() {
        indicators = new LinearLayout(mContext);
        indicators.setOrientation(LinearLayout.HORIZONTAL);
        // Reset here so the first setCurrentIndicator after a rebuild plays the select animation
        // again.
        current = -1;
        for (int i = 0; i < mDatas.size(); i++) {
            View dot = new View(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2px(indicatorWidth),
                    dp2px(indicatorHeight));
            lp.leftMargin = i == 0 ? 0 : dp2px(indicatorGap);
            indicators.addView(dot, lp);
        }
        return indicators;
    }

    @Override
    public void setCurrentIndicator(int position) {
        for (int i = 0; i < indicators.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(dp2px(cornerRadius));
            shape.setColor(i == position ? SELECT_COLOR : UNSELECT_COLOR);
            indicators.getChildAt(i).setBackground(shape);
        }
        // The animation plays only when the current page changes and that index has a dot; the
        // class needs a public no-argument constructor, and any failure to build it is rethrown as
        // IllegalArgumentException.
        if (selectAnimClass != null && position != current && position < indicators.getChildCount()) {
            try {
                selectAnimClass.newInstance().playOn(indicators.getChildAt(position));
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
        current = position;
    }
}
