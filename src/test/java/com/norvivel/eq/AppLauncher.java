/*
 * Runs the app once inside Robolectric against a local EqServer and reports the screen a user
 * would be left on. The api_base_url preference is pointed at the server before anything starts.
 * AppStart is then launched, and each activity that the current one starts is built in turn until
 * none is left, so the last one built is the screen that stays. A push token is then delivered to
 * the messaging service, background replies are given time to land, and the final screen's visible
 * texts are printed and its decor view is saved as a PNG. The server is stopped even when a step
 * throws.
 */
package com.norvivel.eq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvivel.core.BaseAppContext;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.eq.service.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import eqserver.EqServer;

/**
 * The start command (mvn test -Pstart [-Dreturning=true]): does the host's part under Robolectric. Starts the
 * replacement server, launches AppStart, follows the activities it starts, prints what the first
 * screen shows and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        EqServer server = new EqServer(0).start();
        try {
            // This must be set before the first activity is built, so that every request the app
            // makes goes to the local server.
            BaseApplication.putAppPrefString("api_base_url", server.url());
            // -Dreturning=true starts as a returning user, past the guide
            if (Boolean.getBoolean("returning"))
                BaseAppContext.setFirstStart(false);
            Activity activity = Robolectric.buildActivity(AppStart.class).setup().get();
            Intent next;
            // getNextStartedActivity removes the intent it returns. For example, if AppStart
            // starts one activity and that activity starts none, the loop runs once and activity
            // ends as that second screen.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, next).setup().get();
            }
            // the push host hands the app its token
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                    .onNewToken(FirebaseInstanceId.getInstance().getToken());
            // Twenty rounds of a 100 ms sleep and a main-looper idle give replies from other
            // threads about two seconds to be posted and handled before the screen is read.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("First screen: " + activity.getClass().getSimpleName());
            printTexts(root);
            // createBitmap rejects a zero width or height, so this depends on the decor view
            // having been laid out. NATIVE graphics mode makes draw() paint real pixels into it.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with its whole subtree, so text inside it is
        // never printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
