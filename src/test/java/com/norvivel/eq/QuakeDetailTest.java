/*
 * Drives the quake detail page under Robolectric against the local test server and compares every
 * field it shows with the JSON the server returns for the same id. The tests reach the page from a
 * tap in the home list, from PageNavigator.openEqDetail with a source and an id, from the
 * favourites list, and from the related-quakes dialog. Each test follows the started
 * SimpleBackActivity and asserts on its views. Favourites go through EarthQuakeStore, so the tests
 * check both the bottom bar label and the stored rows. Location prefs written before a page binds
 * decide whether the distance label shows a value or the request_gps hint.
 */
package com.norvivel.eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.eq.bean.eq.EarthQuake;
import com.norvivel.eq.service.quakestore.EarthQuakeStore;
import com.norvivel.eq.ui.MainActivity;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.ui.SimpleBackActivity;
import com.norvivel.eq.ui.base.BaseListFragment;
import com.norvivel.eq.ui.fragment.EqDetailFragment;
import com.norvivel.eq.ui.fragment.EqNearViewPageFragment;
import com.norvivel.eq.ui.fragment.FavoriteEqFragment;
import com.norvivel.eqpro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Issue 5: the quake detail page, favourites and the related-quakes dialog. */
public class QuakeDetailTest extends AppTestCase {

    @Test
    public void quakeOpensFromTheListWithTheServersValues() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        ListView list = listOf(main);
        // The count is compared with 1 rather than 0 because the adapter also counts a status row:
        // the favourites test below ends with a count of 1 and an empty store.
        waitFor(() -> list.getAdapter().getCount() > 1);
        EarthQuake first = (EarthQuake) list.getAdapter().getItem(0);
        // the last location: one degree north of the quake
        BaseApplication.putAppPrefString("location_lat", String.valueOf(first.getLat() + 1));
        // Only the latitude moves, so the distance is one degree of latitude, about 111 km.
        BaseApplication.putAppPrefString("location_lon", String.valueOf(first.getLon()));
        shadowOf(list).performItemClick(0);

        // The tap starts a SimpleBackActivity, and follow hands back that new activity so its
        // views can be read.
        Activity detail = follow(main, SimpleBackActivity.class);
        assertTrue(page(detail) instanceof EqDetailFragment);
        // The expected values are fetched fresh from the server rather than taken from the list
        // item, so the page is checked against the server's own answer.
        JSONObject q = serverQuake(first.getId());
        assertShows(detail, q);
        assertEquals("111km away", text(detail, R.id.eq_distance));
    }

    @Test
    public void quakeOpensByIdAndTypeFromTheServer() throws Exception {
        Activity detail = openById("USGS", "100004");
        assertShows(detail, serverQuake(100004));
        // no location yet: a hint instead of the distance
        assertEquals(detail.getString(R.string.request_gps), text(detail, R.id.eq_distance));
        // A tap on the source label shows the source's name and country in a toast, which
        // latestToast reads from the custom toast view.
        click(detail.findViewById(R.id.eq_from));
        assertEquals("USGS (United States)", latestToast());

        // The bottom detail bar opens the in-app browser; its URL is built on the same server
        // base, with the id as a query parameter, and travels in the BUNDLE_KEY_ARGS bundle.
        click(detail.findViewById(R.id.ll_bottom_detail));
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(server.url() + "eq/page.action?id=100004",
                browser.getBundleExtra("BUNDLE_KEY_ARGS").getString("browser_url"));
    }

    @Test
    public void favouriteIsKeptAcrossARestartAndDeletedFromTheFavouritesPage() throws Exception {
        Activity detail = openById("CENC", "100003");
        click(detail.findViewById(R.id.ll_bottom_fav));
        // Adding a favourite flips the bar label to fav_remove at once; finishing the page lets
        // the next launch start fresh, so the favourites page must read the store.
        assertEquals(detail.getString(R.string.fav_remove), text(detail, R.id.tv_fav));
        detail.finish();

        // a new start: the favourites page reads the store
        MainActivity main = launch(MainActivity.class, new Intent());
        PageNavigator.openFavorite(main);
        SimpleBackActivity favourites = follow(main, SimpleBackActivity.class);
        assertTrue(page(favourites) instanceof FavoriteEqFragment);
        ListView list = listOf(favourites);
        waitFor(() -> list.getAdapter().getCount() > 1);
        EarthQuake stored = (EarthQuake) list.getAdapter().getItem(0);
        // getId returns a Long, so the expected value is boxed the same way to make assertEquals
        // compare Longs.
        assertEquals(Long.valueOf(100003), stored.getId());

        // opened from there it shows the same values
        shadowOf(list).performItemClick(0);
        Activity again = follow(favourites, SimpleBackActivity.class);
        assertShows(again, serverQuake(100003));
        // The label shows fav_remove again because the page checks the store for this id and
        // source when it opens.
        assertEquals(again.getString(R.string.fav_remove), text(again, R.id.tv_fav));

        // long press, confirm
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // The long press shows a confirm dialog; find searches its decor view for a view with the
        // given text, and a null result means the text is not there.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(find(confirm.getWindow().getDecorView(), favourites.getString(R.string.fav_del_one_confirm)) != null);
        find(confirm.getWindow().getDecorView(), favourites.getString(R.string.ok)).performClick();
        // settle lets the deletion and the list reload run before the count is read.
        settle();
        // Only the status row is left, and the store is empty as well.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(EarthQuakeStore.getAllQuakes(favourites).isEmpty());
    }

    @Test
    public void relatedQuakesDialogListsTheEventsReportsAndOpensOne() throws Exception {
        Activity detail = openById("CENC", "100003");
        TextView more = detail.findViewById(R.id.eq_more_num);
        // The label holds the number of other reports (the size of the server's eqs array, as
        // assertShows checks), while the dialog lists three rows, one more than that number.
        assertEquals("2", more.getText().toString());
        more.performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.LstMore);
        assertEquals(3, list.getAdapter().getCount());
        StringBuilder sources = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // A null convertView makes the adapter build a fresh row, so its text can be read
            // without laying out the list.
            View cell = list.getAdapter().getView(i, null, list);
            sources.append(((TextView) cell.findViewById(R.id.eq_from)).getText()).append(' ');
        }
        // Rows keep the server's order, with CENC, the source of the open quake, first.
        assertEquals("CENC USGS EMSC ", sources.toString());
        assertEquals(detail.getString(R.string.more_tip, "3"),
                ((TextView) dialog.findViewById(R.id.more_text3)).getText().toString());

        // The third row, from EMSC, opens quake 100005; its page loads on its own, so the test
        // waits for the region label before comparing.
        list.getAdapter().getView(2, null, list).performClick();
        Activity related = follow(detail, SimpleBackActivity.class);
        waitFor(() -> text(related, R.id.eq_region).length() > 0);
        assertShows(related, serverQuake(100005));
    }

    /** A related row recycled from one hidden for want of a location shows the distance once there is one. */
    @Test
    public void recycledRelatedRowShowsTheDistanceOnceALocationIsKnown() throws Exception {
        Activity detail = openById("CENC", "100003");
        detail.findViewById(R.id.eq_more_num).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.LstMore);
        View row = list.getAdapter().getView(0, null, list);
        // No location prefs are set yet, so the first row hides its distance label.
        assertEquals(View.GONE, row.findViewById(R.id.eq_distance).getVisibility());
        BaseApplication.putAppPrefString("location_lat", "26.0");
        BaseApplication.putAppPrefString("location_lon", "100.0");
        // The hidden row is passed back as convertView for another position after a location
        // exists, so the adapter must set the label back to VISIBLE on each bind and not only hide
        // it.
        row = list.getAdapter().getView(1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.eq_distance).getVisibility());
    }

    @Test
    public void historyButtonOpensTheHistoryPageOfThisQuake() throws Exception {
        Activity detail = openById("CENC", "100003");
        click(detail.findViewById(R.id.ll_bottom_history));
        SimpleBackActivity history = follow(detail, SimpleBackActivity.class);
        assertTrue(page(history) instanceof EqNearViewPageFragment);
        TextView title = history.getSupportActionBar().getCustomView().findViewById(R.id.ab_tit);
        // The history page's action bar title is the English region of quake 100003.
        assertEquals("Dali, Yunnan, China", title.getText().toString());
    }

    // --- rules the jobs rest on ---

    /** A source the app does not list (here from a push's type) still opens from the related list. */
    @Test
    public void relatedQuakeOfAnUnknownSourceStillOpens() throws Exception {
        Activity detail = openById("GFZ", "100001");
        // An unlisted source is shown by its raw type string.
        assertEquals("GFZ", text(detail, R.id.eq_from));
        // its label has no source name to show, and the tap leaves the page as it is
        click(detail.findViewById(R.id.eq_from));

        detail.findViewById(R.id.eq_more_num).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.LstMore);
        list.getAdapter().getView(0, null, list).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertNotNull(next);
        // The related row's intent carries both type and id as strings under BUNDLE_KEY_ARGS, even
        // for a source outside the app's list.
        assertEquals("GFZ", next.getBundleExtra("BUNDLE_KEY_ARGS").getString("type"));
        assertEquals("100001", next.getBundleExtra("BUNDLE_KEY_ARGS").getString("id"));
    }

    /** A quake the server does not know (an old push or link) shows the error page. */
    @Test
    public void unknownQuakeShowsTheErrorPage() {
        MainActivity main = launch(MainActivity.class, new Intent());
        PageNavigator.openEqDetail(main, "CENC", "999999", 0);
        Activity detail = follow(main, SimpleBackActivity.class);
        EmptyLayout error = detail.findViewById(R.id.error_layout);
        // The page first shows the loading state; waiting until it leaves that state keeps the
        // assertion from running before the answer arrives.
        waitFor(() -> error.getErrorState() != EmptyLayout.TYPE_LOADING);
        assertEquals(EmptyLayout.TYPE_NETWORK_ERROR, error.getErrorState());
        assertEquals("No such earthquake", latestToast());
    }

    /** A favourite is one quake of one source: the same id from another source is not it. */
    @Test
    public void favouriteIsFoundByIdAndSource() throws Exception {
        Activity cenc = openById("CENC", "100001");
        click(cenc.findViewById(R.id.ll_bottom_fav));
        Activity other = openById("GFZ", "100001");
        // The GFZ page with the same id still offers fav, because the store matches on id and
        // source together.
        assertEquals(other.getString(R.string.fav), text(other, R.id.tv_fav));
        assertNotNull(EarthQuakeStore.findQuakeByIdAndType(cenc, new EarthQuake(100001, "CENC")));
        // A different id from the same source finds nothing, so a match needs both id and type to
        // agree.
        assertNull(EarthQuakeStore.findQuakeByIdAndType(cenc, new EarthQuake(100002, "CENC")));
    }

    /** A favourite keeps its values on a device whose numbers have a decimal comma. */
    @Test
    public void favouriteKeepsItsValuesUnderADecimalComma() {
        Locale before = Locale.getDefault();
        // Germany's format uses a comma as the decimal separator, so depth text is written with a
        // comma while the stored magnitude must still read back as the number 6.5.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity detail = openById("CENC", "100003");
            click(detail.findViewById(R.id.ll_bottom_fav));
            EarthQuake stored = EarthQuakeStore.getAllQuakes(detail).get(0);
            assertEquals("10,5km", stored.getDepthX("km"));
            assertEquals(Double.valueOf(6.5), stored.getMg());
        } finally {
            // The default locale is JVM-wide, so it is put back in finally or later tests would
            // format numbers with a comma too.
            Locale.setDefault(before);
        }
    }

    // --- helpers ---

    private Activity openById(String type, String id) {
        MainActivity main = launch(MainActivity.class, new Intent());
        PageNavigator.openEqDetail(main, type, id, 0);
        Activity detail = follow(main, SimpleBackActivity.class);
        // The region label fills only once the detail answer is bound, so an empty label means the
        // page is still loading.
        waitFor(() -> text(detail, R.id.eq_region).length() > 0);
        return detail;
    }

    private JSONObject serverQuake(long id) throws Exception {
        // A plain GET of the detail action; try-with-resources closes the stream even when parsing
        // fails.
        try (InputStream in = new URL(server.url() + "eq/detail.action?id=" + id).openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void assertShows(Activity detail, JSONObject q) {
        assertEquals(q.getString("mg"), text(detail, R.id.eq_mg));
        assertEquals(q.getString("regionEn"), text(detail, R.id.eq_region));
        assertEquals(q.getString("type"), text(detail, R.id.eq_from));
        // Depth is shown as the server's string with a "Depth " prefix and a "km" suffix, e.g.
        // "10.5" becomes "Depth 10.5km".
        assertEquals("Depth " + q.getString("depth") + "km", text(detail, R.id.eq_depth));
        assertEquals("Lat: " + coordinate(q.getDouble("lat"), "°N", "°S"), text(detail, R.id.eq_lat));
        assertEquals("Lon: " + coordinate(q.getDouble("lon"), "°E", "°W"), text(detail, R.id.eq_lon));
        // The label may carry a prefix before the time, so only its ending is compared with the
        // formatted epoch millis.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(q.getLongValue("dateTime")));
        assertTrue(text(detail, R.id.eq_utime).endsWith(time));
        assertEquals(String.valueOf(q.getJSONArray("eqs").size()), text(detail, R.id.eq_more_num));
    }

    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown; otherwise the text comes from the app's own
        // toast layout.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static String coordinate(double value, String positive, String negative) {
        // A negative value drops its sign and takes the negative hemisphere, e.g. -33.5 becomes
        // "33.5°S" and 12.0 becomes "12.0°N".
        return value < 0 ? -value + negative : value + positive;
    }

    /** Clicks and lets the main looper run (ButterKnife ignores clicks until its re-enable has run). */
    private static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment page(Activity activity) {
        // Every page opened through SimpleBackActivity sits in its container view, so this returns
        // the page's fragment.
        return ((SimpleBackActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static ListView listOf(Activity activity) {
        // MainActivity holds the list fragment in its own container, while other pages hold it in
        // the SimpleBackActivity container; the instanceof check fails clearly if the page is not
        // a list.
        Fragment f = activity instanceof SimpleBackActivity ? page(activity)
                : ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(f instanceof BaseListFragment);
        return f.getView().findViewById(R.id.listview);
    }
}
