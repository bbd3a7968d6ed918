/*
 * Robolectric tests that drive the app's nearby page, a quake's history page and the location
 * picker, checking list rows, map markers, titles and shared text against the catalogue the test
 * server serves. Helpers grant location permission and feed a GPS fix through the shadowed
 * LocationManager, start MainActivity, and then follow each SimpleBackActivity that a click
 * starts. Read-only helpers turn the list adapter's rows and the map's markers into short strings,
 * so each assertion compares plain text. Tests that need a position call grantLocation and
 * deviceAt before opening a page, because the page asks for the location while it loads.
 */
package com.norvivel.eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvivel.core.BaseAppContext;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.eq.bean.SimpleBackPage;
import com.norvivel.eq.ui.MainActivity;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.ui.SimpleBackActivity;
import com.norvivel.eq.ui.fragment.EqListFragment;
import com.norvivel.eq.ui.fragment.EqMapFragment;
import com.norvivel.eqpro.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Nearby page (drawer "near"), history near a quake (detail page), device location and the
 * location picker, against the replacement server's catalogue.
 */
public class NearbyTest extends AppTestCase {

    /** Yamagata, Japan: the M7.4 off Honshu (id 100011) lies 175 km away, the M5.7 Noto quake 272 km. */
    private static final double LAT = 38.24, LON = 140.36;

    /**
     * Set by startApp. openHistory reuses it, so a second history page in the same test opens from
     * the same main activity, and tests click its drawer and filter views directly.
     */
    private MainActivity main;

    /**
     * Grants both location permissions and enables the GPS provider on the shadow LocationManager.
     * The page cannot use a fix from deviceAt without this step.
     */
    private void grantLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Builds a GPS fix at the given point, stamped with the current time, and hands it to the
     * shadow LocationManager so the app's location requests see it.
     */
    private static void deviceAt(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(fix);
    }

    private MainActivity startApp() {
        // Clears the first-start flag before launching. settle then lets the startup work finish
        // before any test clicks a view.
        BaseAppContext.setFirstStart(false);
        main = launch(MainActivity.class, null);
        settle();
        return main;
    }

    /** The drawer's "near" item. */
    private SimpleBackActivity openNearby() {
        // Clicks the drawer's near item on a fresh main activity and returns the activity that
        // click started.
        startApp().findViewById(R.id.menu_item_near).performClick();
        return follow(main, SimpleBackActivity.class);
    }

    /** A quake's detail page (as a push opens it), then its "history" button. */
    private SimpleBackActivity openHistory(String type, String id) {
        // Starts the app only when no main activity exists yet.
        if (main == null)
            startApp();
        PageNavigator.openEqDetail(main, type, id, 0);
        final SimpleBackActivity detail = follow(main, SimpleBackActivity.class);
        final TextView mg = (TextView) detail.findViewById(R.id.eq_mg);
        // Waits until the detail page has filled its magnitude text, which shows the quake has
        // loaded, and only then presses the history button.
        waitFor(() -> mg.getText().length() > 0);
        detail.findViewById(R.id.ll_bottom_history).performClick();
        return follow(detail, SimpleBackActivity.class);
    }

    /**
     * The page fragment lives in the activity's container, and tab() searches that fragment's
     * child fragments.
     */
    private static Fragment page(SimpleBackActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Returns the first child fragment that is an instance of cls. If none is, it throws
     * AssertionError naming the class, so a missing tab fails the test clearly.
     */
    private static <T extends Fragment> T tab(SimpleBackActivity activity, Class<T> cls) {
        for (Fragment f : page(activity).getChildFragmentManager().getFragments())
            if (cls.isInstance(f))
                return cls.cast(f);
        throw new AssertionError("no tab " + cls.getSimpleName());
    }

    /** Each list row as "mg|source|distance", as the list's adapter draws it. */
    private static List<String> rows(SimpleBackActivity activity) {
        ListView list = tab(activity, EqListFragment.class).getView().findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // The loop stops at getCount or at the first null item, whichever comes first, so adapter
        // positions without an item end the list. Each row is drawn fresh with a null convertView
        // and read as, for example, "7.4|JMA|175km away".
        for (int i = 0; i < adapter.getCount() && adapter.getItem(i) != null; i++) {
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.eq_mg) + "|" + text(row, R.id.eq_from) + "|" + text(row, R.id.eq_distance));
        }
        return rows;
    }

    private static List<String> magnitudes(SimpleBackActivity activity) {
        List<String> mgs = new ArrayList<>();
        for (String row : rows(activity))
            mgs.add(row.substring(0, row.indexOf('|')));
        return mgs;
    }

    private static String rowSources(SimpleBackActivity activity) {
        StringBuilder sb = new StringBuilder();
        // Takes the second field of each row and joins the fields with spaces, so two USGS rows
        // give "USGS USGS".
        for (String row : rows(activity))
            sb.append(row.split("\\|")[1]).append(' ');
        return sb.toString().trim();
    }

    /** The titles of the markers on the map tab ("M7.4 region"); the history pin has none. */
    @SuppressWarnings("unchecked")
    private static List<String> markers(SimpleBackActivity activity) {
        // The map's markers are read straight from the GoogleMap object, because no public call
        // lists them.
        MapFragment mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map);
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        // Idling the main looper runs the getMapAsync callback, which sets map[0] before the
        // reflection reads it.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // Reads the private markers map by reflection. Any reflective failure is rethrown as
            // AssertionError, so it fails the test rather than returning a partial list.
            Field field = GoogleMap.class.getDeclaredField("markers");
            field.setAccessible(true);
            List<String> titles = new ArrayList<>();
            // Keeps each title up to its first space, so "M7.4 region" becomes "M7.4". A marker
            // without a title is reported as "pin".
            for (MarkerOptions options : ((Map<?, MarkerOptions>) field.get(map[0])).values())
                titles.add(options.getTitle() == null ? "pin" : options.getTitle().split(" ")[0]);
            return titles;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the title from the action bar's custom view, which is where these pages show it.
     */
    private static String title(SimpleBackActivity activity) {
        return text(activity.getSupportActionBar().getCustomView(), R.id.ab_tit);
    }

    /**
     * Collects the text of every TextView under view, depth first, one per line. It is used for
     * the toast and empty-state views, whose inner ids the tests do not rely on.
     */
    private static String allTexts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView)
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(allTexts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /**
     * Sets the bar's progress directly. The tests then read the tip text to see which step that
     * progress maps to: progress 1 on sb_mg shows M4+, and progress 4 on sb_distance shows 500km.
     */
    private static void slide(SimpleBackActivity activity, int seekBarId, int progress) {
        ((SeekBar) activity.findViewById(seekBarId)).setProgress(progress);
    }

    @Test
    public void nearbyListsAndMapsQuakesWithinTheSliders() {
        // The fix must exist before the page opens, because the first load uses it.
        grantLocation();
        deviceAt(LAT, LON);
        SimpleBackActivity nearby = openNearby();
        // defaults M6+ within 300 km: only the M7.4, 175 km away
        waitFor(() -> rows(nearby).size() == 1 && markers(nearby).size() == 1);
        assertEquals("Near me", title(nearby));
        assertEquals(Arrays.asList("M7.4"), markers(nearby));
        assertEquals("7.4|JMA|175km away", rows(nearby).get(0));
        // the list's tips reach the page's summary
        assertTrue(text(nearby, R.id.filter_text), text(nearby, R.id.filter_text).startsWith("1 quakes in total"));

        // Tapping the tips bar opens the filter panel that holds both sliders.
        nearby.findViewById(R.id.rl_tips).performClick();
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.ll_filters).getVisibility());
        // Lowering the magnitude to M4+ adds the M5.7 at 272 km, which is still inside the default
        // 300 km.
        slide(nearby, R.id.sb_mg, 1);
        assertEquals("M4+", text(nearby, R.id.sb_mg_tips));
        waitFor(() -> magnitudes(nearby).equals(Arrays.asList("7.4", "5.7")));
        waitFor(() -> markers(nearby).size() == 2);
        // Widening the range to 500 km brings the list and the map to five quakes each.
        slide(nearby, R.id.sb_distance, 4);
        assertEquals("500km", text(nearby, R.id.sb_distance_tips));
        waitFor(() -> rows(nearby).size() == 5 && markers(nearby).size() == 5);
        assertTrue(magnitudes(nearby).containsAll(Arrays.asList("7.4", "5.7", "5.0", "4.2", "4.1")));
        // The map tab's own tip counts the same five quakes as the list.
        assertTrue(text(tab(nearby, EqMapFragment.class).getView(), R.id.tip_filter).endsWith("5 quakes"));
    }

    @Test
    public void nearbyWithoutLocationSaysSoAndSavesTheNextFix() {
        grantLocation();
        SimpleBackActivity nearby = openNearby();
        // With permission granted but no fix, the page toasts that the location could not be found
        // and the list shows its empty notice.
        settle();
        assertEquals("Your location could not be found",
                allTexts(ShadowToast.getLatestToast().getView()).trim());
        View empty = tab(nearby, EqListFragment.class).getView().findViewById(R.id.error_layout);
        waitFor(() -> allTexts(empty).contains("Your location is unknown, so nearby quakes cannot be shown"));
        assertEquals(0, rows(nearby).size());

        // a slider move there ends its load too: the home list still takes a filter change
        slide(nearby, R.id.sb_mg, 2);
        settle();
        // Picking region index 2 in the home filter dialog starts a new home load. The home error
        // layout turning GONE shows that load finished.
        main.findViewById(R.id.m_filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.sp_filter_region)).setSelection(2);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View homeState = main.findViewById(R.id.error_layout);
        waitFor(() -> homeState.getVisibility() == View.GONE);

        // the list asked the device for its position; the first fix is saved for the app
        deviceAt(LAT, LON);
        settle();
        // The fix is stored as text in the app preferences under location_lat and location_lon.
        assertEquals("38.24", BaseApplication.getAppPrefString("location_lat", ""));
        assertEquals("140.36", BaseApplication.getAppPrefString("location_lon", ""));

        // tapping the notice offers the location picker
        empty.performClick();
        settle();
        ShadowActivity.IntentForResult picker = shadowOf(nearby).getNextStartedActivityForResult();
        // The picker is requested with code 6, the same code pickerReturnsTheChosenPlaceToThePage
        // expects from the menu.
        assertEquals(6, picker.requestCode);
        assertEquals(SimpleBackPage.EQ_LOCATION.getValue(),
                picker.intent.getIntExtra(SimpleBackActivity.BUNDLE_KEY_PAGE, 0));
    }

    @Test
    public void historyShowsPastQuakesNearTheChosenQuake() {
        // the M7.9 in Ecuador; the M6.7 there 56 days before lies 90 km away
        SimpleBackActivity history = openHistory("USGS", "100042");
        // Waits for both rows before comparing, because the list fills asynchronously.
        waitFor(() -> rows(history).size() == 2);
        assertEquals(Arrays.asList("7.9", "6.7"), magnitudes(history));
        // each quake keeps the source the server gave it
        assertEquals("USGS USGS", rowSources(history));
        assertTrue(title(history), title(history).contains("Ecuador"));
        // Three markers are expected: the two quakes and the untitled pin.
        waitFor(() -> markers(history).size() == 3);
        assertTrue(markers(history).containsAll(Arrays.asList("M7.9", "M6.7", "pin")));
        waitFor(() -> text(history, R.id.filter_text).startsWith("2 quakes in total"));
    }

    @Test
    public void pickerReturnsTheChosenPlaceToThePage() {
        grantLocation();
        deviceAt(LAT, LON);
        SimpleBackActivity history = openHistory("USGS", "100042");
        waitFor(() -> rows(history).size() == 2);

        // The position menu item asks for a place with the same request code as the empty notice.
        shadowOf(history).clickMenuItem(R.id.m_position);
        ShadowActivity.IntentForResult request = shadowOf(history).getNextStartedActivityForResult();
        assertEquals(6, request.requestCode);
        // Robolectric records the started activity without running it, so the test launches the
        // picker itself from the recorded intent.
        SimpleBackActivity picker = launch(SimpleBackActivity.class, request.intent);
        final ListView places = (ListView) picker.findViewById(R.id.lv_los);
        // the device's place and the quake's place the page passed
        waitFor(() -> places.getAdapter().getItem(1) != null);
        // Row 0 is the device's place and row 1 is the quake's place, which the page passed in the
        // intent.
        View mine = places.getAdapter().getView(0, null, places);
        assertEquals("My location", text(mine, R.id.loc_add1));
        // The quake's place is shown as degrees with hemisphere letters, for example 2.03°S
        // 78.91°W.
        assertEquals("2.03°S 78.91°W", text(places.getAdapter().getView(1, null, places), R.id.loc_add1));

        // Choosing "My location" finishes the picker with RESULT_OK and the device's lat and lon
        // as double extras.
        places.performItemClick(mine, 0, 0);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(LAT, result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(LON, result.getDoubleExtra("lon", 0), 1e-9);

        // Hands the result back as the system would. The page then retitles itself and reloads
        // around the new point.
        shadowOf(history).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("My location", title(history));
        // now around the device: only the M7.4 within 300 km at M6+
        waitFor(() -> magnitudes(history).equals(Arrays.asList("7.4")));
        waitFor(() -> markers(history).contains("M7.4") && !markers(history).contains("M7.9"));
    }

    @Test
    public void shareSendsThePlaceRangeAndSummary() {
        grantLocation();
        deviceAt(LAT, LON);
        SimpleBackActivity nearby = openNearby();
        waitFor(() -> text(nearby, R.id.filter_text).startsWith("1 quakes in total"));
        // The share menu opens a dialog, and its "more" option starts a chooser.
        shadowOf(nearby).clickMenuItem(R.id.m_share);
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_share_more_option).performClick();
        Intent chooser = shadowOf(nearby).getNextStartedActivity();
        // The chooser wraps the SEND intent in EXTRA_INTENT, and its text joins the place, the
        // range and the summary line.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected text reflects the defaults: 300 km around My location, with one quake in
        // the M7–8 band.
        assertEquals("Quakes near My location (within 300): 1 quakes in total\nM7–8: 1",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // rules the jobs rest on

    @Test
    public void eachPlaceGetsItsOwnListNotTheLastCachedOne() {
        grantLocation();
        deviceAt(LAT, LON);
        SimpleBackActivity history = openHistory("USGS", "100042");
        waitFor(() -> rows(history).size() == 2);
        // Finishing the first history page means the next page must load its own list.
        history.finish();
        // another quake's history, then the nearby page: same ranges, other places
        SimpleBackActivity vanuatu = openHistory("USGS", "100053");
        waitFor(() -> !rows(vanuatu).isEmpty());
        // The second history page must show its own quakes, 6.0 and then 6.5, rather than the
        // Ecuador list loaded just before it.
        assertEquals(Arrays.asList("6.0", "6.5"), magnitudes(vanuatu));
        main.findViewById(R.id.menu_item_near).performClick();
        SimpleBackActivity nearby = follow(main, SimpleBackActivity.class);
        waitFor(() -> !rows(nearby).isEmpty());
        // The nearby page, with the same default ranges, must also load for its own place.
        assertEquals(Arrays.asList("7.4"), magnitudes(nearby));
    }

    @Test
    public void inMilesTheRowsAndTheDistanceSliderAgree() {
        // The unit preference is set before launch, so the first load already draws miles.
        BaseApplication.putAppPrefString("p_units", "mi");
        grantLocation();
        deviceAt(LAT, LON);
        SimpleBackActivity nearby = openNearby();
        waitFor(() -> rows(nearby).size() == 1);
        // The 175 km distance is shown as 109 mi.
        assertEquals("7.4|JMA|109mi away", rows(nearby).get(0));
        // M5+ within 300 mi also takes the M5.0 off Hokkaido, 296 mi (477 km) away
        slide(nearby, R.id.sb_mg, 2);
        // At M5+ the list holds three rows, one of them the M5.0 off Hokkaido.
        waitFor(() -> rows(nearby).size() == 3);
        assertTrue(rows(nearby).toString(), rows(nearby).contains("5.0|JMA|296mi away"));
    }
}
