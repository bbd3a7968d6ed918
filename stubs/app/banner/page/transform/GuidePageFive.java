// Stand-in for a guide page transformer: rotate up. Pages swing about their top centre.
package app.banner.page.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class GuidePageFive implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(0);
        page.setRotation(-20f * position);
    }
}
