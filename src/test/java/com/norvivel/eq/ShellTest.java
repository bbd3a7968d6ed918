/*
 * Robolectric tests of the app's frame: AppStart choosing between the guide and the main screen,
 * the main screen's drawer and home button, the page hosts SimpleBackActivity and
 * SimpleNoActionBarActivity, login, dialogs, and the base activity's back, edge-swipe and
 * activity-stack handling. Most tests begin with startMain, which marks the app as already started
 * and grants location so AppStart goes straight to MainActivity. Drawer and animation checks
 * advance the main looper's clock with idleFor and draw the window with frames, since DrawerLayout
 * settles only as time passes and frames are drawn.
 */
package com.norvivel.eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norvivel.core.ActivityStack;
import com.norvivel.core.BaseAppContext;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.eq.bean.SimpleBackPage;
import com.norvivel.eq.bean.eq.EarthQuake;
import com.norvivel.eq.ui.AppWizardActivity;
import com.norvivel.eq.ui.LoginActivity;
import com.norvivel.eq.ui.MainActivity;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.ui.SimpleBackActivity;
import com.norvivel.eq.ui.SimpleNoActionBarActivity;
import com.norvivel.eq.ui.fragment.EqListFragment;
import com.norvivel.eq.ui.widget.dialog.TitledDialog;
import com.norvivel.eqpro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The app's frame: guide, main screen with its drawer, the page hosts and the base activity.
 */
public class ShellTest extends AppTestCase {

    /**
     * Advances the paused main looper's clock by millis and runs every task that falls due in that
     * time.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs a second of frames, drawing the window so that scrolling views (the drawer) settle. */
    private static void frames(Activity activity) {
        // Sixty steps of 16 ms, about 960 ms, each followed by a draw into an off-screen bitmap
        // the size of the window. The decor view must already be laid out, because a zero width or
        // height makes createBitmap fail.
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            idleFor(16);
            decor.draw(new Canvas(bitmap));
        }
    }

    private static String title(AppCompatActivity activity) {
        // The action bar title may be null, so it is converted only when present.
        CharSequence title = activity.getSupportActionBar().getTitle();
        return title == null ? null : title.toString();
    }

    private static boolean homeAsUp(AppCompatActivity activity) {
        // True when the DISPLAY_HOME_AS_UP bit is set in the action bar's display options.
        return (activity.getSupportActionBar().getDisplayOptions()
                & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private MainActivity startMain() {
        // Clearing the first-start flag makes AppStart skip the guide.
        BaseAppContext.setFirstStart(false);
        // the home list asks for the location it sorts by: granted, so no prompt comes in between
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // setup runs the full create, start and resume sequence, so AppStart makes its choice
        // before follow looks for MainActivity.
        Activity start = Robolectric.buildActivity(AppStart.class).setup().get();
        return follow(start, MainActivity.class);
    }

    private static ListView homeList(MainActivity main) {
        // Fails unless the home screen's container holds EqListFragment, then returns its list
        // view.
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(list instanceof EqListFragment);
        return (ListView) list.getView().findViewById(R.id.listview);
    }

    @Test
    public void guideJumpButtonOnTheLastPageOpensTheMainScreen() {
        // No first-start flag is set here, and the test expects AppStart to show the guide.
        Activity start = Robolectric.buildActivity(AppStart.class).setup().get();
        AppWizardActivity guide = follow(start, AppWizardActivity.class);
        ViewPager pager = findPager(guide.findViewById(R.id.wizard));
        // Jumps to the last guide page; settle lets the page change finish before the button is
        // looked for.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        settle();
        visibleJumpButton(pager).performClick();
        assertTrue(guide.isFinishing());
        // Finishing the guide clears the first-start flag and restarts AppStart, which this time
        // goes on to the main screen; the wait requires the home list to hold more than one item.
        assertFalse(BaseAppContext.isFirstStart());
        AppStart again = follow(guide, AppStart.class);
        MainActivity main = follow(again, MainActivity.class);
        waitFor(() -> homeList(main).getAdapter() != null && homeList(main).getAdapter().getCount() > 1);
    }

    @Test
    public void guideReplayedFromAboutJustCloses() {
        BaseAppContext.setFirstStart(false);
        // isFromOther marks a guide replayed from the about page, with the first-start flag
        // already clear.
        Activity start = Robolectric.buildActivity(AppStart.class, new Intent().putExtra("isFromOther", true)).setup().get();
        AppWizardActivity guide = follow(start, AppWizardActivity.class);
        ViewPager pager = findPager(guide.findViewById(R.id.wizard));
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        settle();
        visibleJumpButton(pager).performClick();
        assertTrue(guide.isFinishing());
        // Such a replay only finishes the guide and starts nothing.
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    private static ViewPager findPager(View banner) {
        // Returns the first direct child that is a ViewPager, and fails the test when there is
        // none.
        ViewGroup group = (ViewGroup) banner;
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i) instanceof ViewPager)
                return (ViewPager) group.getChildAt(i);
        throw new AssertionError("no pager");
    }

    private static View visibleJumpButton(ViewPager pager) {
        View found = null;
        // Only the pages the pager has currently created are its children. Each must contain a
        // jump_button, and at most one of these may be visible.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.jump_button);
            if (b.getVisibility() == View.VISIBLE) {
                assertNull("only the last page has the button", found);
                found = b;
            }
        }
        assertTrue(found != null);
        return found;
    }

    /** Drawer item, the host it starts, the page in it (null: none). */
    private static final Object[][] DRAWER = {
            {R.id.menu_item_map, SimpleBackActivity.class, SimpleBackPage.EQ_MAP},
            {R.id.menu_item_search, SimpleBackActivity.class, SimpleBackPage.EQ_SEARCH},
            {R.id.menu_item_near, SimpleBackActivity.class, SimpleBackPage.EQ_NEAR},
            {R.id.menu_item_fav, SimpleBackActivity.class, SimpleBackPage.EQ_FAVORITE},
            {R.id.menu_item_nsetting, SimpleBackActivity.class, SimpleBackPage.EQ_NSETTING},
            {R.id.menu_item_setting, SimpleBackActivity.class, SimpleBackPage.EQ_SETTING},
            {R.id.menu_item_share, SimpleNoActionBarActivity.class, SimpleBackPage.BROWSER},
            {R.id.menu_item_stats, SimpleNoActionBarActivity.class, SimpleBackPage.BROWSER},
            {R.id.menu_item_about, SimpleBackActivity.class, SimpleBackPage.ABOUT_ZB},
            {R.id.menu_item_feedback, SimpleBackActivity.class, SimpleBackPage.FEED_BACK},
            {R.id.iv_avatar, LoginActivity.class, null},
    };

    @Test
    @SuppressWarnings("unchecked")
    public void eachDrawerItemStartsItsPage() {
        // Each row opens the drawer, lets it settle over frames, clicks the item, then expects the
        // drawer closed and the row's host started.
        MainActivity main = startMain();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        for (Object[] row : DRAWER) {
            drawer.openDrawer(GravityCompat.START);
            frames(main);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            main.findViewById((Integer) row[0]).performClick();
            frames(main);
            assertFalse("drawer closes after " + row[2], drawer.isDrawerOpen(GravityCompat.START));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            // The started intent is launched for real so the hosted fragment can be checked: its
            // class must equal page.getClz() and its view must exist.
            Activity host = launch((Class<? extends Activity>) row[1], next);
            if (row[2] != null) {
                SimpleBackPage page = (SimpleBackPage) row[2];
                assertEquals(page.getValue(), next.getIntExtra(SimpleBackActivity.BUNDLE_KEY_PAGE, 0));
                Fragment f = ((AppCompatActivity) host).getSupportFragmentManager().findFragmentById(R.id.container);
                assertEquals(page.getClz(), f.getClass());
                assertTrue(f.getView() != null);
            }
            // The host is finished before the next row so hosts do not pile up.
            settle();
            host.finish();
        }
        // the list item keeps the home list: nothing starts
        drawer.openDrawer(GravityCompat.START);
        frames(main);
        main.findViewById(R.id.menu_item_list).performClick();
        frames(main);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void simpleBackPageGetsItsArgsTitleAndBackPress() {
        MainActivity main = startMain();
        waitFor(() -> homeList(main).getAdapter() != null && homeList(main).getAdapter().getCount() > 1);
        // The first quake of the loaded home list supplies the type and id for the detail page,
        // and 0 is passed as the last argument.
        EarthQuake quake = (EarthQuake) homeList(main).getAdapter().getItem(0);
        PageNavigator.openEqDetail(main, quake.getType(), String.valueOf(quake.getId()), 0);
        SimpleBackActivity page = follow(main, SimpleBackActivity.class);
        TextView region = (TextView) page.findViewById(R.id.eq_region);
        // The region fills in asynchronously, so the test waits until it matches the quake's own
        // region text.
        waitFor(() -> quake.getRegion(page).contentEquals(region.getText()));
        assertEquals(page.getString(R.string.detail), title(page));
        assertTrue(homeAsUp(page));
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void browserPageGoesBackInItsHistoryBeforeLeaving() {
        MainActivity main = startMain();
        PageNavigator.openBrowser(main, server.url() + "/a", true, false);
        SimpleNoActionBarActivity page = follow(main, SimpleNoActionBarActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals(server.url() + "/a", shadowOf(web).getLastLoadedUrl());
        // the page's history: the first page, then one the user went on to inside it
        shadowOf(web).pushEntryToHistory(server.url() + "/a");
        shadowOf(web).pushEntryToHistory(server.url() + "/b");
        // With an earlier entry in the history, the first back press calls goBack once and keeps
        // the page; the second press, with no earlier entry left, finishes it.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /** A page the system destroys without finish() (a rotation, memory) leaves the activity stack. */
    @Test
    public void aPageDestroyedByTheSystemLeavesTheActivityStack() {
        MainActivity main = startMain();
        PageNavigator.openLogin(main);
        // ActivityController drives the login screen through its lifecycle without ever calling
        // finish.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        assertEquals(login.get(), ActivityStack.getCurrentActivity());
        // Pause, stop and destroy imitate the system tearing the screen down, and the stack's
        // current activity must fall back to main.
        login.pause().stop().destroy();
        assertEquals(main, ActivityStack.getCurrentActivity());
    }

    /** A titled dialog shows its title, and one with an icon shows it beside the title. */
    @Test
    public void titledDialogShowsItsTitleAndIcon() {
        MainActivity main = startMain();
        // An icon argument of 0 gives a dialog without an icon; both dialogs must show the title
        // text somewhere in their window.
        TitledDialog titled = new TitledDialog(main, R.layout.dialog_eq_more_v3, "Related reports",
                android.R.style.Theme_Dialog, 0);
        titled.show();
        assertTrue(find(titled.getWindow().getDecorView(), "Related reports") != null);
        TitledDialog withIcon = new TitledDialog(main, R.layout.dialog_eq_more_v3, "Related reports",
                android.R.style.Theme_Dialog, R.drawable.ic_launcher);
        withIcon.show();
        assertTrue(find(withIcon.getWindow().getDecorView(), "Related reports") != null);
    }

    @Test
    public void loginActivityShowsItsTitleAndBackButton() {
        MainActivity main = startMain();
        PageNavigator.openLogin(main);
        LoginActivity login = follow(main, LoginActivity.class);
        assertEquals(login.getString(R.string.login), title(login));
        assertTrue(homeAsUp(login));
        // The home button, shown as up here, finishes the login screen.
        shadowOf(login).clickMenuItem(android.R.id.home);
        assertTrue(login.isFinishing());
    }

    @Test
    public void swipeRightFromTheLeftEdgeClosesAPage() {
        MainActivity main = startMain();
        PageNavigator.startSimpleBackPage(main, SimpleBackPage.ABOUT_ZB);
        SimpleBackActivity page = follow(main, SimpleBackActivity.class);
        View decor = page.getWindow().getDecorView();
        // The swipe needs a laid-out window because its width scales the moves: with a width of
        // 480 the finger goes from x 2 to 120 and then 360, at y 200.
        int width = decor.getWidth();
        assertTrue(width > 0);
        long t = SystemClock.uptimeMillis();
        swipe(page, t, MotionEvent.ACTION_DOWN, 2);
        swipe(page, t, MotionEvent.ACTION_MOVE, width / 4f);
        swipe(page, t, MotionEvent.ACTION_MOVE, width * 3 / 4f);
        swipe(page, t, MotionEvent.ACTION_UP, width * 3 / 4f);
        // Two seconds let the closing animation run before finishing is checked.
        idleFor(2000);
        assertTrue(page.isFinishing());
    }

    private static void swipe(Activity activity, long downTime, int action, float x) {
        // A single-pointer event that shares downTime across the gesture and takes the current
        // time as its event time; it is recycled after dispatch.
        MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 200, 0);
        activity.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void leftEdgeSwipeOnTheMainScreenOpensTheDrawerInsteadOfClosing() {
        MainActivity main = startMain();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        int width = main.getWindow().getDecorView().getWidth();
        long t = SystemClock.uptimeMillis();
        // The same left-edge gesture on the main screen, in eight moves 16 ms apart to tenths of
        // the width (48, 96 and on to 384 for a width of 480), must open the drawer and leave main
        // running.
        swipe(main, t, MotionEvent.ACTION_DOWN, 2);
        for (int i = 1; i <= 8; i++) {
            idleFor(16);
            swipe(main, t, MotionEvent.ACTION_MOVE, width * i / 10f);
        }
        swipe(main, t, MotionEvent.ACTION_UP, width * 8 / 10f);
        frames(main);
        assertFalse(main.isFinishing());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void homeButtonOnTheMainScreenOpensTheDrawerInsteadOfLeaving() {
        // a back press would leave at once
        BaseApplication.putAppPrefBoolean("KEY_DOUBLE_CLICK_EXIT", false);
        MainActivity main = startMain();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The main screen also shows home as up, but here the button opens the drawer.
        assertTrue(homeAsUp(main));
        shadowOf(main).clickMenuItem(android.R.id.home);
        frames(main);
        assertFalse(main.isFinishing());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backClosesTheDrawerFirst() {
        MainActivity main = startMain();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // With the drawer open, a back press closes it and leaves main running.
        drawer.openDrawer(GravityCompat.START);
        frames(main);
        main.onBackPressed();
        frames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
    }
}
