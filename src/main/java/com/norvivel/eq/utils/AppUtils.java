/*
 * Static helpers shared by the app's screens; the only state is the static screenshot that
 * captureView writes and shareView reads. The filter dialog and summary translate between stored
 * preference values and display labels through pairs of parallel resource arrays.
 * uploadPushSettings reads the notification preferences, switches the Firebase topic subscription
 * and reports the result to the server. startLocationUpdates stores GPS fixes in app preferences.
 * The share and push-notification helpers build dialogs on the given or topmost activity.
 */
package com.norvivel.eq.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.RequestParams;
import com.norvivel.core.ActivityStack;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.bean.Page;
import com.norvivel.core.services.http.HttpResponseHandler;
import com.norvivel.core.utils.ArrayUtils;
import com.norvivel.core.utils.DateUtils;
import com.norvivel.core.utils.DialogUtils;
import com.norvivel.core.utils.LogUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.eq.EqConstants;
import com.norvivel.eq.bean.FilterVo;
import com.norvivel.eq.bean.eq.EarthQuake;
import com.norvivel.eq.service.EqApi;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.ui.widget.ShareBottomDialog;
import com.norvivel.eqpro.R;

import cz.msebera.android.httpclient.Header;

import com.flyco.dialog.listener.OnBtnClickL;

import pub.devrel.easypermissions.EasyPermissions;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类：过滤条件对话框和提示、截屏、已安装应用的检查等。
 * Static helpers for push registration, the foreground activity, location updates, sharing and
 * notification dialogs.
 */
public class AppUtils {

    /**
     * 最近一次截屏，分享时使用
     */
    public static Bitmap screenshot;

    /**
     * Captures an optional minus sign and digits with an optional fraction after leading spaces.
     * For example, " -1.5 to 2" gives -1.5, while "M5" does not match.
     */
    private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*(-?\\d+(\\.\\d+)?)");

    /**
     * 过滤条件对话框：来源、最小震级、地区、时间，选项来自设置页的数组。确定后按设置页的键保存
     * （BaseContext.loadFilter 读取），并回调 listener。
     */
    public static void showFilterDialog(final Activity activity, final FilterVo filter,
                                        final FilterChangeListener listener) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_filter, null);
        // Each spinner shows the labels array and is preselected through the values array. Each
        // labels and values pair must have the same length and order.
        final Spinner typeSpinner = initSpinner(activity, view, R.id.sp_filter_type,
                R.array.type_list_preference, R.array.type_list_value_preference, filter.type);
        final Spinner mgSpinner = initSpinner(activity, view, R.id.sp_filter_mg,
                R.array.min_dis_mag_preference, R.array.min_dis_mag_value_preference, filter.minDisMag);
        final Spinner regionSpinner = initSpinner(activity, view, R.id.sp_filter_region,
                R.array.p_region, R.array.p_region_value, filter.region);
        final Spinner timeSpinner = initSpinner(activity, view, R.id.sp_filter_time,
                R.array.p_time, R.array.p_time_value, filter.time);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.filter_title)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each choice overwrites both the FilterVo field and its preference key.
                        // The listener is called only after all four are saved, so it sees the
                        // complete new filter.
                        filter.type = saveChoice(activity, "p_type", typeSpinner, R.array.type_list_value_preference);
                        filter.minDisMag = saveChoice(activity, "p_min_dis_mag", mgSpinner, R.array.min_dis_mag_value_preference);
                        filter.region = saveChoice(activity, "p_region", regionSpinner, R.array.p_region_value);
                        filter.time = saveChoice(activity, "p_time", timeSpinner, R.array.p_time_value);
                        if (listener != null) {
                            listener.onFilterChanged();
                        }
                    }
                })
                .show();
    }

    private static Spinner initSpinner(Context context, View view, int spinnerId, int labelsId,
                                       int valuesId, String value) {
        Spinner spinner = view.findViewById(spinnerId);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, labelsId,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        int index = indexOf(context.getResources().getStringArray(valuesId), value);
        // An unknown value falls back to the first entry, so pressing OK without touching the
        // spinner saves the first value, not the original one.
        spinner.setSelection(index < 0 ? 0 : index);
        return spinner;
    }

    private static String saveChoice(Context context, String key, Spinner spinner, int valuesId) {
        // The spinner position from the labels array indexes the values array. A values array
        // shorter than its labels array would throw ArrayIndexOutOfBoundsException here.
        String value = context.getResources().getStringArray(valuesId)[spinner.getSelectedItemPosition()];
        BaseApplication.putAppPrefString(key, value);
        return value;
    }

    /**
     * Linear search that returns the first match, so with duplicate values the earlier index wins.
     * Returns -1 when nothing matches.
     */
    private static int indexOf(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (StringUtils.equals(values[i], value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 数组 valuesId 中 value 对应的 labelsId 中的文字；找不到时返回 null
     */
    private static String labelOf(Context context, int labelsId, int valuesId, String value) {
        int index = indexOf(context.getResources().getStringArray(valuesId), value);
        // Labels are indexed by the value's position in the values array, which again relies on
        // the two arrays staying aligned.
        return index < 0 ? null : context.getResources().getStringArray(labelsId)[index];
    }

    /**
     * 列表上方的提示：过滤条件和条数，以及更新时间
     */
    public static void showFilterTips(Activity activity, Page<?> page, TextView filterTip,
                                      TextView latestTip, FilterVo filter) {
        // filter_tips receives the summary text and the page's total count as its two format
        // arguments.
        filterTip.setText(activity.getString(R.string.filter_tips,
                buildFilterSummary(activity, filter), page.getTotalCount()));
        latestTip.setText(activity.getString(R.string.filter_latest, page.getUpdatedStr()));
    }

    /**
     * 过滤条件的文字说明，如 "All sources, M4.0+, Asia, Last 7 days"
     */
    public static String buildFilterSummary(Context context, FilterVo filter) {
        List<String> parts = new ArrayList<String>();
        if (StringUtils.isNotBlank(filter.type)) {
            parts.add(loadTypeText(context, filter.type));
        }
        // An explicit mag takes precedence over the minDisMag preset. For example, mag "4.5" is
        // formatted through filter_summary_mag, and the preset label is used only when mag is
        // blank.
        String mg = StringUtils.isNotBlank(filter.mag)
                ? context.getString(R.string.filter_summary_mag, filter.mag)
                : labelOf(context, R.array.min_dis_mag_preference, R.array.min_dis_mag_value_preference, filter.minDisMag);
        if (mg != null) {
            parts.add(mg);
        }
        String region = labelOf(context, R.array.p_region, R.array.p_region_value, filter.region);
        if (region != null) {
            parts.add(region);
        }
        // The distance appears only when km is set. Its unit falls back to the df_units string
        // when filter.unit is blank.
        if (StringUtils.isNotBlank(filter.km)) {
            parts.add(context.getString(R.string.filter_summary_km, filter.km,
                    StringUtils.isNotBlank(filter.unit) ? filter.unit : context.getString(R.string.df_units)));
        }
        String time = labelOf(context, R.array.p_time, R.array.p_time_value, filter.time);
        if (time != null) {
            parts.add(time);
        }
        return StringUtils.join(parts, ", ");
    }

    /**
     * 地震来源（类型）的显示文字；不在设置页数组中的类型原样返回
     */
    public static String loadTypeText(Context context, String type) {
        String label = labelOf(context, R.array.type_list_preference, R.array.type_list_value_preference, type);
        // Returns "" for a null type, so callers building text never get null.
        return label != null ? label : (type == null ? "" : type);
    }

    /**
     * 按键开头的数字从小到大排序（如震级分段 "-1"、"3"、"4"）；不以数字开头的键排在最后
     */
    public static Map<String, String> sortByLeadingNumber(Map<String, String> map) {
        // The entries are copied into a list to be sorted. The LinkedHashMap then keeps that
        // sorted order on iteration, which a plain HashMap would not.
        List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
                // For example, keys "4", "-1" and "abc" map to 4.0, -1.0 and Double.MAX_VALUE,
                // giving the order -1, 4, abc. Collections.sort is stable, so keys with equal
                // numbers keep the input map's order.
                return Double.compare(leadingNumber(a.getKey()), leadingNumber(b.getKey()));
            }
        });
        Map<String, String> sorted = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }

    private static double leadingNumber(String key) {
        Matcher matcher = LEADING_NUMBER.matcher(key == null ? "" : key);
        // The ^ anchor makes find match only at the start. The captured group always has numeric
        // form, so parseDouble cannot fail on it.
        return matcher.find() ? Double.parseDouble(matcher.group(1)) : Double.MAX_VALUE;
    }

    /**
     * 把 view 画成位图，存入 screenshot；view 还没有大小时 screenshot 不变
     */
    public static void captureView(View view, Activity activity) {
        // A view that has not been laid out has zero size, and Bitmap.createBitmap throws for a
        // width or height of 0.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 1920 view needs 8,294,400 bytes, held
        // until screenshot is replaced.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // draw renders the view's current state into the bitmap through the canvas, on the calling
        // thread.
        view.draw(new Canvas(bitmap));
        screenshot = bitmap;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package it cannot find; that
            // exception is the not-installed signal.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isQqInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeChatInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mm");
    }

    public static boolean isValidEmail(String email) {
        // A null email gives false. matches requires the whole string to fit the platform's email
        // pattern, not just a part of it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 日期选择器的全局设置。DatePicker 自己按系统语言显示月份和星期，节日和假日显示由每个选择器
     * 关闭，所以这里没有要设置的。
     */
    public static void initDatePicker() {
    }

    /**
     * Sends the current push preferences to the server and passes topic strings to the
     * FirebaseMessaging calls unsubscribeFromTopic and subscribeToTopic. When no location is known,
     * lat and lon are left out of the request.
     */
    public static void uploadPushSettings(final Context context) {
        Double[] loc = LocationUtils.getLastLocation(context);
        RequestParams params = new RequestParams();
        if (loc != null) {
            params.put("lat", loc[0]);
            params.put("lon", loc[1]);
        }
        // Defaults apply when a preference was never saved: push on, region "World", magnitude "5"
        // and no token.
        boolean pushOn = BaseApplication.getAppPrefBoolean("p_notice_switch", true);
        String region = BaseApplication.getAppPrefString("p_notice_region", "World");
        String mg = BaseApplication.getAppPrefString("p_notice_mg", "5");
        String token = BaseApplication.getAppPrefString("ah_firebase_regId", null);
        params.put("push", pushOn);
        params.put("mg", mg);
        params.put("region", region);
        params.put("token", token);
        // Sends only the language code of the current configuration locale, such as "en", without
        // the country.
        params.put("lang", context.getResources().getConfiguration().locale.getLanguage());
        // Formatted in the device's local time; the tzi offset below lets the server relate it to
        // UTC.
        params.put("tzdate", DateUtils.formatWithPattern(new Date(), "yyyy-MM-dd HH:mm:ss"));

        // ZONE_OFFSET is the raw offset in ms and ignores daylight saving; integer division
        // truncates toward zero, so +5:30 (19,800,000 ms) gives 5 and -3:30 gives -3.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        final int tz = cal.get(Calendar.ZONE_OFFSET) / 60 / 60 / 1000;
        params.put("tzi", tz);

        // The previous topic string is passed to unsubscribeFromTopic before any new one goes to subscribeToTopic.
        String oldPushStr = BaseApplication.getAppPrefString("p_notice_str", "no_push");
        LogUtils.debug(" FirebaseMessaging.getInstance().subscribeToTopic+++++++++++++++++++++++++ old:" + oldPushStr);
        String pushStr = oldPushStr;
        // On the first call the stored default "no_push" is unsubscribed. subscribeToTopic and
        // unsubscribeFromTopic return Tasks that are not awaited here, so the HTTP request below
        // does not wait for either.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(oldPushStr);

        // With push off, subscribeToTopic gets the fixed "no_push" and p_notice_str keeps its old value, so the
        // next call passes that same old string to unsubscribeFromTopic again.
        if (!pushOn) {
            FirebaseMessaging.getInstance().subscribeToTopic("no_push");
        } else {
            // For example mg "5", region "World" and tz 8 give "5_World_8"; it is stored so a
            // later call can pass it to unsubscribeFromTopic.
            pushStr = mg + "_" + region + "_" + tz;
            BaseApplication.putAppPrefString("p_notice_str", pushStr);

            LogUtils.debug(" FirebaseMessaging.getInstance().subscribeToTopic+++++++++++++++++++++++++ " + pushStr);
            FirebaseMessaging.getInstance().subscribeToTopic(pushStr);
        }
        // The server receives the topic string actually used, which is the old one when push is
        // off.
        params.put("pushStr", pushStr);
        params.put("action", "gcmPush");
        // Both outcomes are only logged, so callers get no feedback on success or failure.
        EqApi.request("hapi/do.action", params, new HttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String errorMsg, Throwable e) {
                LogUtils.debug("gcmPush onFailure--->");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  final String jsonStr) {
                LogUtils.debug("gcmPush onSuccess--->");
            }
        });
    }


    /**
     * Reads the hidden ActivityThread.mActivities map by reflection and returns the first record
     * whose paused flag is false. Map iteration order decides which one wins if several are
     * unpaused. Returns null if none is unpaused or a checked reflection exception occurs;
     * unchecked exceptions are not caught.
     */
    public static Activity getCurrentActivity() {
        Class activityThreadClass = null;
        try {
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            // getDeclaredField searches only the record's own class, so fields named paused and
            // activity must be declared there, not inherited.
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * context is unused; a null coordinate yields null rather than a LatLng.
     */
    public static LatLng toLatLng(Context context, Double lat, Double lon) {
        return (lat == null || lon == null) ? null : new LatLng(lat, lon);
    }

    /**
     * Picks the prompt text depending on whether location permission is already held.
     */
    public static int getGpsPromptRes(Context context) {
        // Returns open_gps when location permission is held and request_gps when it is not.
        boolean noLocationPermission = !PermissionHelper.hasLocationPermission(context);
        return noLocationPermission ? R.string.request_gps : R.string.open_gps;
    }


    /**
     * 请求 GPS 定位更新并保存坐标
     *
     * @param activity
     */
    public static void startLocationUpdates(final Activity activity) {
        // Both coarse and fine permission must be granted, or nothing is requested.
        if (!EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }

        final LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider is used; if it is off, the user gets a notice and no updates are
        // registered.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            BaseApplication.showShortToast(activity.getString(R.string.no_gps));
            return;
        }

        // If PermissionHelper reports no location permission, a coarse-location request is made
        // and nothing is registered this time; the caller must call again after the grant.
        boolean noLocationPermission = !PermissionHelper.hasLocationPermission(activity);
        if (noLocationPermission) {
            LogUtils.debug("No permission.ACCESS_FINE_LOCATION");
            PermissionHelper.requestPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
            return;
        }

        boolean noFinePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        boolean noCoarsePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;

        // Updates are registered when at least one of fine or coarse permission is granted.
        if (noFinePermission && noCoarsePermission) {
            LogUtils.debug("No permission.ACCESS_FINE_LOCATION");
            PermissionHelper.requestPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
            return;
        }
        LogUtils.debug("initLocal----------------------->mLocationManager.requestLocationUpdates");
        // Minimum interval 2000 ms and minimum distance 0, so fixes arrive at most every 2 s even
        // when stationary.
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 2000, 0,
                new LocationListener() {

                    @Override
                    public void onLocationChanged(Location location) {
                        if (location != null) {
                            LogUtils.debug("定位(2)纬度:" + location.getLatitude() + "+++++++++++ 经度:" + location.getLongitude());
                            // Saved as strings under location_lat and location_lon;
                            // getLastLocation reads these keys back before any live lookup.
                            BaseApplication.putAppPrefString("location_lat", "" + location.getLatitude());
                            BaseApplication.putAppPrefString("location_lon", "" + location.getLongitude());
                            // The listener removes itself after the first non-null fix that
                            // arrives while coarse permission is held. Without that permission it
                            // stays registered and keeps saving fixes.
                            boolean noCoarsePermission =
                                    !PermissionHelper.hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
                            if (noCoarsePermission) {
                                LogUtils.debug("No permission.ACCESS_FINE_LOCATION");
                                return;
                            }
                            // this is the anonymous listener, so this call ends its own
                            // registration with the LocationManager.
                            locationManager.removeUpdates(this);

                        } else {
                            LogUtils.debug("Location is null");
                        }
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        LogUtils.debug("Location is onProviderDisabled");
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        LogUtils.debug("Location is onProviderEnabled");
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        LogUtils.debug("Location is onStatusChanged");
                    }


                });
    }


    /**
     * A null or empty title shows a toast and no dialog.
     */
    public static void showShareDialog(final Context context,
                                       final String title, final String text, final String shareImage, String url) {
        // TextUtils.isEmpty is true only for null or length 0, so a whitespace-only title still
        // opens the dialog.
        if (TextUtils.isEmpty(title)) {
            BaseApplication.showToast("内容加载失败...");
            return;
        }
        final ShareBottomDialog dialog = new ShareBottomDialog(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(R.string.share_to);
        // The image is passed as the shareImage string along with url; ShareBottomDialog decides
        // how to load and share it.
        dialog.setShareTextWithImage(title, text, shareImage, url);
        dialog.show();
    }


    /**
     * A null quake leaves the view untouched. The badge shows getEqs().size(), and the click
     * handler relies on getEqs() being non-empty, which this check guarantees.
     */
    public static void bindMoreButton(Activity context, TextView v, EarthQuake eq, final String unit) {
        if (eq == null) {
            return;
        }
        // more
        if (ArrayUtils.isNotEmpty(eq.getEqs())) {
            v.setVisibility(View.VISIBLE);
            // The count is turned into a String first; setText(int) would treat the number as a
            // string resource id.
            v.setText("" + eq.getEqs().size());
            v.setOnClickListener(new MoreClickListener(context, eq, unit));
        } else {
            // Text is cleared as well as hidden so an earlier count is not left in the view.
            v.setVisibility(View.GONE);
            v.setText("");
        }
    }


    /**
     * 截屏并分享
     *
     * @param shareMsg 分享文字
     */
    public static void shareView(
            View screenView,
            final Activity context, final String type, String url,
            final String unit, String shareMsg) {
        // screenshot is reset before capturing so a failed capture leaves null rather than an
        // earlier image. With no view, the existing AppUtils.screenshot is shared as it stands.
        if (screenView != null) {
            AppUtils.screenshot = null;
            AppUtils.captureView(screenView, context);
        }
        if (unit == null) {
            BaseApplication.getAppPrefString(EqConstants.UNITS_PREF_KEY, context.getString(R.string.df_units));
        }

        LogUtils.debug("share-->type:" + type + " title:" + shareMsg);
        // Empty text aborts with a toast even though a screenshot may already have been taken.
        if (TextUtils.isEmpty(shareMsg)) {
            BaseApplication.showToast(context.getString(R.string.Share_txt_error));
            return;
        }

        final ShareBottomDialog dialog = new ShareBottomDialog(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(R.string.share_to);
        // shareMsg is passed as both title and text. The bitmap is null when no capture succeeded
        // during this call or before.
        dialog.setShareTextWithBitmap(shareMsg, shareMsg, AppUtils.screenshot, url);
        dialog.setType(type);
        dialog.show();
    }

    /**
     * A blank type does nothing at all: no sound, vibration or dialog.
     */
    public static void showPushNotification(final Activity activity, final String type,
                                            String msg,
                                            final String eqType, final String eqId, final String url,
                                            String soundName, boolean vibrate) {
        if (StringUtils.isBlank(type)) {
            return;
        }
        // Strings come from the application context, so they do not depend on which activity ends
        // up hosting the dialog.
        final Context context = BaseApplication.getInstance();

        // The sound and vibration run before the dialog is shown, whatever the user then chooses.
        NotificationHelper helper = new NotificationHelper(activity);
        helper.playSound(soundName);
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // Pattern is 100 ms wait, 400 ms vibrate, 100 ms wait, 400 ms vibrate; -1 plays it
            // once.
            vibrator.vibrate(new long[]{100, 400, 100, 400}, -1);
        }


        // The dialog goes on the activity at the top of ActivityStack when there is one, otherwise
        // on the passed activity. Strings come from the application context.
        Activity dialogActivity = activity;
        Activity topActivity = ActivityStack.currentActivity();
        if (topActivity != null) {
            dialogActivity = topActivity;
        }
        // A final copy is needed because the anonymous listener below captures it, and
        // dialogActivity is reassigned, so it cannot be captured.
        final Activity target = dialogActivity;

        String title;
        // Only type "eq" gets the earthquake title; every other non-blank type, including "other",
        // gets the message title.
        if (StringUtils.equals("eq", type)) {
            title = context.getString(R.string.gcm_title_eq);
        } else {
            title = context.getString(R.string.gcm_title_msg);
        }

        DialogUtils.showTitledConfirm(dialogActivity, title, msg,
                context.getString(R.string.gcm_view),
                context.getString(R.string.gcm_ignore),
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        // "eq" opens the quake detail by eqType and eqId, "other" opens url in the
                        // browser, and any other type only launches the app.
                        if (StringUtils.equals(type, "eq")) {
                            PageNavigator.openEqDetail(target, eqType, eqId, 1);
                        } else if (StringUtils.equals(type, "other")) {
                            PageNavigator.openBrowserWithFlags(target, url, false, true, 1);
                        } else {
                            PageNavigator.launchApp(target);
                        }

                    }
                });

    }

}
