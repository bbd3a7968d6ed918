/*
 * Drives the settings page in Robolectric and checks each setting where it is later used: saved
 * preferences, the filter BaseContext loads, the push settings the test server receives, Firebase
 * topics, the quake map, back-press handling, the cache directory and the upgrade service. Pages
 * are opened through PageNavigator from a bare activity, so each reopen is a fresh page built from
 * saved state. registerToken must run before any check that reads push settings, because those are
 * looked up by the token. The FileDownloader tests run their own loopback HTTP servers to control
 * range, length and chunked responses.
 */
package com.norvivel.eq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norvivel.core.BaseAppContext;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.utils.FileDownloader;
import com.norvivel.eq.bean.SimpleBackPage;
import com.norvivel.eq.service.AppUpgradeService;
import com.norvivel.eq.service.MyFirebaseMessagingService;
import com.norvivel.eq.ui.MainActivity;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.ui.SimpleBackActivity;
import com.norvivel.eq.ui.widget.dialog.ListDialog;
import com.norvivel.eqpro.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** Settings page (EQ_SETTING): option rows, switches, cache, version and upgrade. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTestCase {

    private SimpleBackActivity openSettings() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.startSimpleBackPage(from, SimpleBackPage.EQ_SETTING);
        SimpleBackActivity page = follow(from, SimpleBackActivity.class);
        settle();
        return page;
    }

    /** The push host hands the app its token, as on a device. */
    private static String registerToken() {
        // The token is delivered to the messaging service as the push host would and then
        // returned, so tests can look up what the server received under it.
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(token);
        return token;
    }

    private String pushSetting(String token, String name) {
        // Returns null until the server has settings for the token, which keeps a waitFor polling
        // rather than failing.
        Map<String, String> sent = server.pushSettings(token);
        return sent == null ? null : sent.get(name);
    }

    /**
     * Same depth-first search as the other test's helper, limited to View types.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Clicks the view in the dialog showing that exact text, then settles so the click's effects
     * are visible.
     */
    private static void clickButton(Dialog dialog, String text) {
        find(dialog.getWindow().getDecorView(), text).performClick();
        settle();
    }

    @Test
    public void optionRowsSaveTheirValueAndActWhereReadAfterRestart() {
        // Registered first, so the notice rows have a token to send push settings under.
        final String token = registerToken();
        // row, its label, position picked, label shown, preference, value stored, where it is read
        Object[][] rows = {
                {R.id.rl_type, R.id.tv_type, 2, "USGS (United States)", "p_type", "USGS",
                        (Supplier<String>) () -> BaseContext.loadFilter().type},
                {R.id.rl_mg, R.id.tv_mg, 5, "M 6+", "p_min_dis_mag", "6",
                        (Supplier<String>) () -> BaseContext.loadFilter().minDisMag},
                {R.id.rl_region, R.id.tv_region, 4, "Americas", "p_region", "America",
                        (Supplier<String>) () -> BaseContext.loadFilter().region},
                {R.id.rl_time, R.id.tv_time, 2, "Last 7 days", "p_time", "7",
                        (Supplier<String>) () -> BaseContext.loadFilter().time},
                {R.id.rl_unit, R.id.tv_unit, 1, "Miles", "p_units", "mi",
                        (Supplier<String>) () -> BaseContext.loadFilter().units},
                {R.id.rl_mapTyp, R.id.tv_map, 1, "Satellite", "p_gmap_typ", "Satellite",
                        (Supplier<String>) () -> BaseContext.loadFilter().gmapType},
                {R.id.rl_notice_mg, R.id.tv_notice_mg, 4, "M 7+", "p_notice_mg", "7",
                        (Supplier<String>) () -> pushSetting(token, "mg")},
                {R.id.rl_notice_region, R.id.tv_notice_region, 2, "Japan", "p_notice_region", "Japan",
                        (Supplier<String>) () -> pushSetting(token, "region")},
        };
        SimpleBackActivity page = openSettings();
        for (Object[] row : rows) {
            tap(page, (int) row[0]);
            ListDialog dialog = (ListDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            int pick = (int) row[2];
            // No view is passed; only the position and id reach the list's item-click handling.
            // The dialog must then close and the row's label must change.
            find(dialog.getWindow().getDecorView(), ListView.class).performItemClick(null, pick, pick);
            settle();
            assertFalse(dialog.isShowing());
            assertEquals(row[3], text(page, (int) row[1]));
        }

        // restart: the page shows the chosen labels, its dialogs start on them, the readers use them
        SimpleBackActivity again = openSettings();
        // Each row is checked on the reopened page, so the values come from storage rather than
        // from the first page.
        for (Object[] row : rows) {
            assertEquals(row[3], text(again, (int) row[1]));
            // The preference holds the stored value, not the label: "Miles" is shown but "mi" is
            // saved.
            assertEquals(row[5], BaseApplication.getAppPrefString((String) row[4], null));
            Supplier<?> reader = (Supplier<?>) row[6];
            // Polled, because push settings reach the server asynchronously.
            waitFor(() -> row[5].equals(reader.get()));

            tap(again, (int) row[0]);
            ListDialog dialog = (ListDialog) ShadowDialog.getLatestDialog();
            ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
            View picked = list.getAdapter().getView((int) row[2], null, list);
            // The dialog marks the saved choice with btn_select on that row's ImageView.
            assertEquals(R.drawable.btn_select,
                    shadowOf(find(picked, ImageView.class).getDrawable()).getCreatedFromResId());
            // Dismissed so that the next row's tap opens a new dialog, which getLatestDialog then
            // returns.
            dialog.dismiss();
        }
    }

    /**
     * Opens a quake's page (M6.5 at 26.04, 99.96) as the lists do; gives its map's type, the colour
     * its map shows 2 degrees south of the quake and the colour in a far corner.
     */
    private int[] quakeMap() {
        // The wait for "6.5" on screen ensures the quake has loaded before the map is read.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openEqDetail(from, "CENC", "100003", 0);
        SimpleBackActivity page = follow(from, SimpleBackActivity.class);
        waitFor(() -> find(page.getWindow().getDecorView(), "6.5") != null);
        // One-element arrays let the callbacks store their results for use after settle().
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) page.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        settle();
        Bitmap[] shot = new Bitmap[1];
        map[0].snapshot(bitmap -> shot[0] = bitmap);
        // A point 2 degrees south of the quake, inside the felt-range drawing. The corner pixel at
        // (1, height-2) serves as the background colour to compare with.
        Point inside = map[0].getProjection().toScreenLocation(new LatLng(24.04, 99.96));
        return new int[]{map[0].getMapType(), shot[0].getPixel(inside.x, inside.y),
                shot[0].getPixel(1, shot[0].getHeight() - 2)};
    }

    @Test
    public void quakeMapShowsTheMapTypeAndFeltRangeSet() {
        int[] before = quakeMap();
        // By default the felt range is on, so the point near the quake differs from the corner.
        assertEquals(1, before[0]);
        assertNotEquals(before[2], before[1]);

        SimpleBackActivity page = openSettings();
        tap(page, R.id.rl_mapTyp);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
        // Switches start on, so this tap turns the felt range off; afterwards the point near the
        // quake must match the corner.
        tap(page, R.id.rl_show_feltRange);

        int[] after = quakeMap();
        assertEquals(4, after[0]);
        assertEquals(after[2], after[1]);
    }

    @Test
    public void switchesSaveAndTheNoticeSwitchSyncsPush() {
        String token = registerToken();
        SimpleBackActivity page = openSettings();
        // a tap on a switch's row turns it off (all start on)
        tap(page, R.id.rl_show_feltRange);
        tap(page, R.id.rl_double_click_exit);
        tap(page, R.id.rl_accept);
        assertFalse(BaseApplication.getAppPrefBoolean("KEY_FELT_RANGE", true));
        assertFalse(BaseApplication.getAppPrefBoolean("KEY_DOUBLE_CLICK_EXIT", true));
        assertFalse(BaseApplication.getAppPrefBoolean("p_notice_switch", true));
        // Turning notices off must reach the server as push "false" and subscribe the app to the
        // "no_push" topic.
        waitFor(() -> "false".equals(pushSetting(token, "push")));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("no_push"));

        // after a restart they start off: a tap on the switch itself turns each on again
        SimpleBackActivity again = openSettings();
        // The preferences now hold false, so these taps on the switches themselves turn each
        // setting back on.
        tap(again, R.id.tb_show_feltRange);
        tap(again, R.id.tb_double_click_exit);
        tap(again, R.id.tb_accept);
        assertTrue(BaseApplication.getAppPrefBoolean("KEY_FELT_RANGE", false));
        assertTrue(BaseApplication.getAppPrefBoolean("KEY_DOUBLE_CLICK_EXIT", false));
        waitFor(() -> "true".equals(pushSetting(token, "push")));
        String topic = pushSetting(token, "pushStr");
        // The topic the server receives for notices must be the one the app subscribed to.
        assertTrue(topic, topic.startsWith("5_World_"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(topic));
    }

    @Test
    public void backExitsOnTheSecondPressOrAtOnceWhenDoubleClickExitIsTurnedOff() {
        // Marked as already started before MainActivity is launched.
        BaseAppContext.setFirstStart(false);
        MainActivity main = launch(MainActivity.class, null);
        settle();
        // The first press only shows the press-again toast; the second press finishes.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.press_back_again), toastText());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        MainActivity restarted = launch(MainActivity.class, null);
        settle();
        tap(restarted, R.id.menu_item_setting);
        SimpleBackActivity page = follow(restarted, SimpleBackActivity.class);
        settle();
        // With double-click exit turned off in settings, one back press finishes at once.
        tap(page, R.id.rl_double_click_exit);
        restarted.onBackPressed();
        assertTrue(restarted.isFinishing());
    }

    @Test
    public void cacheSizeShowsAndCleanEmptiesIt() throws Exception {
        // A 300 KB file in an images folder under the cache directory gives the page a non-zero
        // size to report.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
        assertTrue(dir.mkdirs());
        File cached = new File(dir, "quake.png");
        Files.write(cached.toPath(), new byte[300 * 1024]);

        SimpleBackActivity page = openSettings();
        String size = text(page, R.id.tv_cache_size);
        assertNotEquals("0KB", size);
        assertTrue(size, size.endsWith("KB") || size.endsWith("MB"));

        tap(page, R.id.rl_clean_cache);
        // Cleaning asks first; the size only drops to "0KB" after OK.
        clickButton(ShadowDialog.getLatestDialog(), page.getString(R.string.ok));
        assertEquals("0KB", text(page, R.id.tv_cache_size));
        assertFalse(cached.exists());
        // Cleaning removes the files but keeps the folder.
        assertTrue(dir.isDirectory());
    }

    @Test
    public void checkUpgradeSaysUpToDateWithTheServersVersion() {
        // The server reports the installed version name, so the check must report that the app is
        // already up to date.
        server.setVersion("1.0.0", 1);
        SimpleBackActivity page = openSettings();
        assertEquals("v 1.0.0", text(page, R.id.tv_version));
        tap(page, R.id.rl_check_upgrade);
        String latest = page.getString(R.string.upgrade_latest);
        waitFor(() -> latest.equals(toastText()));
    }

    @Test
    public void checkUpgradeOffersAndInstallsTheNewerApk() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.setVersion("1.2.0", 3);
        SimpleBackActivity page = openSettings();
        tap(page, R.id.rl_check_upgrade);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(find(offer.getWindow().getDecorView(), "New version 1.2.0") != null);
        clickButton(offer, page.getString(R.string.upgrade_download));

        // Robolectric records started services without running them, so the test builds the
        // service from the recorded intent and runs its start command itself.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppUpgradeService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(AppUpgradeService.class, start).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // The assignment inside the lambda keeps the install intent that ends the wait.
        waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(page.getString(R.string.upgrade_download_success), toastText());
        byte[] apk;
        try (InputStream in = getClass().getResourceAsStream("/eqserver/download/app-release.apk")) {
            apk = in.readAllBytes();
        }
        // The installed file must be byte-for-byte the APK the server serves.
        assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    /** A download that is no package says it failed; a sticky restart without its intent just stops. */
    @Test
    public void upgradeThatIsNoPackageFailsAndARestartWithoutIntentStops() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The URL points at a normal page, so the downloaded bytes are not a package.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AppUpgradeService.class)
                .putExtra("downloadUrl", server.url() + "eq/page.action?id=100001");
        Robolectric.buildService(AppUpgradeService.class, start).create().startCommand(0, 1);
        String failed = RuntimeEnvironment.getApplication().getString(R.string.upgrade_download_failed);
        waitFor(() -> failed.equals(toastText()));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        AppUpgradeService restarted = Robolectric.buildService(AppUpgradeService.class).create().get();
        // A retry start with a null intent has no download URL, so the service must stop itself.
        restarted.onStartCommand(null, Service.START_FLAG_RETRY, 2);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    /** A resumed download keeps the bytes on disk when the server sends the rest, and replaces them when it sends all. */
    @Test
    public void fileDownloaderResumesFromTheBytesOnDisk() throws Exception {
        // Bytes follow i*7, so a misplaced or repeated chunk changes the content and fails the
        // comparison.
        final byte[] body = new byte[40000];
        for (int i = 0; i < body.length; i++)
            body[i] = (byte) (i * 7);
        // Port 0 lets the system pick a free port, which is then read back for the URL.
        HttpServer local = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        local.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // Only /ranged honours Range: every non-digit is stripped, so "bytes=10000-" gives
            // 10000 and a 206 with the remaining 30000 bytes. /whole always returns all 40000
            // bytes with 200.
            int from = range != null && ex.getRequestURI().getPath().equals("/ranged")
                    ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        });
        local.start();
        try {
            String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + local.getAddress().getPort();
            for (String path : new String[]{"/ranged", "/whole"}) {
                File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "part" + path.substring(1));
                // The first 10000 bytes are already on disk, and download is called with its
                // resume flag set.
                Files.write(file.toPath(), Arrays.copyOf(body, 10000));
                FileDownloader.download(base + path, file, true, null);
                // Both routes must end with the full body: the 206 rest appended after the kept
                // bytes, and the 200 body replacing them.
                assertArrayEquals(path, body, Files.readAllBytes(file.toPath()));
            }
        } finally {
            local.stop(0);
        }
    }

    @Test
    public void fileDownloaderCountsEveryByteAndCopesWithUnknownOrZeroLength() throws Exception {
        final byte[] body = new byte[40000];
        HttpServer local = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        local.createContext("/", ex -> {
            boolean empty = ex.getRequestURI().getPath().equals("/empty");
            // 0: sent chunked, no length given; -1: no body, length 0
            ex.sendResponseHeaders(200, empty ? -1 : 0);
            try (OutputStream out = ex.getResponseBody()) {
                if (!empty)
                    out.write(body);
            }
        });
        local.start();
        try {
            File dir = RuntimeEnvironment.getApplication().getCacheDir();
            String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + local.getAddress().getPort();
            File known = new File(dir, "known.apk");
            // The return value is the number of bytes written, and the known-length download must
            // report the file's size.
            assertEquals(562, FileDownloader.download(server.url() + "download/app-release.apk", known, false, null));
            assertEquals(562, known.length());

            List<Integer> progress = new ArrayList<>();
            boolean[] complete = new boolean[1];
            FileDownloader.DownloadListener listener = new FileDownloader.DownloadListener() {
                @Override
                public void onComplete() {
                    complete[0] = true;
                }

                @Override
                public void onProgress(int percent) {
                    progress.add(percent);
                }
            };
            File unknown = new File(dir, "unknown.bin");
            // With no length given, every byte must still be counted and written, onComplete must
            // fire, and each reported percent must stay within 0 to 100.
            assertEquals(body.length, FileDownloader.download(base + "/chunked", unknown, false, listener));
            assertEquals(body.length, unknown.length());
            assertTrue(complete[0]);
            for (int percent : progress)
                assertTrue("progress " + percent, percent >= 0 && percent <= 100);

            File empty = new File(dir, "empty.bin");
            complete[0] = false;
            // An empty body still yields a zero-length file, a count of 0 and a completion call.
            assertEquals(0, FileDownloader.download(base + "/empty", empty, false, listener));
            assertEquals(0, empty.length());
            assertTrue(complete[0]);
        } finally {
            local.stop(0);
        }
    }
}
