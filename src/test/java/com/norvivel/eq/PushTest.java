/*
 * Robolectric tests for the push flow. A message fed into MyFirebaseMessagingService becomes a
 * dialog while the app is in front, or a notification when its process is reported cached. Filter
 * pages create, edit, disable and delete push filters, and each test reads the stored result back
 * from the test server over HTTP. Other tests cover the drawer badge, the notifications page and
 * token registration. The @Before method hands the service a token and checks it is saved; the
 * token field then keys every server call, so each test relies on that setup having run.
 */
package com.norvivel.eq;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.eq.bean.SimpleBackPage;
import com.norvivel.eq.service.MyFirebaseMessagingService;
import com.norvivel.eq.ui.MainActivity;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.ui.SimpleBackActivity;
import com.norvivel.eq.ui.SimpleNoActionBarActivity;
import com.norvivel.eq.utils.NotificationHelper;
import com.norvivel.eqpro.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Push: incoming pushes in front and in the background, push filters on the push server, the
 * drawer badge and the notifications page.
 */
public class PushTest extends AppTestCase {

    /**
     * The token from setup. The server keeps each install's filters and settings under it.
     */
    private String token;

    @Before
    public void handTheAppItsToken() throws Exception {
        // the push host hands the app its token, as on the device
        token = FirebaseInstanceId.getInstance().getToken();
        // Calls onNewToken on a freshly created service, as the push host would. The preference
        // check shows the app stored the token.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(token);
        assertEquals(token, BaseApplication.getAppPrefString("ah_firebase_regId", null));
    }

    // ---- incoming pushes

    private static void push(String body) {
        // The data map describes a quake push; mid names the quake that the dialog's View button
        // later opens.
        Map<String, String> data = new HashMap<>();
        data.put("ctype", "eq");
        data.put("eqtype", "CENC");
        data.put("mid", "100003");
        data.put("vibrate", "false");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("push-host", data, new RemoteMessage.Notification(body, "none")));
        // settle lets the work the service posted, such as showing a dialog, run before the test
        // looks for it.
        settle();
    }

    /**
     * Builds a process record with pid 1. The tests set its importance to make the app's own
     * process look cached.
     */
    private static ActivityManager.RunningAppProcessInfo process(String name, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, 1, null);
        info.importance = importance;
        return info;
    }

    /**
     * Replaces the process list that the shadow ActivityManager reports. With no arguments the
     * list is empty.
     */
    private static void setProcesses(ActivityManager.RunningAppProcessInfo... processes) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(processes));
    }

    @Test
    public void pushWhileTheAppIsOpenShowsADialogThatOpensTheQuake() {
        // setup brings MainActivity to the resumed state, so the push arrives while the app is in
        // front.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        push("M6.5 Dali, Yunnan, China");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View box = dialog.getWindow().getDecorView();
        assertNotNull(find(box, "Earthquake alert"));
        assertNotNull(find(box, "M6.5 Dali, Yunnan, China"));
        find(box, "View").performClick();
        assertFalse(dialog.isShowing());
        // Pausing the main activity leaves the detail page in front for the second push.
        main.pause();
        SimpleBackActivity detail = follow(main.get(), SimpleBackActivity.class);
        waitFor(() -> text(detail, R.id.eq_region).length() > 0);
        assertEquals("Dali, Yunnan, China", text(detail, R.id.eq_region));
        // with the quake page in front, its own receiver shows the next push, once
        int shown = ShadowDialog.getShownDialogs().size();
        push("M6.3 Dali, Yunnan, China");
        // Exactly one more dialog appears, so the push is not shown twice.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "M6.3 Dali, Yunnan, China"));
    }

    @Test
    public void pushInTheBackgroundPostsANotificationThatOpensTheApp() {
        // Marking the app's process as cached sends the push to a notification instead of a
        // dialog.
        setProcesses(process(RuntimeEnvironment.getApplication().getPackageName(),
                ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED));
        // Rounds down to the whole second, so a notification time kept to the second still counts
        // as after the start. For example, 1234567 ms becomes 1234000.
        long before = System.currentTimeMillis() / 1000 * 1000;
        push("M6.5 Dali, Yunnan, China");
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Earthquakes", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("M6.5 Dali, Yunnan, China", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // the time of the push, to the second
        assertTrue(n.when >= before && n.when <= System.currentTimeMillis());
        // Launches MainActivity with the intent saved in the content PendingIntent; MainActivity
        // then starts the notification page.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        MainActivity main = launch(MainActivity.class, open);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleBackPage.NOTIFICATION.getValue(), next.getIntExtra(SimpleBackActivity.BUNDLE_KEY_PAGE, 0));
    }

    /**
     * Keeps the time stamp the service hands to the notification (parseDateTime would read a
     * five-digit year back all the same, so the stamp itself is checked).
     */
    @Implements(NotificationHelper.class)
    public static class ShadowStampKeeper {
        /**
         * Static, so the test can read the last stamp after the service instance is gone. Each
         * call under this shadow overwrites it.
         */
        static String stamp;

        /**
         * Replaces the helper's method, so the stamp is recorded and nothing is posted.
         */
        @Implementation
        protected void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String sound) {
            stamp = timeStamp;
        }
    }

    @Test
    @Config(shadows = ShadowStampKeeper.class)
    public void notificationTimeStampIsDateAndTimeWithAFourDigitYear() throws Exception {
        // An empty process list means the app is not reported in front, so the push takes the
        // notification path.
        setProcesses();
        push("M6.5 Dali, Yunnan, China");
        // The pattern requires a four-digit year, two-digit date fields and a 24-hour time with
        // seconds.
        assertTrue(ShadowStampKeeper.stamp, ShadowStampKeeper.stamp.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // The parsed stamp must lie within one minute of now.
        long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ShadowStampKeeper.stamp).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - at) < 60000);
    }

    // ---- push filters

    private String post(String path, String form) throws IOException {
        // setDoOutput turns the request into a POST of the form body. The whole response is read
        // as UTF-8, and a failing status surfaces as IOException from getInputStream.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(UTF_8));
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    /** The filters the push server holds for this install. */
    private JSONArray filters() {
        try {
            // The IOException is wrapped in AssertionError, so filters() can be called inside
            // waitFor lambdas.
            JSONArray rows = JSON.parseObject(post("eqpush/app/getNotif", "token=" + token)).getJSONArray("result");
            // the row without md5 is the list's "add a filter" row
            rows.removeIf(r -> ((JSONObject) r).getString("md5") == null);
            return rows;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private void serverHasFilter(String json) throws IOException {
        // The filter JSON is URL-encoded into the form next to the token.
        post("eqpush/app/saveNotif", "token=" + token + "&json=" + URLEncoder.encode(json, "UTF-8"));
    }

    /**
     * A worldwide M5+ filter with md5 f1. The edit test checks that this md5 survives the edit.
     */
    private static final String WORLD_M5 = "{\"md5\":\"f1\",\"region\":\"Worldwide\",\"mg\":5,\"dis\":250,\"open\":true,\"sound\":true,\"vibrate\":true}";

    private static SimpleBackActivity openFilterList() {
        // Each call sets up a new MainActivity and opens the push filter list from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PageNavigator.startSimpleBackPage(main, SimpleBackPage.EQ_NSETTING);
        return follow(main, SimpleBackActivity.class);
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listview);
    }

    /** The first row of the list when it shows a filter. */
    private static View row(ListView list) {
        // Looks only at the first visible child. It returns null when the list is empty or when
        // that row lacks a shown f_list, as the add row does.
        View row = list.getChildAt(0);
        return row != null && row.findViewById(R.id.f_list) != null && row.findViewById(R.id.f_list).isShown() ? row : null;
    }

    private static void openRowMenu(SimpleBackActivity filters) {
        // Waits for the row, because the list loads from the server asynchronously.
        waitFor(() -> row(list(filters)) != null);
        row(list(filters)).findViewById(R.id.f_more).performClick();
        settle();
    }

    /** Saves the open filter page and hands its result to the list, as the system would. */
    private static void saveAndReturn(SimpleBackActivity filters, Intent started, SimpleNoActionBarActivity edit) {
        // search_btn saves the filter; the page must finish with RESULT_OK.
        edit.findViewById(R.id.search_btn).performClick();
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The result is delivered with null data, so the list has to reload from the server to
        // show the change.
        shadowOf(filters).receiveResult(started, Activity.RESULT_OK, null);
    }

    @Test
    public void filterIsCreatedTestedAndSavedOnThePushServer() throws Exception {
        // The fix at 30.5, 103.0 exists before the edit page opens, so the near option can take
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.5);
        here.setLongitude(103.0);
        shadowOf(lm).simulateLocation(here);

        // The add row appears only after the list's server load, so the test waits for its text
        // and then for it to be shown.
        SimpleBackActivity filters = openFilterList();
        waitFor(() -> find(filters.getWindow().getDecorView(), "+ ADD A FILTER") != null);
        TextView add = (TextView) find(filters.getWindow().getDecorView(), "+ ADD A FILTER");
        waitFor(() -> add.isShown());
        add.performClick();
        // Clicking the add row starts the edit page, which the test launches from the recorded
        // intent.
        Intent started = shadowOf(filters).getNextStartedActivity();
        SimpleNoActionBarActivity edit = launch(SimpleNoActionBarActivity.class, started);
        edit.findViewById(R.id.f_loction_near).performClick();
        // The near option with a 500 km range. Magnitude index 3 is saved as mg 6.
        edit.findViewById(R.id.f_nearby_500).performClick();
        ((Spinner) edit.findViewById(R.id.filter_mg)).setSelection(3);
        // Quiet hours from 22:30 to 07:05, which span midnight.
        edit.findViewById(R.id.filter_cb_quite).performClick();
        setTime(edit, R.id.tv_sdate, 22, 30);
        setTime(edit, R.id.tv_edate, 7, 5);
        // The sound dialog lists names; choosing Ariel and pressing Ok shows "ariel" on the
        // button.
        edit.findViewById(R.id.filter_sound_choose).performClick();
        settle();
        View sounds = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickRow(sounds, "Ariel");
        find(sounds, "Ok").performClick();
        settle();
        assertEquals("ariel", text(edit, R.id.filter_sound_choose));
        // Toggles vibrate, which the server later holds as false.
        edit.findViewById(R.id.filter_cb_vibrate).performClick();
        settle();

        // The test button makes the server count one test push before the filter is saved.
        edit.findViewById(R.id.filter_test_btn).performClick();
        waitFor(() -> server.testPushCount() == 1);
        saveAndReturn(filters, started, edit);

        // Reads back the values the push server stored for this token.
        JSONArray held = filters();
        assertEquals(1, held.size());
        JSONObject f = held.getJSONObject(0);
        // The region name is stored exactly as "Near My Loction".
        assertEquals("Near My Loction", f.getString("region"));
        assertEquals(500, f.getIntValue("dis"));
        assertEquals(6, f.getIntValue("mg"));
        // lat and lng come from the simulated fix.
        assertEquals(30.5, f.getDoubleValue("lat"), 1e-6);
        assertEquals(103.0, f.getDoubleValue("lng"), 1e-6);
        assertTrue(f.getBooleanValue("quite"));
        assertEquals("22:30", f.getString("start"));
        assertEquals("07:05", f.getString("end"));
        assertEquals("ariel", f.getString("soundName"));
        assertTrue(f.getBooleanValue("sound"));
        assertFalse(f.getBooleanValue("vibrate"));
        assertTrue(f.getBooleanValue("open"));

        // The list row renders the stored values: magnitude, range and the quiet-hours span.
        waitFor(() -> row(list(filters)) != null);
        assertEquals("Magnitude: 6.0+", text(row(list(filters)), R.id.f_line1));
        assertTrue(text(row(list(filters)), R.id.f_line2).endsWith("(within 500km)"));
        assertTrue(text(row(list(filters)), R.id.f_line3).endsWith("22:30 - 07:05"));
        // the list ends in the row that adds another filter
        ListView rows = list(filters);
        waitFor(() -> rows.getAdapter().getCount() >= 2);
        // With one filter, position 1 is the add row, and it starts the CREATE_FILTER page.
        rows.performItemClick(null, 1, 0);
        Intent another = shadowOf(filters).getNextStartedActivity();
        assertEquals(SimpleBackPage.CREATE_FILTER.getValue(), another.getIntExtra("BUNDLE_KEY_PAGE", 0));
    }

    /**
     * Opens the time picker by clicking the field, sets the hour and minute, and confirms. Each
     * settle lets the dialog appear, or the field update, before the next step.
     */
    private static void setTime(Activity edit, int id, int hour, int minute) {
        edit.findViewById(id).performClick();
        settle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void nearbyFilterWithoutAFixIsNotSaved() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS disabled there is no fix, so the near option only toasts no_gps.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SimpleBackActivity filters = openFilterList();
        PageNavigator.openCreateFilter(filters, null);
        SimpleNoActionBarActivity edit = follow(filters, SimpleNoActionBarActivity.class);
        edit.findViewById(R.id.f_loction_near).performClick();
        assertEquals(edit.getString(R.string.no_gps), toast());
        edit.findViewById(R.id.search_btn).performClick();
        settle();
        // Saving is refused with no_gps_no_nearby: the page stays open and the server holds no
        // filter.
        assertEquals(edit.getString(R.string.no_gps_no_nearby), toast());
        assertFalse(edit.isFinishing());
        assertEquals(0, filters().size());
    }

    @Test
    public void filterIsEditedInPlace() throws Exception {
        serverHasFilter(WORLD_M5);
        SimpleBackActivity filters = openFilterList();
        openRowMenu(filters);
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Edit");
        Intent started = shadowOf(filters).getNextStartedActivity();
        SimpleNoActionBarActivity edit = launch(SimpleNoActionBarActivity.class, started);
        Spinner mg = (Spinner) edit.findViewById(R.id.filter_mg);
        // The stored mg 5 shows as "M 5+". Index 4 changes it to mg 7.
        assertEquals("M 5+", mg.getSelectedItem());
        mg.setSelection(4);
        settle();
        saveAndReturn(filters, started, edit);

        JSONArray held = filters();
        assertEquals(1, held.size());
        // The md5 is still f1, so the filter was edited in place rather than added as a new one.
        assertEquals("f1", held.getJSONObject(0).getString("md5"));
        assertEquals(7, held.getJSONObject(0).getIntValue("mg"));
        waitFor(() -> row(list(filters)) != null && "Magnitude: 7.0+".equals(text(row(list(filters)), R.id.f_line1)));
    }

    @Test
    public void filterIsDisabledFromItsMenu() throws Exception {
        serverHasFilter(WORLD_M5);
        SimpleBackActivity filters = openFilterList();
        openRowMenu(filters);
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Disable");
        // Polls the server until the filter's open flag is false.
        waitFor(() -> !filters().getJSONObject(0).getBooleanValue("open"));
        settle();
        TextView line1 = (TextView) row(list(filters)).findViewById(R.id.f_line1);
        // A disabled row draws its first line in main_fcolor_light, and its menu then offers
        // Enable.
        assertEquals(filters.getResources().getColor(R.color.main_fcolor_light), line1.getCurrentTextColor());
        openRowMenu(filters);
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Enable"));
    }

    /** A disable the push server never got (it was unreachable) leaves the filter enabled. */
    @Test
    public void filterDisableThatFailsLeavesItEnabled() throws Exception {
        serverHasFilter(WORLD_M5);
        SimpleBackActivity filters = openFilterList();
        openRowMenu(filters);
        // The server stops after the menu is open, so only the disable request fails.
        server.stop();
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Disable");
        String failed = filters.getString(R.string.net_error2);
        // The failure shows the net_error2 toast, and the menu still offers Disable.
        waitFor(() -> failed.equals(toastText()));
        openRowMenu(filters);
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Disable"));
    }

    @Test
    public void filterIsDeletedFromItsMenu() throws Exception {
        serverHasFilter(WORLD_M5);
        SimpleBackActivity filters = openFilterList();
        openRowMenu(filters);
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        waitFor(() -> filters().isEmpty());
        settle();
        assertNull(row(list(filters)));
    }

    // ---- drawer badge and notifications page

    @Test
    public void drawerBadgeShowsTheCountTheServerComputes() throws Exception {
        serverHasFilter(WORLD_M5);
        // The server's own count, from attrs.size of getNotifNum, is the number the badge must
        // show.
        String size = JSON.parseObject(post("eqpush/app/getNotifNum", "token=" + token)).getJSONObject("attrs").getString("size");
        assertTrue(Integer.parseInt(size) > 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View badge = main.findViewById(R.id.menu_item_notifNum);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // the user opens and closes the drawer (at once: the host does not run its slide)
        drawer.openDrawer(GravityCompat.START, false);
        // The badge is checked only after the drawer closes, and its text reads "<size> new".
        settle();
        drawer.closeDrawer(GravityCompat.START, false);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(size + " new", text(main, R.id.menu_item_notifNumx));
    }

    @Test
    public void notificationsPageListsTheServersNotifications() throws Exception {
        // The first page of the server's notifications is the source each list cell is compared
        // against.
        JSONArray sent = JSON.parseObject(post("app/notifications.action", "pageNo=1")).getJSONArray("notifications");
        assertTrue(sent.size() > 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PageNavigator.openNotificationPage(main);
        SimpleBackActivity page = follow(main, SimpleBackActivity.class);
        ListView list = list(page);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        // Compares the visible cells by position. The time is formatted to the minute, and the new
        // icon must be visible exactly when unread is 1.
        for (int i = 0; i < list.getChildCount() && i < sent.size(); i++) {
            JSONObject n = sent.getJSONObject(i);
            View cell = list.getChildAt(i);
            assertEquals(n.getString("title"), text(cell, R.id.tv_title));
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(n.getDate("createTime")), text(cell, R.id.tv_create_time));
            assertEquals(n.getIntValue("unread") == 1, cell.findViewById(R.id.iv_new).getVisibility() == View.VISIBLE);
        }
        // a tap opens the row's page
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(SimpleBackPage.BROWSER.getValue(), opened.getIntExtra("BUNDLE_KEY_PAGE", 0));
        // The row's url reaches the browser page as browser_url in BUNDLE_KEY_ARGS.
        assertEquals(sent.getJSONObject(1).getString("url"), opened.getBundleExtra("BUNDLE_KEY_ARGS").getString("browser_url"));
    }

    @Test
    public void aNewTokenReachesThePushServerWithTheDefaultTopic() {
        // The main activity is set up first; then a second onNewToken call must reach the server.
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(token);
        waitFor(() -> server.pushSettings(token) != null);
        // Whole hours from the zone's standard offset, without DST. For example, an offset of
        // 28800000 ms gives 8 and the expected "5_World_8".
        int tz = Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 3600000;
        assertEquals("true", server.pushSettings(token).get("push"));
        assertEquals("5_World_" + tz, server.pushSettings(token).get("pushStr"));
    }

    // ---- views

    /** The text of the latest toast (the app's toasts are a view of their own). */
    private static String toast() {
        // Returns null when no toast was shown; otherwise it reads toast_text from the toast's
        // custom view.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : text(toast.getView(), R.id.toast_text);
    }

    /** Clicks the list row that shows the given text. */
    private static void clickRow(View root, String text) {
        View row = find(root, text);
        assertNotNull("no row " + text, row);
        // Climbs from the matching text to the child that sits directly in an AbsListView, then
        // clicks that position as a tap would. A missing text fails with "no row".
        while (!(row.getParent() instanceof AbsListView))
            row = (View) row.getParent();
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
