// Stand-in for FlycoBanner's BaseBanner: a ViewPager with one page per source item (built by the
// subclass) and a bar along the bottom that holds the subclass's indicator.
package com.flyco.banner.widget.Banner.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends RelativeLayout {

    /** Time between two automatic page turns, in milliseconds. */
    private static final long PERIOD = 5000;

    protected Context mContext;
    protected List<E> mDatas = new ArrayList<E>();
    protected ViewPager mViewPager;
    protected LinearLayout mBar;
    private Class<? extends ViewPager.PageTransformer> transformerClass;
    private boolean barShowWhenLast = true;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Turns one page forward and stops at the last page instead of wrapping to the first.
            int next = mViewPager.getCurrentItem() + 1;
            if (next < mDatas.size()) {
                mViewPager.setCurrentItem(next);
            }
        }
    };

    public BaseBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBar = new LinearLayout(context);
        mBar.setGravity(android.view.Gravity.CENTER);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mBar, barParams);
    }

    /** Builds the page for one source item. */
    public abstract View onCreateItemView(int position);

    /** Builds the indicator shown in the bar. */
    public abstract View onCreateIndicator();

    /** Marks the given page as current in the indicator. */
    public abstract void setCurrentIndicator(int position);

    public T setSource(List<E> list) {
        mDatas = list;
        return self();
    }

    public T setTransformerClass(Class<? extends ViewPager.PageTransformer> transformerClass) {
        this.transformerClass = transformerClass;
        return self();
    }

    /** Whether the bar stays visible on the last page. */
    public T setBarShowWhenLast(boolean barShowWhenLast) {
        this.barShowWhenLast = barShowWhenLast;
        return self();
    }

    /** Padding of the bar, in dp. */
    public T barPadding(float left, float top, float right, float bottom) {
        mBar.setPadding(dp2px(left), dp2px(top), dp2px(right), dp2px(bottom));
        return self();
    }

    /** Shows the source in the pager and turns the pages on a timer until the last one. */
    public void startScroll() {
        mBar.removeAllViews();
        mBar.addView(onCreateIndicator());
        if (transformerClass != null) {
            try {
                mViewPager.setPageTransformer(true, transformerClass.newInstance());
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mDatas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = onCreateItemView(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // ViewPager sends no onPageSelected for the page it starts on, so that page is shown by
        // this direct call.
        showPage(mViewPager.getCurrentItem());
    }

    private void showPage(int position) {
        setCurrentIndicator(position);
        boolean last = position == mDatas.size() - 1;
        mBar.setVisibility(last && !barShowWhenLast ? GONE : VISIBLE);
        // Dropping the pending turn first keeps a manual swipe from stacking a second timer, so
        // each page waits a full PERIOD; the last page posts none, so automatic turning ends
        // there.
        removeCallbacks(scrollTask);
        if (!last) {
            postDelayed(scrollTask, PERIOD);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    protected int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }
}
