// Stand-in for FlycoBanner's ZoomOutSlideTransformer, a guide page transformer. Pages shrink and
// dim as they move off centre.
package com.flyco.banner.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutSlideTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(1, Math.abs(position));
        page.setScaleX(1 - 0.15f * offset);
        page.setScaleY(1 - 0.15f * offset);
        page.setAlpha(1 - 0.5f * offset);
    }
}
