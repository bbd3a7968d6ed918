/*
 * Checks the map features against the data EqServer actually serves: expected quakes are read
 * straight from the server over HTTP with fastjson and compared with what the GoogleMap holds. The
 * helpers read the map's markers, circles and location flag from its fields through
 * ReflectionHelpers, after getMapAsync has handed the map over. Most tests start from openMapPage,
 * which opens the map page from the drawer and waits until markers exist. The detail tests instead
 * open a quake page through PageNavigator. Taps on the map are sent as raw touch events at points
 * computed with the map's projection.
 */
package com.norvivel.eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.eq.bean.eq.EarthQuake;
import com.norvivel.eq.ui.MainActivity;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.ui.SimpleBackActivity;
import com.norvivel.eq.ui.widget.ShareBottomDialog;
import com.norvivel.eq.utils.AppUtils;
import com.norvivel.eqpro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Issue 6: the quake map page, the detail page's map, the layer button and screenshot sharing. */
public class MapsTest extends AppTestCase {

    /** The list query the map page makes with the default filter (newest 45 of the world). */
    private static final String MAP_QUERY = "eq/list.action?type=ALL&region=World&sortBy=dateTime"
            + "&sortOrder=DESC&pageSize=45&pageNo=1";

    /**
     * This stays set after openMapPage so a test can open further pages from the same main screen,
     * as the layer test does.
     */
    private MainActivity main;

    /** Opens the map page from the main screen's drawer and waits for the server's quakes. */
    private SimpleBackActivity openMapPage() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_item_map).performClick();
        SimpleBackActivity page = follow(main, SimpleBackActivity.class);
        // Markers appear only after the server's answer has been handled on the main looper, so
        // this polls instead of idling once.
        waitFor(() -> !markers(page).isEmpty());
        return page;
    }

    private static GoogleMap map(SimpleBackActivity page) {
        // MapFragment is a framework fragment, hence getFragmentManager rather than the support
        // manager.
        MapFragment mapFragment = (MapFragment) page.getFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the lambda store the map. The idle lets a callback posted to
        // the looper run first; without it, map[0] could still be null when read.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        shadowOf(page.getMainLooper()).idle();
        return map[0];
    }

    private static Map<Marker, MarkerOptions> markers(SimpleBackActivity page) {
        // This reads the map's "markers" field, which maps each Marker to the options it was added
        // with. The tests compare its keys in iteration order with the server's list order.
        return ReflectionHelpers.getField(map(page), "markers");
    }

    private static int circles(SimpleBackActivity page) {
        // This is the size of the map's "circles" field. The test asserts one felt-range circle
        // per marker while that setting is on.
        return ((List<?>) ReflectionHelpers.getField(map(page), "circles")).size();
    }

    private static List<Long> markerIds(SimpleBackActivity page) {
        List<Long> ids = new ArrayList<>();
        for (Marker marker : markers(page).keySet()) {
            // Each marker's tag is the EarthQuake it stands for; a marker with no tag would throw
            // here.
            ids.add(((EarthQuake) marker.getTag()).getId());
        }
        return ids;
    }

    /** The page the server answers to the query. */
    private JSONObject serverPage(String query) throws Exception {
        // Expectations come from the server the app itself uses, so they follow whatever data it
        // serves instead of fixed ids.
        try (InputStream in = new URL(server.url() + query).openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private JSONArray serverQuakes(String query) throws Exception {
        // A page keeps its quakes in the "result" array; totalCount sits beside it in the same
        // object.
        return serverPage(query).getJSONArray("result");
    }

    private List<Long> serverIds(String query) throws Exception {
        JSONArray result = serverQuakes(query);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            ids.add(result.getJSONObject(i).getLong("id"));
        }
        return ids;
    }

    private static void tap(View view, Point point) {
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point and time make a tap rather than a drag. The idle then runs
        // whatever the map posted in response.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y, 0));
        shadowOf(view.getContext().getMainLooper()).idle();
    }

    private static boolean waitDialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Any other showing dialog counts as the loading indicator. The share sheet is excluded so
        // that a finished share does not look like one still waiting.
        return dialog != null && !(dialog instanceof ShareBottomDialog) && dialog.isShowing();
    }

    @Test
    public void mapPageShowsOneMarkerAndFeltCirclePerServerQuake() throws Exception {
        SimpleBackActivity page = openMapPage();
        // Equal lists mean the same quakes in the same order, with one marker each.
        assertEquals(serverIds(MAP_QUERY), markerIds(page));
        assertEquals(markers(page).size(), circles(page));
        String total = serverPage(MAP_QUERY).getString("totalCount") + " quakes";
        // The tip line must end with the server's count; for example, a totalCount of 120 requires
        // the ending "120 quakes".
        assertTrue(text(page, R.id.tip_filter), text(page, R.id.tip_filter).endsWith(total));

        // Felt ranges off in the settings: a refresh from the menu draws the markers alone.
        BaseApplication.putAppPrefBoolean("KEY_FELT_RANGE", false);
        // The refresh rereads the setting, so the new preference applies without reopening the
        // page.
        shadowOf(page).clickMenuItem(R.id.m_refresh);
        // The wait is on circles alone. The following line checks that the markers were still all
        // redrawn.
        waitFor(() -> circles(page) == 0);
        assertEquals(serverIds(MAP_QUERY), markerIds(page));
    }

    @Test
    public void filterChangesTheMarkers() throws Exception {
        SimpleBackActivity page = openMapPage();
        shadowOf(page).clickMenuItem(R.id.m_filter);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.sp_filter_mg)).setSelection(4); // M 5+
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The M 5+ choice adds minDisMag=5 to the same query, so the server's own filtering gives
        // the expected ids.
        List<Long> expected = serverIds(MAP_QUERY + "&minDisMag=5");
        // expected is fetched once beforehand, so the wait compares against a fixed list.
        waitFor(() -> markerIds(page).equals(expected));
        for (Marker marker : markers(page).keySet()) {
            assertTrue(((EarthQuake) marker.getTag()).getMg() >= 5);
        }
        assertTrue(text(page, R.id.tip_filter), text(page, R.id.tip_filter).contains("M 5+"));
    }

    @Test
    public void tappingAMarkersInfoWindowOpensThatQuake() {
        SimpleBackActivity page = openMapPage();
        GoogleMap map = map(page);
        View mapView = page.getFragmentManager().findFragmentById(R.id.map).getView();
        // The topmost marker that lies on the screen; its image stands just above its point.
        List<Marker> list = new ArrayList<>(markers(page).keySet());
        Marker marker = null;
        Point point = null;
        // The loop walks from the last marker back and takes the first whose projected point is
        // more than 20 px inside the left, right and top edges; the point only has to lie above
        // the bottom edge.
        for (int i = list.size() - 1; i >= 0 && marker == null; i--) {
            Point p = map.getProjection().toScreenLocation(markers(page).get(list.get(i)).getPosition());
            if (p.x > 20 && p.x < mapView.getWidth() - 20 && p.y > 20 && p.y < mapView.getHeight()) {
                marker = list.get(i);
                point = new Point(p.x, p.y - 5);
            }
        }
        assertNotNull("no marker on the screen", marker);
        EarthQuake quake = (EarthQuake) marker.getTag();
        // This drains every intent already started, so the check after the first tap sees only
        // what that tap started.
        while (shadowOf(page).getNextStartedActivity() != null) {
            // the location permission request the page made
        }

        tap(mapView, point); // opens the info window
        // The first tap only opens the info window and starts nothing. The second, on the same
        // point, lands on the window and starts the detail page.
        assertNull(shadowOf(page).getNextStartedActivity());
        tap(mapView, point); // clicks it
        SimpleBackActivity detail = follow(page, SimpleBackActivity.class);
        // The detail page's region and magnitude must be those of the quake behind the tapped
        // marker.
        assertEquals(quake.getRegion(detail), text(detail, R.id.eq_region));
        assertEquals(quake.getMg() + "", text(detail, R.id.eq_mg));
    }

    @Test
    public void layerButtonSwitchesTheMapAndIsRemembered() {
        SimpleBackActivity page = openMapPage();
        // These are GoogleMap type constants (1 normal, 2 satellite, 4 hybrid), and the choice is
        // stored by name under p_gmap_typ.
        assertEquals(1, map(page).getMapType());
        page.findViewById(R.id.ib_chg_layer).performClick();
        assertEquals(2, map(page).getMapType());
        assertEquals("Satellite", BaseApplication.getAppPrefString("p_gmap_typ", null));

        // Opened again, the map keeps the satellite layer; the button switches back to normal.
        main.findViewById(R.id.menu_item_map).performClick();
        SimpleBackActivity again = follow(main, SimpleBackActivity.class);
        // A page opened afresh starts from the stored preference instead of the default type 1.
        // The exact type and the stored name after the next click are both pinned here.
        assertEquals(4, map(again).getMapType());
        again.findViewById(R.id.ib_chg_layer).performClick();
        assertEquals(1, map(again).getMapType());
        assertEquals("Traffic", BaseApplication.getAppPrefString("p_gmap_typ", null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the snapshot as a device does
    public void shareTakesAScreenshotAndOpensTheShareSheet() {
        SimpleBackActivity page = openMapPage();
        // The field is cleared first, so the non-null check below proves that this share produced
        // the picture.
        AppUtils.screenshot = null;
        shadowOf(page).clickMenuItem(R.id.m_share);
        // The snapshot and the sheet arrive through the looper, and settle gives them time.
        settle();

        View mapView = page.getFragmentManager().findFragmentById(R.id.map).getView();
        assertNotNull(AppUtils.screenshot);
        assertEquals(mapView.getWidth(), AppUtils.screenshot.getWidth());
        assertEquals(mapView.getHeight(), AppUtils.screenshot.getHeight());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareBottomDialog);
        assertTrue(sheet.isShowing());
        // title and bitmap are read from the sheet by reflection, and the sheet must hold the same
        // bitmap that AppUtils.screenshot holds.
        assertTrue(((String) ReflectionHelpers.getField(sheet, "title")).startsWith("Earthquakes on the map"));
        assertEquals(AppUtils.screenshot, ReflectionHelpers.getField(sheet, "bitmap"));
    }

    @Test
    public void detailPageShowsItsQuakeOnTheMap() throws Exception {
        // The newest quake of the default map query is used, so its id is one the server serves.
        JSONObject first = serverQuakes(MAP_QUERY).getJSONObject(0);
        long id = first.getLong("id");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PageNavigator.openEqDetail(main, first.getString("type"), "" + id, 0);
        SimpleBackActivity detail = follow(main, SimpleBackActivity.class);
        waitFor(() -> !markers(detail).isEmpty());

        Map<Marker, MarkerOptions> markers = markers(detail);
        assertEquals(1, markers.size());
        Marker marker = markers.keySet().iterator().next();
        EarthQuake quake = (EarthQuake) marker.getTag();
        assertEquals(id, (long) quake.getId());
        assertEquals(quake.getRegion(detail), text(detail, R.id.eq_region));
        // The camera is on the quake: its marker stands in the middle of the map.
        View mapView = detail.getFragmentManager().findFragmentById(R.id.map).getView();
        Point p = map(detail).getProjection().toScreenLocation(new LatLng(quake.getLat(), quake.getLon()));
        // The marker must sit exactly at the view's centre; for example, a 480x800 map must put
        // the quake at (240, 400), with integer division dropping odd halves.
        assertEquals(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2), p);
        // The detail map draws a single felt circle for its single quake.
        assertEquals(1, circles(detail));
    }

    @Test
    public void mapAsksForLocationAndShowsItOnceGranted() {
        SimpleBackActivity page = openMapPage();
        // Before any answer the page has requested ACCESS_FINE_LOCATION and left the location
        // layer off.
        assertFalse(ReflectionHelpers.<Boolean>getField(map(page), "myLocationEnabled"));
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted first, then the callback is called by hand with the request's
        // own code and a granted result.
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ReflectionHelpers.<Boolean>getField(map(page), "myLocationEnabled"));
    }

    @Test
    public void shareWithoutMapOrPictureHidesTheLoadingIndicator() throws Exception {
        EarthQuake quake = serverQuakes(MAP_QUERY).getObject(0, EarthQuake.class);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PageNavigator.openEarthquakeDetail(main, quake);
        // The activity is built through create, start and resume only, without the postCreate and
        // visible steps of setup() and with no idle in between, so the first share click runs
        // before its map arrives.
        ActivityController<SimpleBackActivity> controller = Robolectric.buildActivity(SimpleBackActivity.class,
                shadowOf(main).getNextStartedActivity()).create().start().resume();
        SimpleBackActivity detail = controller.get();

        // The page is up but its map has not come yet.
        detail.findViewById(R.id.ll_bottom_share).performClick();
        shadowOf(detail.getMainLooper()).idle();
        // No loading indicator may stay up and no share sheet may open when there is nothing to
        // share.
        assertFalse(waitDialogShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareBottomDialog);

        // The map has come but has no size yet, so its snapshot gives no picture.
        shadowOf(detail.getMainLooper()).idle();
        // The detail map lives in a fragment in R.id.container, so it is read through the support
        // manager.
        assertNotNull(ReflectionHelpers.getField(
                detail.getSupportFragmentManager().findFragmentById(R.id.container), "googleMap"));
        detail.findViewById(R.id.ll_bottom_share).performClick();
        shadowOf(detail.getMainLooper()).idle();
        assertFalse(waitDialogShowing());
        // The error appears as the app's own toast, with the message in R.id.toast_text.
        assertTrue(ShadowToast.showedCustomToast(detail.getString(R.string.screenshots_error), R.id.toast_text));
    }

    @Test
    public void gpsPromptAsksForPermissionOnlyWithoutIt() throws Exception {
        JSONObject first = serverQuakes(MAP_QUERY).getJSONObject(0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page is opened by type and id, so it loads the quake from the server; the wait holds
        // until the region text has arrived.
        PageNavigator.openEqDetail(main, first.getString("type"), first.getString("id"), 0);
        SimpleBackActivity detail = follow(main, SimpleBackActivity.class);
        waitFor(() -> text(detail, R.id.eq_region).length() > 0);
        // Without the permission, the distance field asks for it.
        assertEquals(detail.getString(R.string.request_gps), text(detail, R.id.eq_distance));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A second page opened after the grant shows a prompt to open GPS in the same field
        // instead.
        PageNavigator.openEqDetail(main, first.getString("type"), first.getString("id"), 0);
        SimpleBackActivity again = follow(main, SimpleBackActivity.class);
        waitFor(() -> text(again, R.id.eq_region).length() > 0);
        assertEquals(again.getString(R.string.open_gps), text(again, R.id.eq_distance));
    }

    @Test
    public void locationUpdatesSaveTheFixWhenPermitted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Enabling the GPS provider lets the registration below succeed and lets the simulated fix
        // be delivered.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The home list asks for location updates when it has no location yet.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Exactly one listener is registered on GPS: the request the home list made.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.5);
        fix.setLongitude(139.25);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the registered listener, and settle lets the app's
        // handling finish.
        shadowOf(locationManager).simulateLocation(fix);
        settle();
        // The fix is stored as strings in the app preferences; for example, latitude 35.5 reads
        // back as "35.5".
        assertEquals("35.5", BaseApplication.getAppPrefString("location_lat", ""));
        assertEquals("139.25", BaseApplication.getAppPrefString("location_lon", ""));
        // After the fix is saved, the listener is removed, so updates stop once a location is
        // known.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
