/*
 * Shows a scrolling guide banner of images with a page transformer chosen by an optional intent
 * index. Its jump button has two outcomes. If the screen was opened from the banner home, it just
 * closes. Otherwise it runs first-start initialisation once, opens AppStart and finishes.
 */
package com.norvivel.eq.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.flyco.banner.anim.select.ZoomInEnter;
import com.norvivel.core.BaseAppContext;
import com.norvivel.core.services.startup.StartupHelper;
import com.norvivel.eq.AppStart;
import com.norvivel.eq.ui.widget.banner.GuideBannerUtils;
import com.norvivel.eq.ui.widget.banner.SimpleWizardBanner;
import com.norvivel.eqpro.R;

public class AppWizardActivity extends Activity{
	
    /**
     * Kept as a field so the anonymous jump listener can build its Intent with the activity.
     */
    private Context context = this;
	private boolean fromBannerHome;	
	private Class<? extends ViewPager.PageTransformer> selectedPage;

	private void initBanner() {
		SimpleWizardBanner wizardBanner = this.findViewById(R.id.wizard);
		wizardBanner
				.setIndicatorWidth(6f)
				.setIndicatorHeight(6f).setIndicatorGap(12f)
				.setIndicatorCornerRadius(3.5f)
				.setSelectAnimClass(ZoomInEnter.class)
				.setTransformerClass(selectedPage)
				.barPadding(0.0f, 10f, 0.0f, 10.0f)
				.setSource(GuideBannerUtils.createGuideImages()).startScroll();
		wizardBanner
				.setOnJumpClickL(new SimpleWizardBanner.OnJumpClickListener() {
					@Override
					public void onJumpClick() {
						if (fromBannerHome) {
							finish();
						} else {
							// Clearing the flag right after initialize ensures the startup work
							// runs only on the first jump.
							if (BaseAppContext.isFirstStart()) {
								StartupHelper.initialize(BaseAppContext.getInstance());
								BaseAppContext.setFirstStart(false);
							}	
							Intent intent = new Intent(context, AppStart.class);
							startActivity(intent);
			                finish();
						}
					}
				});
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_app_wizard);
        fromBannerHome = getIntent().getBooleanExtra("isFromBannerHome", false);
        int p = getIntent().getIntExtra("position", -1);
        // A missing "position" extra gives -1, which means no transformer. Any other value indexes
        // GUIDE_PAGE_CLASSES directly and must lie within it.
        this.selectedPage = p != -1 ? GuideBannerUtils.GUIDE_PAGE_CLASSES[p] : null;
        
        initBanner();
    }
}
