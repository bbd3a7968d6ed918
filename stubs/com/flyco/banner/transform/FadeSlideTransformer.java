// Stand-in for FlycoBanner's FadeSlideTransformer, a guide page transformer. Pages fade as they
// move off centre.
package com.flyco.banner.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class FadeSlideTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0, 1 - Math.abs(position)));
        page.setTranslationX(page.getWidth() * -position / 2);
    }
}
