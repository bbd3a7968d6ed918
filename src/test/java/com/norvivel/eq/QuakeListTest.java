/*
 * Tests the home quake list in MainActivity under Robolectric, against an EqServer whose answers
 * serve as the expected results. serverIds posts the same form fields straight to the server with
 * a large page size to get the whole expected order, and each test compares the adapter's data
 * (rows) with a slice of it. The list loads pages of 20, so the first page is the first 20 ids and
 * scrolling grows it to 40, 60 and then 64. Filters reach the list through saved prefs
 * (p_min_dis_mag, p_region, p_time), and api_base_url points the app at a restarted or different
 * local server. Reflection reaches the swipe layout's private listener and
 * BaseListFragment.containsEntity.
 */
package com.norvivel.eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.base.BaseListAdapter;
import com.norvivel.core.bean.Entity;
import com.norvivel.core.services.cache.CacheChecker;
import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.eq.bean.SimpleBackPage;
import com.norvivel.eq.bean.eq.EarthQuake;
import com.norvivel.eq.ui.MainActivity;
import com.norvivel.eq.ui.base.BaseListFragment;
import com.norvivel.eqpro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import eqserver.EqServer;

/**
 * The home quake list in MainActivity (issue 4): loading, pull refresh, paging, the filter dialog
 * and tips, the error state with retry, the cache and the refresh on coming back.
 */
public class QuakeListTest extends AppTestCase {

    /** What the home list asks for with the default filter: all sources, newest first. */
    private static final String[] HOME = {"type", "ALL", "region", "World", "sortBy", "dateTime", "sortOrder", "DESC"};

    /** The ids of the server's whole answer to a list request with the given form fields. */
    static List<Long> serverIds(EqServer server, String path, String... kv) throws IOException {
        // 500 is far above the 64 quakes the server holds, so one request returns the whole
        // expected order.
        StringBuilder form = new StringBuilder("pageSize=500");
        for (int i = 0; i < kv.length; i += 2) {
            // Fields come as name/value pairs; only the values are URL-encoded, and an odd-length
            // kv would fail on the missing value.
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        // The body is written as a form POST to the same path the app uses, so the server applies
        // the same filter and sort.
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONArray result;
        try (InputStream in = conn.getInputStream()) {
            // The ids are read from the answer's "result" array in the server's order.
            result = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("result");
        }
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            ids.add(result.getJSONObject(i).getLong("id"));
        }
        return ids;
    }

    /** The quakes a list shows (its adapter's rows, without the status row). */
    @SuppressWarnings("unchecked")
    static List<EarthQuake> rows(ListView list) {
        // The cast relies on the home adapter being a BaseListAdapter of EarthQuake; getData holds
        // the quakes only, so its size is the number of loaded quakes.
        return ((BaseListAdapter<EarthQuake>) list.getAdapter()).getData();
    }

    static List<Long> ids(List<EarthQuake> quakes) {
        List<Long> ids = new ArrayList<>();
        for (EarthQuake quake : quakes) {
            ids.add(quake.getId());
        }
        return ids;
    }

    /** Flings the list to its last row, as a user's scroll does, and lets the scroll end. */
    static void scrollToEnd(ListView list) {
        // Targets the adapter's last position, which includes the status row.
        list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
        for (int i = 0; i < 10; i++) {
            // Ten steps of 100 ms give the smooth scroll a second of looper time to reach the end
            // and go idle, the point at which the list asks for the next page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static ListView listOf(MainActivity main) {
        return (ListView) main.findViewById(R.id.listview);
    }

    private static BaseListFragment<?> homeOf(MainActivity main) {
        return (BaseListFragment<?>) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** A pull on the list, as the swipe layout hands it to its listener; returns the layout. */
    private static SwipeRefreshLayout pull(MainActivity main) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swiperefreshlayout);
        // A test has no touch gesture to pull with, so the private listener field is read and
        // called directly, reaching the same code a real pull ends in.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    private static void setProcessImportance(Context context, int importance) {
        // The shadowed ActivityManager then reports a single process, this app's, at the given
        // importance to any code that lists running processes.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = context.getPackageName();
        info.importance = importance;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void startListsTheNewestQuakesFromTheServer() throws IOException {
        // setup runs the activity through create, start and resume, which starts the first load.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = listOf(main);
        waitFor(() -> !rows(list).isEmpty());

        assertEquals(serverIds(server, "eq/list.action", HOME).subList(0, 20), ids(rows(list)));
        for (int i = 1; i < 20; i++) {
            // Each row's time must not be after the one above it, which checks the newest-first
            // order.
            assertFalse(rows(list).get(i).getDateTime().after(rows(list).get(i - 1).getDateTime()));
        }
        assertEquals(View.GONE, main.findViewById(R.id.error_layout).getVisibility());
        assertTrue(list.getChildCount() > 0);
    }

    @Test
    public void pullRefreshLoadsTheFirstPageAgainWithTheSavedFilter() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = listOf(main);
        waitFor(() -> !rows(list).isEmpty());
        // the settings page saves M5+ meanwhile
        BaseApplication.putAppPrefString("p_min_dis_mag", "5");

        // the pull ends in the refresh listener the list gave the layout
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swiperefreshlayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Calling the listener does not set the spinner itself, so isRefreshing being true shows
        // that the list's own handler starts it; waiting for it to end marks the load's finish.
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());

        // The expected page comes from the server with the M5 filter saved in the meantime, so the
        // refresh must have read the prefs again rather than reuse the filter from the first load.
        assertEquals(serverIds(server, "eq/list.action", "type", "ALL", "minDisMag", "5").subList(0, 20),
                ids(rows(list)));
        assertTrue(swipe.isEnabled());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPagesUntilTheLast() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = listOf(main);
        waitFor(() -> !rows(list).isEmpty());
        List<Long> all = serverIds(server, "eq/list.action", HOME);
        // 64 quakes in pages of 20 load as 20, 40, 60 and then a short page of 4, which the loop
        // steps through.
        assertEquals(64, all.size());

        for (int shown : new int[]{40, 60, 64}) {
            scrollToEnd(list);
            waitFor(() -> rows(list).size() == shown);
        }
        assertEquals(all, ids(rows(list)));
        // The short last page puts the adapter in STATE_NO_MORE, which stops further requests.
        assertEquals(BaseListAdapter.STATE_NO_MORE, ((BaseListAdapter<?>) list.getAdapter()).getState());
        // past the last page nothing more is asked for
        scrollToEnd(list);
        settle();
        // One more scroll and settle leave the count at 64, so nothing past the last page is
        // added.
        assertEquals(64, rows(list).size());
    }

    @Test
    public void filterDialogChangesWhatIsListedAndTheTipsSaySo() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = listOf(main);
        waitFor(() -> !rows(list).isEmpty());

        main.findViewById(R.id.m_filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.sp_filter_mg)).setSelection(4);
        ((Spinner) dialog.findViewById(R.id.sp_filter_region)).setSelection(3);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<Long> asia5 = serverIds(server, "eq/list.action", "type", "ALL", "minDisMag", "5", "region", "Asia");
        // The expected result must be non-empty and under a page of 20, so the whole answer fits
        // on the first page and the full list can be compared.
        assertTrue(asia5.size() > 0 && asia5.size() < 20);
        waitFor(() -> ids(rows(list)).equals(asia5));

        assertEquals("5", BaseApplication.getAppPrefString("p_min_dis_mag", null));
        assertEquals("Asia", BaseApplication.getAppPrefString("p_region", null));
        // The tip names each filter part and the count of quakes listed.
        assertEquals("All sources, M 5+, Asia, Any time: " + asia5.size() + " quakes",
                ((TextView) main.findViewById(R.id.tip_filter)).getText().toString());
    }

    @Test
    public void mapMenuOpensTheQuakeMap() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.m_map).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The map menu starts a page whose BUNDLE_KEY_PAGE extra is EQ_MAP's value; 0 is the
        // default read when the extra is missing.
        assertEquals(SimpleBackPage.EQ_MAP.getValue(), next.getIntExtra("BUNDLE_KEY_PAGE", 0));
    }

    @Test
    public void aFilterMatchingNothingShowsTheEmptyStateThatOpensTheFilter() throws IOException {
        // saved by the settings page: M6+ in Africa in the last 24 hours
        BaseApplication.putAppPrefString("p_min_dis_mag", "6");
        BaseApplication.putAppPrefString("p_region", "Africa");
        BaseApplication.putAppPrefString("p_time", "1");
        // The prefs are saved before the activity starts, so the first load already uses them, and
        // the server is first checked to have no match for them.
        assertTrue(serverIds(server, "eq/list.action", "minDisMag", "6", "region", "Africa", "time", "1").isEmpty());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EmptyLayout empty = (EmptyLayout) main.findViewById(R.id.error_layout);
        waitFor(() -> empty.getErrorState() == EmptyLayout.TYPE_NO_DATA);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The empty state's message repeats the filter in words under a fixed first line.
        assertEquals("No quakes match the filter\nAll sources, M 6+, Africa, Last 24 hours",
                ((TextView) empty.findViewById(R.id.error_message)).getText().toString());

        empty.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog opens on the saved M6, one spinner position past M5's 4, so the saved filter
        // is shown again.
        assertEquals(5, ((Spinner) dialog.findViewById(R.id.sp_filter_mg)).getSelectedItemPosition());
    }

    @Test
    public void serverDownShowsTheErrorStateAndRetryLoads() throws IOException {
        // With the server stopped before setup, the very first load fails.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EmptyLayout error = (EmptyLayout) main.findViewById(R.id.error_layout);
        waitFor(() -> error.getErrorState() == EmptyLayout.TYPE_NETWORK_ERROR);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(main.getString(R.string.load_error),
                ((TextView) error.findViewById(R.id.error_message)).getText().toString());

        // Port 0 lets the system pick a free port, so the new server has a new URL that the app
        // must be told about through api_base_url.
        server = new EqServer(0).start();
        BaseApplication.putAppPrefString("api_base_url", server.url());
        // A tap on the error layout retries the load.
        error.performClick();
        ListView list = listOf(main);
        waitFor(() -> !rows(list).isEmpty());
        assertEquals(serverIds(server, "eq/list.action", HOME).subList(0, 20), ids(rows(list)));
        assertEquals(View.GONE, error.getVisibility());
    }

    /** A failed load ends the refresh, so the next load (here the filter dialog's) is not ignored. */
    @Test
    public void aFailedPullDoesNotBlockTheNextLoad() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = listOf(main);
        waitFor(() -> !rows(list).isEmpty());
        server.stop();
        SwipeRefreshLayout swipe = pull(main);
        EmptyLayout error = (EmptyLayout) main.findViewById(R.id.error_layout);
        waitFor(() -> error.getErrorState() == EmptyLayout.TYPE_NETWORK_ERROR);
        // The failed load must end the refresh; a refresh still marked as running would make the
        // filter dialog's load below be ignored.
        assertFalse(swipe.isRefreshing());

        server = new EqServer(0).start();
        BaseApplication.putAppPrefString("api_base_url", server.url());
        main.findViewById(R.id.m_filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.sp_filter_region)).setSelection(2);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<Long> japan = serverIds(server, "eq/list.action", "type", "ALL", "region", "Japan");
        waitFor(() -> ids(rows(list)).equals(japan));
        assertEquals(View.GONE, error.getVisibility());
    }

    /** A refresh the server refuses is not cached over the good page, which the list keeps showing. */
    @Test
    public void aRefusedRefreshKeepsTheCachedPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = listOf(main);
        waitFor(() -> !rows(list).isEmpty());
        List<Long> shown = ids(rows(list));
        // The first page must be cached before the refresh, or the test could not show that a
        // refused answer does not overwrite it.
        waitFor(() -> CacheChecker.hasCache(main, homeOf(main).getCacheKey()));
        int[] asked = new int[1];
        // A loopback server on a free port answers every request with HTTP 200 and an error status
        // in the body, so the refusal comes from the JSON and not from the transport.
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        busy.createContext("/", ex -> {
            byte[] body = "{\"status\":\"error\",\"reason\":\"Server busy\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
            // asked counts requests, so the wait below ends only after the refresh has reached
            // this server.
            asked[0]++;
        });
        busy.start();
        try {
            BaseApplication.putAppPrefString("api_base_url", "http://" + InetAddress.getLoopbackAddress().getHostAddress()
                    + ":" + busy.getAddress().getPort() + "/");
            SwipeRefreshLayout swipe = pull(main);
            waitFor(() -> asked[0] == 1 && !swipe.isRefreshing());
            // settle lets any cache write or rebind run before the rows are compared with those
            // shown before the pull.
            settle();
            assertEquals(shown, ids(rows(list)));
        } finally {
            busy.stop(0);
        }
    }

    /** A recycled row shows what its own quake has: distance and source. */
    @Test
    public void aRecycledRowShowsItsOwnQuakesDistanceAndSource() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = listOf(main);
        waitFor(() -> !rows(list).isEmpty());
        EarthQuake bare = rows(list).get(0), full = rows(list).get(1);
        // With no latitude and no source, the first quake's row must hide its distance and show an
        // empty source.
        bare.setLat(null);
        bare.setType(null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.eq_distance).getVisibility());

        // Passing the hidden row back as convertView checks that binding restores visibility and
        // sets the source for a quake that has them.
        row = list.getAdapter().getView(1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.eq_distance).getVisibility());
        assertEquals(full.getType(), ((TextView) row.findViewById(R.id.eq_from)).getText().toString());
        // Reusing the row once more for the bare quake must clear the source left by the other
        // quake.
        row = list.getAdapter().getView(0, row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.eq_from)).getText().toString());
    }

    /** The cache keeps each page under its own key, so a second start shows the newest page. */
    @Test
    public void secondStartShowsTheCachedFirstPageWithoutTheServer() throws IOException {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = listOf(first.get());
        waitFor(() -> !rows(list).isEmpty());
        BaseListFragment<?> home = homeOf(first.get());
        // getCacheKey changes with the page loaded, so reading it before and after the scroll
        // gives the keys of the first two pages.
        String firstPageKey = home.getCacheKey();
        scrollToEnd(list);
        waitFor(() -> rows(list).size() == 40);
        String secondPageKey = home.getCacheKey();
        // Both pages must be written before the first activity goes away.
        waitFor(() -> CacheChecker.hasCache(first.get(), firstPageKey) && CacheChecker.hasCache(first.get(), secondPageKey));
        List<Long> newest = serverIds(server, "eq/list.action", HOME).subList(0, 20);
        first.pause().stop().destroy();
        // With the server stopped, the second start can show quakes only from the cache, and it
        // must choose the first page, not the last one written.
        server.stop();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView again = listOf(second);
        waitFor(() -> !rows(again).isEmpty());
        assertEquals(newest, ids(rows(again)));
        assertEquals(View.GONE, second.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void comingBackAfterMoreThanFiveMinutesRefreshesTheList() throws IOException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView list = listOf(main);
        waitFor(() -> !rows(list).isEmpty());

        // The process is reported as cached before the stop, so leaving is seen as going to the
        // background.
        setProcessImportance(main, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        controller.pause().stop();
        // Stopping records the time of leaving in latest_action, which must be a real past time.
        long left = BaseApplication.getAppPrefLong("latest_action", 0L);
        assertTrue(left > 0 && left <= System.currentTimeMillis());
        // six minutes go by, in which the settings page saves M6+
        BaseApplication.putAppPrefLong("latest_action", left - 6 * 60 * 1000);
        BaseApplication.putAppPrefString("p_min_dis_mag", "6");
        setProcessImportance(main, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Coming back in the foreground must reload, so the rows turn into the server's M6 list
        // saved meanwhile.
        controller.restart().resume();

        List<Long> strong = serverIds(server, "eq/list.action", "type", "ALL", "minDisMag", "6");
        waitFor(() -> ids(rows(list)).equals(strong));
    }

    /** Mended slip: ids are Longs, compared by value (== fails for ids above 127). */
    @Test
    public void aQuakeAlreadyListedIsFoundByItsIdValue() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = listOf(main);
        waitFor(() -> !rows(list).isEmpty());
        EarthQuake listed = rows(list).get(5);
        EarthQuake again = new EarthQuake();
        // Long.valueOf shares one instance per value only from -128 to 127, so for this id above
        // 127 a second Long with the same value is a separate object, as assertNotSame confirms.
        again.setId(Long.valueOf(listed.getId().longValue()));
        assertTrue(listed.getId() > 127);
        assertNotSame(listed.getId(), again.getId());

        Method contains = BaseListFragment.class.getDeclaredMethod("containsEntity", List.class, Entity.class);
        contains.setAccessible(true);
        // containsEntity must find the quake by id value although the two Long objects differ.
        assertEquals(true, contains.invoke(homeOf(main), rows(list), again));
        again.setId(listed.getId() + 1000000);
        // Shifting the id by a million gives a value not in the list, so the same call must return
        // false.
        assertEquals(false, contains.invoke(homeOf(main), rows(list), again));
    }
}
