/*
 * Launcher activity that shows the app name as a splash and picks the next screen. It starts
 * LogUploadService and then finishes at once, so it is not left in the back stack.
 */
package com.norvivel.eq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.norvivel.core.BaseAppContext;
import com.norvivel.eq.service.LogUploadService;
import com.norvivel.eq.ui.AppWizardActivity;
import com.norvivel.eq.ui.MainActivity;
import com.norvivel.eqpro.R;

/**
 * Splash: the first start and a replay from the about page ("isFromOther") show the guide, every
 * other start goes to the main screen.
 */
public class AppStart extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView splash = new TextView(this);
        splash.setText(R.string.app_name);
        splash.setGravity(Gravity.CENTER);
        setContentView(splash);

        boolean fromOther = getIntent().getBooleanExtra("isFromOther", false);
        Intent intent;
        // The guide opens when the caller passed isFromOther or BaseAppContext reports a first
        // start. The caller's flag is forwarded under the name isFromBannerHome.
        if (fromOther || BaseAppContext.isFirstStart()) {
            intent = new Intent(this, AppWizardActivity.class);
            intent.putExtra("isFromBannerHome", fromOther);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        startService(new Intent(this, LogUploadService.class));
        finish();
    }
}
