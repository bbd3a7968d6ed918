/*
 * Shared base for the app's Robolectric tests. Before each test it resets static state in
 * ButterKnife, BaseApplication and LocalBroadcastManager that survives from earlier tests in the
 * same process. It then starts a fresh EqServer and points the api_base_url preference at it, and
 * it stops that server after the test. Subclasses drive screens with launch, follow and tap and
 * read them with text, find and toastText. waitFor and settle pump the main looper so that results
 * produced on other threads get delivered.
 */
package com.norvivel.eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvivel.core.base.BaseApplication;
import com.norvivel.eqpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import eqserver.EqServer;

/**
 * Base of the app's tests: a replacement server on a free local port that the app's
 * api_base_url setting points at, and helpers to wait for the app's answers and follow the pages
 * it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * This is created anew for every test in startServer. Subclasses use its url() to query the
     * same data the app sees.
     */
    protected EqServer server;

    @Before
    public void startServer() throws Exception {
        // state a previous test may leave in static fields: ButterKnife turns clicks off until the
        // main looper runs, and the app drops a toast that repeats the last one
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The field is static, so the target object is null. Setting it to true lets the next
        // performClick reach its listener.
        enabled.setBoolean(null, true);
        Field lastToastTime = BaseApplication.class.getDeclaredField("lastToastTime");
        lastToastTime.setAccessible(true);
        // Zero puts the last toast time far in the past, so the first toast of this test is not
        // treated as a repeat.
        lastToastTime.setLong(null, 0);
        // one LocalBroadcastManager per process: drop the receivers of earlier tests' screens
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // With the singleton nulled, the next getInstance builds a new manager with no receivers
        // registered.
        instance.set(null, null);
        server = new EqServer(0).start();
        // This is set after start(), so url() carries the port the server actually bound. It must
        // come before any activity the test builds.
        BaseApplication.putAppPrefString("api_base_url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds. The condition is checked after each idle and before any
        // sleep, so a condition that already holds returns at once, and one never met fails with
        // "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending work on other threads and the main looper run for a while. */
    protected static void settle() {
        // Ten rounds of 30 ms with an idle after each give roughly 300 ms in all. Unlike waitFor,
        // this checks nothing and never fails.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the activity the given one started last, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // The intent is consumed here, so a second follow on the same activity needs another
        // startActivity in between.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        // Class names are compared, so an intent for any other activity fails here before anything
        // is built.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return launch(expected, next);
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // setup() takes the activity through create, start and resume and makes it visible before
        // it is returned.
        return controller.setup().get();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        // This throws if the id is absent from the tree or its view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view whose text is the given one. */
    protected static View find(View view, String text) {
        // The search is depth-first in child index order. The first exact match wins whether or
        // not it is visible, and null means no TextView has this text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A tap and what follows it (ButterKnife ignores a second tap before the looper runs). */
    protected static void tap(Activity page, int id) {
        // performClick runs the listener at once. The settle afterwards lets any request it
        // started finish and lets the next tap register.
        page.findViewById(id).performClick();
        settle();
    }

    /** The text of the latest toast (the app's own toasts show their own view). */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The shadow's plain text is used for toasts without a view, and also when no toast has
        // been shown at all.
        if (toast == null || toast.getView() == null)
            return ShadowToast.getTextOfLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
