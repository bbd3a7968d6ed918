/*
 * Robolectric tests that drive the in-app browser, link routing, image preview, share sheet and
 * about page against the test server that AppTestCase provides. Most tests start from the about
 * page built by about() and open a browser on one of the server's pages through browser(). They
 * then play the page engine's part by hand: tap() asks the WebViewClient whether the app takes a
 * link, and loaded() replays the history, title and page-finished callbacks. Started activities
 * and services are read back from the shadows in start order, so each assertion consumes the
 * intent it checks.
 */
package com.norvivel.eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.norvivel.core.BaseAppContext;
import com.norvivel.core.services.callback.WebAppInterface;
import com.norvivel.core.widget.GestureImageView;
import com.norvivel.core.widget.HackyViewPager;
import com.norvivel.eq.bean.SimpleBackPage;
import com.norvivel.eq.service.AppUpgradeService;
import com.norvivel.eq.service.DownloadService;
import com.norvivel.eq.ui.LoginActivity;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.ui.SimpleBackActivity;
import com.norvivel.eq.ui.SimpleNoActionBarActivity;
import com.norvivel.eq.ui.widget.ShareBottomDialog;
import com.norvivel.eq.utils.AppUtils;
import com.norvivel.eqpro.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/** Share sheet, in-app browser, image preview, link routing and the about page. */
public class ShareBrowserAboutTest extends AppTestCase {

    /**
     * Package name of the Facebook app. install() compares against it to also register
     * FacebookVersions under this package's platform provider authority, and the share test uses
     * it as an expected target package.
     */
    private static final String FACEBOOK = "com.facebook.katana";

    private Application app;

    /**
     * Runs before every test, so each test starts with app set and the permission in place.
     */
    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // granted at install, as the manifest asks
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    /**
     * Builds a server page URL for a quake id by plain concatenation, so server.url() is expected
     * to end with a slash; id 100001 gives the base followed by eq/page.action?id=100001.
     */
    private String page(long id) {
        return server.url() + "eq/page.action?id=" + id;
    }

    /** The about page, with the intent the drawer's PageNavigator.startSimpleBackPage builds. */
    private SimpleBackActivity about() {
        // Starts SimpleBackActivity with only the page extra set and no BUNDLE_KEY_ARGS bundle, so
        // the about page has to open without arguments.
        return launch(SimpleBackActivity.class, new Intent(app, SimpleBackActivity.class)
                .putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.ABOUT_ZB.getValue()));
    }

    /** The in-app browser opened on url by PageNavigator.openBrowser, with its share menu. */
    private SimpleNoActionBarActivity browser(String url) {
        // The about page is the activity the browser is started from, so its shadow records the
        // intent that follow turns into the running browser.
        Activity from = about();
        PageNavigator.openBrowser(from, url, false, true);
        return follow(from, SimpleNoActionBarActivity.class);
    }

    /** The action bar's button of a menu item. */
    private static View menuItem(View view, int id) {
        // Depth-first search of the view tree: a match is an ActionMenuItemView whose item id
        // equals id, and otherwise each child of a ViewGroup is searched in order and the first
        // hit wins. It returns null while no such button exists, which lets callers poll with
        // waitFor until the menu is in the action bar.
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id)
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = menuItem(((ViewGroup) view).getChildAt(i), id);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A tap on a link in the page: true when the app takes it over, else the page engine loads it. */
    @SuppressWarnings("deprecation")
    private static boolean tap(WebView web, String url) {
        // Calls the String overload of shouldOverrideUrlLoading directly, hence the deprecation
        // suppression. No navigation happens in the WebView, so a false result only means the
        // client left the link to the engine.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** What the page engine does once a page has come in: history, title, finished. */
    private static void loaded(WebView web, String url) {
        // Order matters: the entry is pushed first so getUrl and back or forward see the new page,
        // then the title callback runs with whatever getTitle returns, and onPageFinished comes
        // last, which is where the tests expect the progress wheel to be hidden.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, web.getTitle());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    private static String read(String url) throws Exception {
        // Fetches the URL over a real connection and decodes the whole body as UTF-8;
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void browserLoadsAServerPageFollowsALinkAndGoesBack() throws Exception {
        // Both pages come from the same server. The second is reached by a tap that returns false,
        // meaning the engine loads it and the wheel should show until loaded() finishes it.
        String first = page(100001), second = page(100002);
        SimpleNoActionBarActivity browser = browser(first);
        WebView web = (WebView) browser.findViewById(R.id.webview);
        View wheel = browser.findViewById(R.id.progress);
        assertEquals(first, shadowOf(web).getLastLoadedUrl());
        // the page the engine fetches for it
        assertTrue(read(first).contains("<title>M4.5 Wenchuan, Sichuan, China</title>"));
        loaded(web, first);
        assertEquals(View.GONE, wheel.getVisibility());
        // the title as the WebView reports it (Robolectric's reports the URL)
        assertEquals(web.getTitle(), browser.getSupportActionBar().getTitle().toString());

        assertFalse(tap(web, second));
        assertEquals(View.VISIBLE, wheel.getVisibility());
        loaded(web, second);
        assertEquals(View.GONE, wheel.getVisibility());

        // The bottom bar's back returns to the first history entry, and the onBackPressed that
        // follows then finishes the activity instead of stepping back again.
        browser.findViewById(R.id.browser_back).performClick();
        assertEquals(first, web.getUrl());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void bottomBarGoesForwardRefreshesAndOpensTheSystemBrowser() {
        // Builds a two-entry history and steps back once, so forward has somewhere to go.
        String first = page(100001), second = page(100002);
        SimpleNoActionBarActivity browser = browser(first);
        WebView web = (WebView) browser.findViewById(R.id.webview);
        loaded(web, first);
        tap(web, second);
        loaded(web, second);
        browser.findViewById(R.id.browser_back).performClick();

        browser.findViewById(R.id.browser_forward).performClick();
        assertEquals(second, web.getUrl());
        // Refresh is checked through the last loaded URL, which must be the page now shown and not
        // the first one.
        browser.findViewById(R.id.browser_refresh).performClick();
        assertEquals(second, shadowOf(web).getLastLoadedUrl());
        // The system browser button leaves the app with an ACTION_VIEW intent carrying the current
        // page.
        browser.findViewById(R.id.browser_system_browser).performClick();
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(second, view.getDataString());
    }

    @Test
    public void sampleappLinkOpensTheQuake() {
        SimpleNoActionBarActivity browser = browser(page(100001));
        WebView web = (WebView) browser.findViewById(R.id.webview);
        // A link in the app's own scheme is taken over and opens the quake detail: scheme
        // sampleapp, source USGS and id 100002 lead to a detail page that fills in asynchronously,
        // hence the waitFor on the magnitude before the region is checked.
        assertTrue(tap(web, "sampleapp://USGS/100002"));
        SimpleBackActivity detail = follow(browser, SimpleBackActivity.class);
        TextView mg = (TextView) detail.findViewById(R.id.eq_mg);
        TextView region = (TextView) detail.findViewById(R.id.eq_region);
        waitFor(() -> "4.6".equals(mg.getText().toString()));
        assertEquals("Wenchuan, Sichuan, China", region.getText().toString());
    }

    @Test
    public void telLinksDialAndApkLinksStartTheUpdate() {
        SimpleNoActionBarActivity browser = browser(page(100001));
        WebView web = (WebView) browser.findViewById(R.id.webview);
        // A tel: link is taken over and handed on unchanged as ACTION_VIEW instead of being loaded
        // in the page.
        assertTrue(tap(web, "tel:+1234567"));
        Intent dial = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:+1234567", dial.getDataString());

        // An update package on the app's own server starts AppUpgradeService with the URL under
        // the downloadUrl extra. routeUrl, tested below, starts DownloadService under download_url
        // for the same kind of link.
        String apk = server.url() + "download/app-release.apk";
        assertTrue(tap(web, apk));
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(AppUpgradeService.class.getName(), update.getComponent().getClassName());
        assertEquals(apk, update.getStringExtra("downloadUrl"));
    }

    /** The session cookie, the device location and update packages are for the app's server alone. */
    @Test
    public void anotherSiteGetsNoSessionNoLocationAndNoUpdate() {
        SimpleNoActionBarActivity browser = browser(page(100001));
        WebView web = (WebView) browser.findViewById(R.id.webview);
        // A host outside the test server, used to check that nothing meant for the app's server
        // reaches it.
        String other = "http://quake-news.example/";
        // The session cookie lives in a shared app property, and the finally block clears it so
        // later tests in the same process do not inherit it.
        BaseAppContext.getInstance().setProperty("cookie", "EQSID=abc");
        try {
            // Following a link to the other site leaves its cookie store empty, while the app
            // server's page gets exactly the stored cookie.
            assertFalse(tap(web, other + "story"));
            assertNull(CookieManager.getInstance().getCookie(other + "story"));
            assertFalse(tap(web, page(100002)));
            assertEquals("EQSID=abc", CookieManager.getInstance().getCookie(page(100002)));
        } finally {
            BaseAppContext.getInstance().setProperty("cookie", null);
        }

        // Each callback writes its answer into its own slot: 0 for the other site, 1 for the app's
        // server.
        boolean[] allowed = new boolean[2];
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(other, (origin, allow, retain) -> allowed[0] = allow);
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(server.url(), (origin, allow, retain) -> allowed[1] = allow);
        assertFalse(allowed[0]);
        assertTrue(allowed[1]);

        // An update package from another site is left to the engine and starts no service.
        assertFalse(tap(web, other + "app-release.apk"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void shareMenuSharesThePageLink() {
        String first = page(100001);
        SimpleNoActionBarActivity browser = browser(first);
        WebView web = (WebView) browser.findViewById(R.id.webview);
        // loaded runs first so the share menu has a finished page to share.
        loaded(web, first);
        View decor = browser.getWindow().getDecorView();
        // The menu button appears only once the action bar is laid out, so the test polls until it
        // exists before clicking it.
        waitFor(() -> menuItem(decor, R.id.m_share) != null);
        menuItem(decor, R.id.m_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareBottomDialog);
        // Copy link puts the page URL in the clipboard, a target that needs no other app
        // installed.
        sheet.findViewById(R.id.ly_share_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(first, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pageScriptShowsTheImagesInASwipeablePreviewAndShares() {
        SimpleNoActionBarActivity browser = browser(page(100001));
        WebView web = (WebView) browser.findViewById(R.id.webview);
        // The page script reaches the app through the JavaScript interface registered under the
        // name android.
        WebAppInterface script = (WebAppInterface) shadowOf(web).getJavascriptInterface("android");
        // The first argument is the index to open at and the second a comma-separated URL list;
        // index 1 with two URLs must give a two-page pager that shows the second image.
        script.showImagePreview(1, server.url() + "portrait/a.jpg," + server.url() + "portrait/b.jpg");
        settle();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        // The preview dialog's content view holds the pager as its first child.
        HackyViewPager pager = (HackyViewPager) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // the page script's share opens the share sheet with its link
        script.showShareDialog("M4.5 Wenchuan", "Depth 10 km", null, page(100001));
        // settle lets the posted dialog appear before the latest dialog is read.
        settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareBottomDialog);
        sheet.findViewById(R.id.ly_share_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page(100001), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** URLsUtils.parseURL's types decide which page routeUrl (and openObject) opens for a link. */
    /** A touch of the given pointers, at x, y pairs. */
    private static MotionEvent touch(int action, float... xy) {
        // One pointer per x, y pair, and an odd trailing value is dropped by the integer division.
        // Pointer ids follow the array index, so the second pair is pointer 1; touch(ACTION_MOVE,
        // 0, 0, 300, 300) gives two fingers, one at the origin and one at 300, 300.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
            at[i].pressure = 1;
            at[i].size = 1;
        }
        // Down time and event time are both now. The remaining arguments leave meta state,
        // buttons, device, edge flags, source and flags at zero, with precision 1.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers that start d pixels apart and end end pixels apart. */
    private static void pinch(View view, float d, float end) {
        // The first finger stays at the origin and the second moves along the diagonal. The finger
        // spacing is therefore the coordinate times the square root of two, and end divided by d
        // is the zoom factor asked for.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        // The pointer index shifted into the action marks pointer 1 as the one going down or up.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, d, d));
        // Forty equal steps: for d 300 and end 3000 the second finger moves to 367.5, then 435,
        // and so on up to 3000.
        for (int i = 1; i <= 40; i++) {
            float at = d + (end - d) * i / 40;
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, at, at));
        }
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, end, end));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 0));
    }

    /** The preview's zoom stops at three times and at three tenths, however far the pinch goes. */
    @Test
    public void previewZoomStaysWithinItsLimits() {
        SimpleNoActionBarActivity browser = browser(page(100001));
        WebView web = (WebView) browser.findViewById(R.id.webview);
        ((WebAppInterface) shadowOf(web).getJavascriptInterface("android")).showImagePreview(0, server.url() + "portrait/a.jpg");
        settle();
        HackyViewPager pager = (HackyViewPager) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        GestureImageView image = (GestureImageView) pager.getChildAt(0);
        // A 100 by 100 bitmap gives the view content to scale, since the checks read the scale
        // from its image matrix.
        image.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        float[] m = new float[9];
        // A tenfold pinch out, from 300 to 3000, must stop at 3 times. A pinch in to a hundredth
        // of the spacing, from 3000 to 30, must stop at 0.3, each within 0.01.
        pinch(image, 300, 3000);
        image.getImageMatrix().getValues(m);
        assertEquals(3.0f, m[Matrix.MSCALE_X], 0.01f);
        pinch(image, 3000, 30);
        image.getImageMatrix().getValues(m);
        assertEquals(0.3f, m[Matrix.MSCALE_X], 0.01f);
    }

    @Test
    public void routeUrlOpensThePageOfEachLinkType() {
        // Every routed activity is started from the about page and read from its shadow in turn;
        // the package route starts a service, which is read from the application instead.
        Activity from = about();
        // The host of the custom scheme becomes the type argument and the path becomes the id,
        // here CENC and 100001.
        PageNavigator.routeUrl(from, "sampleapp://CENC/100001");
        Intent detail = shadowOf(from).getNextStartedActivity();
        assertEquals(SimpleBackPage.EQ_DETAIL.getValue(), detail.getIntExtra("BUNDLE_KEY_PAGE", 0));
        Bundle args = detail.getBundleExtra("BUNDLE_KEY_ARGS");
        assertEquals("CENC", args.getString("type"));
        assertEquals("100001", args.getString("id"));

        // The login link opens LoginActivity itself rather than a page inside a host.
        PageNavigator.routeUrl(from, "demoapp://login");
        assertEquals(LoginActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());

        // An ordinary server page opens the browser page, with the URL passed under browser_url in
        // the args bundle.
        PageNavigator.routeUrl(from, page(100002));
        Intent browser = shadowOf(from).getNextStartedActivity();
        assertEquals(SimpleBackPage.BROWSER.getValue(), browser.getIntExtra("BUNDLE_KEY_PAGE", 0));
        assertEquals(page(100002), browser.getBundleExtra("BUNDLE_KEY_ARGS").getString("browser_url"));

        String apk = server.url() + "download/app-release.apk";
        PageNavigator.routeUrl(from, apk);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(apk, download.getStringExtra("download_url"));

        // a quake link without its id parses to nothing: it goes to the browser like any other link
        PageNavigator.routeUrl(from, "sampleapp://CENC");
        assertEquals(SimpleBackPage.BROWSER.getValue(), shadowOf(from).getNextStartedActivity().getIntExtra("BUNDLE_KEY_PAGE", 0));
    }

    @Test
    public void aboutShowsTheVersionAndEachLinkOpens() {
        SimpleBackActivity about = about();
        // The version label and the opening words of the description are checked as plain text.
        assertEquals("v 1.0.0", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.tv_html)).getText().toString().startsWith("Earthquakes lists"));

        // The welcome row replays the guide through AppStart with isFromOther true, which
        // ShellTest expects to close the guide without opening the main screen.
        about.findViewById(R.id.rl_welcome).performClick();
        Intent guide = shadowOf(about).getNextStartedActivity();
        assertEquals(AppStart.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("isFromOther", false));

        about.findViewById(R.id.rl_grade).performClick();
        assertEquals("market://details?id=com.norvivel.eqpro", shadowOf(about).getNextStartedActivity().getDataString());

        // The site link is followed into a running browser to check the URL it loads, while the
        // social link only checks browser_url in the started intent.
        about.findViewById(R.id.tv_kyhsite).performClick();
        WebView site = (WebView) follow(about, SimpleNoActionBarActivity.class).findViewById(R.id.webview);
        assertEquals("https://www.sample-studio.example/en.html", shadowOf(site).getLastLoadedUrl());

        about.findViewById(R.id.tv_kyhsite_wb).performClick();
        Intent social = shadowOf(about).getNextStartedActivity();
        assertEquals("http://twitter.com/samplestudio", social.getBundleExtra("BUNDLE_KEY_ARGS").getString("browser_url"));
    }

    /** The Facebook app's answer to its SDK's question which protocol versions it speaks. */
    public static class FacebookVersions extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the URI and every query argument and returns one row per protocol version in
            // a single version column, which answers the SDK's question whatever it asks.
            MatrixCursor versions = new MatrixCursor(new String[]{"version"});
            for (int v : new int[]{NativeProtocol.PROTOCOL_VERSION_20140204, NativeProtocol.PROTOCOL_VERSION_20140324,
                    NativeProtocol.PROTOCOL_VERSION_20141028, NativeProtocol.PROTOCOL_VERSION_20170417})
                versions.addRow(new Object[]{v});
            return versions;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is answered; the other operations return null or zero and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts an app on the device with one screen that takes the given action on text and images. */
    private void install(String pkg, String action) throws Exception {
        // Adds a package with one activity named pkg.Share and a filter for action in the default
        // category, which an implicit startActivity needs for a match.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // For the Facebook package a platform provider is also declared and backed by
        // FacebookVersions, so the SDK's version query finds a provider under the expected
        // authority.
        if (pkg.equals(FACEBOOK)) {
            ProviderInfo platform = new ProviderInfo();
            platform.authority = FACEBOOK + ".provider.PlatformProvider";
            platform.packageName = FACEBOOK;
            platform.name = "PlatformProvider";
            info.providers = new ProviderInfo[]{platform};
            Robolectric.setupContentProvider(FacebookVersions.class, platform.authority);
        }
        pm.installPackage(info);
        ComponentName screen = new ComponentName(pkg, pkg + ".Share");
        pm.addActivityIfNotPresent(screen);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (action.equals(Intent.ACTION_SEND)) {
            filter.addDataType("text/plain");
            filter.addDataType("image/*");
        }
        pm.addIntentFilterForActivity(screen, filter);
    }

    private ShareBottomDialog share(Activity from, String type, String url, String text) {
        // Opens the share sheet through AppUtils.shareView on the window's decor view and returns
        // the latest dialog only after asserting it is showing.
        AppUtils.shareView(from.getWindow().getDecorView(), from, type, url, null, text);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return (ShareBottomDialog) sheet;
    }

    private static String toast() {
        // Reads the text of the app's custom toast layout from toast_text, so it works only for
        // toasts built with that view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static void assertStream(Intent intent, String authority) {
        // Checks only the authority of the EXTRA_STREAM URI, read with the typed
        // getParcelableExtra overload.
        assertEquals(authority, ((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class)).getAuthority());
    }

    /** Each target of a screenshot share: a toast without its app, the text or image handed to it with the app. */
    @Test
    public void eachShareTargetHandsItsAppTheTextOrImage() throws Exception {
        // the device's part: the SDK is set up at start; it fetches nothing from Facebook here, and
        // the test device counts as a debug build on an emulator, where the SDK skips the
        // Facebook app's signature check
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.setExecutor(task -> { });
        FacebookSdk.sdkInitialize(app);
        ShadowBuild.setBrand("generic");
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;

        String text = "M4.5 Wenchuan, Sichuan, China", url = page(100001);
        // One row per share button: its id, the target package, the action the installed screen
        // answers, the no-app toast string and a check of the started intent. The third row's
        // check unwraps a chooser's EXTRA_INTENT; the others check the started intent itself.
        Object[][] targets = {
                {R.id.ly_share_facebook, FACEBOOK, "com.facebook.platform.PLATFORM_ACTIVITY", R.string.no_app_facebook,
                        (Consumer<Intent>) sent -> {
                            // The Facebook target sends a platform intent whose method arguments
                            // list photo URIs, and the first URI must come from the provider
                            // authority the test expects.
                            Bundle args = sent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
                            assertEquals("com.facebook.app.FacebookContentProvider100000000000000",
                                    Uri.parse(args.getStringArrayList("PHOTOS").get(0)).getAuthority());
                        }},
                {R.id.ly_share_twitter, "com.twitter.android", Intent.ACTION_SEND, R.string.no_app_twitter,
                        (Consumer<Intent>) sent -> {
                            // This target gets the handle appended after a space, and the
                            // screenshot must arrive as a stream under the media authority.
                            assertEquals(text + " @seismoFeedDemo", sent.getStringExtra(Intent.EXTRA_TEXT));
                            assertStream(sent, "media");
                        }},
                {R.id.ly_share_instagram, "com.instagram.android", Intent.ACTION_SEND, R.string.no_app_instagram,
                        (Consumer<Intent>) chooser -> {
                            Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
                            assertEquals("com.instagram.android", sent.getPackage());
                            assertStream(sent, "media");
                        }},
                {R.id.ly_share_whatsapp, "com.whatsapp", Intent.ACTION_SEND, R.string.no_app_whatsapp,
                        (Consumer<Intent>) sent -> assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT))},
                {R.id.ly_share_line, "jp.naver.line.android", Intent.ACTION_VIEW, R.string.no_app_line,
                        (Consumer<Intent>) sent -> assertEquals("line://msg/text/" + text, sent.getDataString())},
        };
        Activity from = about();
        // Each target is tried before its app is installed and again after. Install cannot be
        // undone inside the test, so this order is required.
        for (Object[] target : targets) {
            String pkg = (String) target[1];
            // Without the app the click shows the no-app toast and starts nothing; the package in
            // the assertion message names the row that failed.
            share(from, "eq", url, text).findViewById((int) target[0]).performClick();
            assertEquals(app.getString((int) target[3]), toast());
            assertNull(pkg, shadowOf(from).getNextStartedActivity());

            install(pkg, (String) target[2]);
            ShareBottomDialog sheet = share(from, "eq", url, text);
            sheet.findViewById((int) target[0]).performClick();
            // With the app installed the sheet closes, and the started intent either names the
            // target package or leaves it unset for resolution.
            assertFalse(sheet.isShowing());
            Intent sent = shadowOf(from).getNextStartedActivity();
            assertTrue(pkg, sent.getPackage() == null || sent.getPackage().equals(pkg));
            ((Consumer<Intent>) target[4]).accept(sent);
        }

        // Copy link needs no app, and more options wraps the text in a system chooser that is read
        // back from EXTRA_INTENT.
        share(from, "eq", url, text).findViewById(R.id.ly_share_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        share(from, "eq", url, text).findViewById(R.id.ly_share_more_option).performClick();
        Intent system = shadowOf(from).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(text, system.getStringExtra(Intent.EXTRA_TEXT));
    }
}
