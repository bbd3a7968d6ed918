// Stand-in for FlycoBanner's RotateUpTransformer, a guide page transformer. Pages swing about
// their top centre.
package com.flyco.banner.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class RotateUpTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(0);
        page.setRotation(-20f * position);
    }
}
