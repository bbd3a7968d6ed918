// Stand-in for FlycoBanner's RotateDownTransformer, a guide page transformer. Pages swing about
// their bottom centre.
package com.flyco.banner.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class RotateDownTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight());
        page.setRotation(20f * position);
    }
}
