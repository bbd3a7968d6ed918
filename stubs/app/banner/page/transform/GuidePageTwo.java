// Stand-in for a guide page transformer: fade slide. Pages fade as they move off centre.
package app.banner.page.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class GuidePageTwo implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0, 1 - Math.abs(position)));
        page.setTranslationX(page.getWidth() * -position / 2);
    }
}
