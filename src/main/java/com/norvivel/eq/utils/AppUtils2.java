package com.norvivel.eq.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.RequestParams;
import com.norvivel.core.ActivityStack;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.services.http.HttpResponseHandler;
import com.norvivel.core.utils.ArrayUtils;
import com.norvivel.core.utils.DateUtils;
import com.norvivel.core.utils.DialogUtils;
import com.norvivel.core.utils.LogUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.eq.EqConstants;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers for push registration, the foreground activity, location updates, sharing and
 * notification dialogs.
 */
public class AppUtils2 {

    /**
     * Sends the current push preferences to the server and passes topic strings to the
     * FirebaseMessaging calls unsubscribeFromTopic and subscribeToTopic. When no location is known,
     * lat and lon are left out of the request.
     */
    public static void uploadPushSettings(final Context context) {
        Double[] loc = LocationUtils.getSavedOrLastLocation(context);
        RequestParams params = new RequestParams();
        if (loc != null) {
            params.put("lat", loc[0]);
            params.put("lon", loc[1]);
        }
        boolean ir = BaseApplication.getAppPrefBoolean("p_notice_switch", true);
        String region = BaseApplication.getAppPrefString("p_notice_region", "World");
        String mg = BaseApplication.getAppPrefString("p_notice_mg", "5");
        String token = BaseApplication.getAppPrefString("ah_firebase_regId", null);
        params.put("push", ir);
        params.put("mg", mg);
        params.put("region", region);
        params.put("token", token);
        params.put("lang", context.getResources().getConfiguration().locale.getLanguage());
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
        FirebaseMessaging.getInstance().unsubscribeFromTopic(oldPushStr);

        // With push off, subscribeToTopic gets the fixed "no_push" and p_notice_str keeps its old value, so the
        // next call passes that same old string to unsubscribeFromTopic again.
        if (!ir) {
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
        String url = "hapi/do.action";
        // Both outcomes are only logged, so callers get no feedback on success or failure.
        EqApi.request(url, params, new HttpResponseHandler() {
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
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    return activity;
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
        boolean isLC = !PermissionHelper.hasLocationPermission(context);
        return isLC ? R.string.request_gps : R.string.open_gps;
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

        boolean isLC = !PermissionHelper.hasLocationPermission(activity);
        if (isLC) {
            LogUtils.debug("No permission.ACCESS_FINE_LOCATION");
            PermissionHelper.requestPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
            return;
        }

        boolean isFL = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        boolean isLC2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;

        if (isFL && isLC2) {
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
                            // getSavedOrLastLocation reads these keys back before any live lookup.
                            BaseApplication.putAppPrefString("location_lat", "" + location.getLatitude());
                            BaseApplication.putAppPrefString("location_lon", "" + location.getLongitude());
                            boolean isLC =
                                    !PermissionHelper.hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
                            if (isLC) {
                                LogUtils.debug("No permission.ACCESS_FINE_LOCATION");
                                return;
                            }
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
        if (TextUtils.isEmpty(title)) {
            BaseApplication.showToast("内容加载失败...");
            return;
        }
        final ShareBottomDialog dialog = new ShareBottomDialog(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(R.string.share_to);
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
     * @param str 分享文字
     */
    public static void shareView(
            View screenView,
            final Activity context, final String type, String url,
            final String unit, String str) {
        // screenshot is reset before capturing so a failed capture leaves null rather than an
        // earlier image. With no view, the existing AppUtils.screenshot is shared as it stands.
        if (screenView != null) {
            AppUtils.screenshot = null;
            AppUtils.captureView(screenView, context);
        }
        if (unit == null) {
            BaseApplication.getAppPrefString(EqConstants.UNITS_PREF_KEY, context.getString(R.string.df_units));
        }

        String shareMsg = str;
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
        String title = shareMsg;
        String text = shareMsg;
        Bitmap shareImage = AppUtils.screenshot;
        dialog.setShareTextWithBitmap(title, text, shareImage, url);
        dialog.setType(type);
        dialog.show();
    }

    /**
     * A blank type does nothing at all: no sound, vibration or dialog.
     */
    public static void showPushNotification(final Activity _context, final String type,
                                            String msg,
                                            final String sid, final String tid, final String url,
                                            String soundName, boolean vibrate) {
        if (StringUtils.isBlank(type)) {
            return;
        }
        final Context context = BaseApplication.getInstance();

        NotificationHelper helper = new NotificationHelper(_context);
        helper.playSound(soundName);
        if (vibrate) {
            Vibrator vibrator = (Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE);
            // Pattern is 100 ms wait, 400 ms vibrate, 100 ms wait, 400 ms vibrate; -1 plays it
            // once.
            vibrator.vibrate(new long[]{100, 400, 100, 400}, -1);
        }


        // The dialog goes on the activity at the top of ActivityStack when there is one, otherwise
        // on the passed activity. Strings come from the application context.
        Activity context2 = _context;
        Activity aT = ActivityStack.currentActivity();
        if (aT != null) {
            context2 = aT;
        }
        final Activity target = context2;

        String title;
        if (StringUtils.equals2("eq", type)) {
            title = context.getString(R.string.gcm_title_eq);
        } else {
            title = context.getString(R.string.gcm_title_msg);
        }

        DialogUtils.showTitledConfirm(context2, title, msg,
                context.getString(R.string.gcm_view),
                context.getString(R.string.gcm_ignore),
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        // "eq" opens the quake detail by sid and tid, "other" opens url in the
                        // browser, and any other type only launches the app.
                        if (StringUtils.equals2(type, "eq")) {
                            PageNavigator.openEqDetail(target, sid, tid, 1);
                        } else if (StringUtils.equals2(type, "other")) {
                            PageNavigator.openBrowserWithFlags(target, url, false, true, 1);
                        } else {
                            PageNavigator.launchApp(target);
                        }

                    }
                });

    }

}
