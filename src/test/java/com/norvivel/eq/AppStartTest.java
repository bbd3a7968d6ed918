package com.norvivel.eq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norvivel.core.BaseAppContext;
import com.norvivel.eq.ui.AppWizardActivity;
import com.norvivel.eq.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Intent start(Intent intent) {
        AppStart activity = Robolectric.buildActivity(AppStart.class, intent).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheGuideThenTheMainScreen() {
        assertEquals(AppWizardActivity.class.getName(), start(null).getComponent().getClassName());
        BaseAppContext.setFirstStart(false);
        assertEquals(MainActivity.class.getName(), start(null).getComponent().getClassName());
    }

    @Test
    public void replayFromAboutShowsTheGuideAsBannerHome() {
        BaseAppContext.setFirstStart(false);
        Intent next = start(new Intent().putExtra("isFromOther", true));
        assertEquals(AppWizardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, next.getBooleanExtra("isFromBannerHome", false));
    }
}
