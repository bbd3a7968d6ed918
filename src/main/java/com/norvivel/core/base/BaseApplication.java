/*
 * Process-wide static helpers built on the application context that onCreate captures. They read
 * and write SharedPreferences in several files, show custom toasts, and resolve string resources.
 * onCreate stores the context and resources in static fields, so every static method here depends
 * on the application having been created first. Every preference write goes through applyEditor
 * except saveScreenMetrics, which commits directly. All toast helpers end in showToastView, which
 * remembers the last message and time so it can drop repeats. getScreenSize reads back the keys
 * that saveScreenMetrics stores.
 */
package com.norvivel.core.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvivel.core.utils.StringUtils;
import com.norvivel.eqpro.R;

@SuppressLint("InflateParams")
public class BaseApplication extends Application {

    /**
     * File behind getAppPrefs and every getAppPref and putAppPref method.
     */
    private static String PREF_FILE_NAME = "creativelocker.pref";

    /**
     * Separate file used only by getLastRefreshTime and putRefreshString.
     */
    private static String REFRESH_PREF_FILE = "last_refresh_time.pref";

    /**
     * Set once in the static block below; when true, applyEditor saves with apply instead of
     * commit.
     */
    private static boolean useApply = false;

    /**
     * Assigned in onCreate. Until then getInstance returns null, and helpers that call methods on
     * it throw NullPointerException.
     */
    static Context context;

    static Resources resources;

    /**
     * This field and lastToastTime hold the last toast actually shown. Suppressed toasts leave
     * them unchanged, so the two-second window is measured from the last toast that appeared.
     */
    private static String lastToastMessage = "";

    private static long lastToastTime = 0;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            useApply = true;
        }
    }

    /**
     * 将字符串保存偏好文件 prefFileName
     *
     * @param prefFileName
     * @param key
     * @param value
     */
    public static void putPrefString(String prefFileName, String key,
                                     String value) {
        // Each put helper opens the named file, writes one key and saves through applyEditor.
        // Readers in this process see the value at once, but with apply the disk write may still
        // be pending when the method returns.
        SharedPreferences setting = getPrefs(prefFileName);
        Editor editor = setting.edit();
        editor.putString(key, value);
        applyEditor(editor);
    }

    /**
     * 将键值对保存偏好文件 prefFileName
     *
     * @param prefFileName
     * @param key
     * @param value
     */
    public static void putPrefBoolean(String prefFileName, String key,
                                      boolean value) {
        SharedPreferences setting = getPrefs(prefFileName);
        Editor editor = setting.edit();
        editor.putBoolean(key, value);
        applyEditor(editor);
    }


    /**
     * 将键值对保存偏好文件 PREF_FILE_NAME
     *
     * @param key
     * @param value
     */
    public static void putAppPrefBoolean(String key, boolean value) {
        SharedPreferences setting = getAppPrefs();
        Editor editor = setting.edit();
        editor.putBoolean(key, value);
        applyEditor(editor);
    }

    public static void putDefaultPrefString(String key, String val) {
        SharedPreferences preferenceSettings = PreferenceManager
                .getDefaultSharedPreferences(BaseApplication.getInstance());
        SharedPreferences.Editor editor = preferenceSettings.edit();
        editor.putString(key, val);
        applyEditor(editor);
    }

    public static void showLongToast(int resid) {
        showToast(resid, Toast.LENGTH_LONG, 0);
    }

    public static void showLongToastWithIcon(int resid, int iconResId) {
        showToast(resid, Toast.LENGTH_LONG, iconResId);
    }

    public static void showToast(int resid, int duration, int iconResId) {
        // Resource-based toasts default to bottom gravity and pass through showToastAtGravity to
        // showToastView.
        showToastAtGravity(resid, duration, iconResId, Gravity.BOTTOM);
    }

    public static void showToastAtGravity(int resid, int duration, int iconResId, int gravity) {
        BaseApplication application = BaseApplication.getInstance();
        String text = application.getString(resid);
        showToastView(text, duration, iconResId, gravity);
    }

    public static void showFormattedToast(int resid, int duration, int iconResId, int gravity, Object... args) {
        BaseApplication application = BaseApplication.getInstance();
        // args fill the resource's format placeholders; for example, a resource "%1$d items" with
        // 3 gives "3 items".
        String text = application.getString(resid, args);
        showToastView(text, duration, iconResId, gravity);
    }

    public static void showLongToast(String text) {
        showToastView(text, Toast.LENGTH_LONG, 0, Gravity.BOTTOM);
    }

    public static void showLongToastWithIcon(String text, int iconResId) {
        showToastView(text, Toast.LENGTH_LONG, iconResId, Gravity.BOTTOM);
    }

    public static void showToastView(String text, int duration, int iconResId, int gravity) {
        // Null or empty text shows nothing and leaves the repeat tracking unchanged.
        if (text == null || text.equalsIgnoreCase("")) {
            return;
        }

        // 相同内容在两秒内不重复提示
        Long currentTime = System.currentTimeMillis();
        // Matching ignores case, and Math.abs treats a clock that moved backwards like one that
        // moved forward. For example, "Saved" shown at 1000 ms makes "saved" at 2500 ms drop (1500
        // ≤ 2000), while at 3001 ms it shows (2001).
        if (text.equalsIgnoreCase(lastToastMessage) && ((Math.abs(currentTime - lastToastTime) <= 2000))) {
            return;
        }

        BaseApplication application = BaseApplication.getInstance();

        LayoutInflater inflater = LayoutInflater.from(application);
        View view = inflater.inflate(R.layout.toast_view, null);
        TextView textView = view.findViewById(R.id.toast_text);
        textView.setText(text);

        // With iconResId 0 the icon view keeps the visibility set by the toast_view layout.
        if (iconResId != 0) {
            ImageView iconTypeView = view.findViewById(R.id.toast_icon);
            iconTypeView.setImageResource(iconResId);
            view.findViewById(R.id.toast_icon).setVisibility(View.VISIBLE);
        }

        Toast toast = new Toast(application);
        toast.setView(view);

        // Centered toasts sit exactly on the anchor; every other gravity gets a vertical offset of
        // 35.
        if (gravity == Gravity.CENTER) {
            toast.setGravity(gravity, 0, 0);
        } else {
            toast.setGravity(gravity, 0, 35);
        }

        toast.setDuration(duration);
        toast.show();
        lastToastMessage = text;
        lastToastTime = System.currentTimeMillis();
    }

    public static void showCenterLongToast(String text) {
        showToastView(text, Toast.LENGTH_LONG, 0, Gravity.CENTER);
    }

    public static void showShortToast(int resid) {
        showToast(resid, Toast.LENGTH_SHORT, 0);
    }

    public static void showFormattedShortToast(int resid, Object... args) {
        showFormattedToast(resid, Toast.LENGTH_SHORT, 0, Gravity.BOTTOM, args);
    }

    public static void showToast(String text) {
        showShortToast(text);
    }

    public static void showShortToast(String text) {
        showToastView(text, Toast.LENGTH_SHORT, 0, Gravity.BOTTOM);
    }

    /**
     * 根据 id 获取字符串
     *
     * @param resId
     * @return
     */
    public static String getStringById(int resId) {
        // Uses the resources captured in onCreate, so it throws NullPointerException if called
        // before the application is created.
        return resources.getString(resId);
    }

    /**
     * 根据 id 获取字符串
     *
     * @param resId
     * @return
     */
    public static String getFormattedStringById(int resId, Object... args) {
        return resources.getString(resId, args);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void applyEditor(Editor editor) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        // commit writes synchronously and returns a success flag, which is ignored here.
        if (useApply) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These static fields back every helper here, and getInstance casts the stored context to
        // this class.
        context = getApplicationContext();
        resources = context.getResources();
    }

    public static synchronized BaseApplication getInstance() {
        // The cast succeeds only when the application object is a BaseApplication; before onCreate
        // it returns null.
        return (BaseApplication) context;
    }

    public static float getAppPrefFloat(String key, float defVal) {
        SharedPreferences setting = getAppPrefs();
        return setting.getFloat(key, defVal);
    }

    public static float getPrefFloat(String prefFileName, String key,
                                     float defVal) {
        SharedPreferences setting = getPrefs(prefFileName);
        return setting.getFloat(key, defVal);
    }

    public static int getAppPrefInt(String key, int defVal) {
        SharedPreferences setting = getAppPrefs();
        return setting.getInt(key, defVal);
    }

    public static int getPrefInt(String prefFileName, String key, int defVal) {
        SharedPreferences setting = getPrefs(prefFileName);
        return setting.getInt(key, defVal);
    }

    public static long getAppPrefLong(String key, long defVal) {
        SharedPreferences setting = getAppPrefs();
        return setting.getLong(key, defVal);
    }

    public static long getPrefLong(String prefFileName, String key, long defVal) {
        SharedPreferences setting = getPrefs(prefFileName);
        return setting.getLong(key, defVal);
    }

    public static String getAppPrefString(String key, String defVal) {
        SharedPreferences setting = getAppPrefs();
        return setting.getString(key, defVal);
    }

    public static String getPrefString(String prefFileName, String key,
                                       String defVal) {
        SharedPreferences setting = getPrefs(prefFileName);
        return setting.getString(key, defVal);
    }

    public static boolean getPrefBoolean(String prefFileName, String key,
                                         boolean defVal) {
        SharedPreferences setting = getPrefs(prefFileName);
        return setting.getBoolean(key, defVal);
    }

    public static boolean getAppPrefBoolean(String key, boolean defVal) {
        SharedPreferences setting = getAppPrefs();
        return setting.getBoolean(key, defVal);
    }

    public static String getDefaultPrefString(String key, String defVal) {
        SharedPreferences setting = PreferenceManager
                .getDefaultSharedPreferences(BaseApplication.getInstance());
        return setting.getString(key, defVal);
    }

    public static int[] getScreenSize() {
        int[] resu = new int[2];
        SharedPreferences setting = getAppPrefs();
        // Returns {width, height}. The defaults 480 by 854 apply until saveScreenMetrics has
        // stored real values.
        int width = setting.getInt("screen_width", 480);
        int height = setting.getInt("screen_height", 854);
        resu[0] = width;
        resu[1] = height;
        return resu;
    }

    public static String getLastRefreshTime(String key) {
        SharedPreferences setting = getPrefs(REFRESH_PREF_FILE);
        // A missing key returns the current time from StringUtils.getCurrentTime without storing
        // it, so each call for an unset key can return a new value.
        String defVal = StringUtils.getCurrentTime();
        return setting.getString(key, defVal);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static SharedPreferences getAppPrefs() {
        // MODE_MULTI_PROCESS makes the platform check the file for changes from other processes
        // even when it is already loaded.
        return getInstance().getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_MULTI_PROCESS);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static SharedPreferences getPrefs(String prefFileName) {
        return getInstance().getSharedPreferences(prefFileName,
                Context.MODE_MULTI_PROCESS);
    }

    public static boolean hasPref(String prefFileName, String key) {
        SharedPreferences setting = getPrefs(prefFileName);
        return setting.contains(key);
    }

    public static void putLimitedPrefString(String prefFileName, String key,
                                            String value) {
        SharedPreferences setting = getPrefs(prefFileName);
        // The count is taken before this edit and includes every key in the file, whatever its
        // type.
        int itemCount = setting.getAll().size();
        Editor editor = setting.edit();
        // 条目达到 100 时先清空
        if (itemCount >= 100) {
            // SharedPreferences.Editor runs clear before the puts of the same edit, whatever the
            // call order, so the file ends up holding only the new key. For example, with 100
            // entries one more write leaves 1 entry; with 99, a new key makes 100 and the next
            // write clears.
            editor.clear();
        }
        editor.putString(key, value);
        applyEditor(editor);
    }

    public static void putRefreshString(String key, String value) {
        SharedPreferences setting = getPrefs(REFRESH_PREF_FILE);
        Editor editor = setting.edit();
        editor.putString(key, value);
        applyEditor(editor);
    }

    public static Resources getAppResources() {
        return resources;
    }

    /**
     * 保存屏幕尺寸
     *
     * @param activity
     */
    public static void saveScreenMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // The metrics follow the orientation at the time of the call, so width and height swap in
        // landscape.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Saves with commit instead of applyEditor, so the values are on disk when the method
        // returns. The keys match those getScreenSize reads, and density can be read with
        // getAppPrefFloat.
        Editor editor = getAppPrefs().edit();
        editor.putInt("screen_width", dm.widthPixels);
        editor.putInt("screen_height", dm.heightPixels);

        editor.putFloat("density", dm.density);

        editor.commit();
    }

    public static void putAppPrefInt(String key, int value) {
        SharedPreferences setting = getAppPrefs();
        Editor editor = setting.edit();
        editor.putInt(key, value);
        applyEditor(editor);
    }

    public static void putAppPrefLong(String key, long value) {
        SharedPreferences setting = getAppPrefs();
        Editor editor = setting.edit();
        editor.putLong(key, value);
        applyEditor(editor);
    }

    public static void putAppPrefString(String key, String value) {
        SharedPreferences setting = getAppPrefs();
        Editor editor = setting.edit();
        editor.putString(key, value);
        applyEditor(editor);
    }

    public static void putPrefInt(String prefFileName, String key, int value) {
        SharedPreferences setting = getPrefs(prefFileName);
        Editor editor = setting.edit();
        editor.putInt(key, value);
        applyEditor(editor);
    }
}
