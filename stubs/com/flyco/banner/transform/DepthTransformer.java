// Stand-in for FlycoBanner's DepthTransformer, a guide page transformer. The leaving page slides
// away; the coming page rises from behind, growing and fading in.
package com.flyco.banner.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DepthTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= 0 || position >= 1) {
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else {
            float scale = 0.75f + 0.25f * (1 - position);
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
