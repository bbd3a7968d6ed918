// Stand-in for a guide page transformer: rotate down. Pages swing about their bottom centre.
package app.banner.page.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class GuidePageFour implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight());
        page.setRotation(20f * position);
    }
}
