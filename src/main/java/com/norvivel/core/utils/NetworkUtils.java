/*
 * A set of stateless Android helpers. Connectivity, screen height and version name use the
 * application instance from BaseApplication, so callers need no Context. Keyboard, clipboard,
 * share, install and store-page helpers use the View, Activity or Context passed in. Every method
 * looks up its system service or builds its Intent at call time.
 */
package com.norvivel.core.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norvivel.core.base.BaseApplication;

import java.io.File;

/**
 * 网络、设备与系统交互的工具类；不带Context参数的方法使用应用的Context.
 */
public class NetworkUtils {

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkConnected() {
        // A null active network means no connection at all, so this returns false.
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 同 isNetworkConnected
     */
    public static boolean hasInternet() {
        return isNetworkConnected();
    }

    /**
     * 当前连接是否为WIFI
     */
    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // Needs both a live connection and the WIFI type, so a connected mobile network gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo() {
        // Looks the service up on the application instance, not an Activity.
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * 屏幕高度（像素）
     */
    public static float getScreenHeight() {
        // Read from the current display metrics, so the value can differ after a rotation. The int
        // pixel count is widened to float.
        return BaseApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 应用的版本名，取不到时为空串
     */
    public static String getVersionName() {
        Context context = BaseApplication.getInstance();
        try {
            // Flags 0 asks for basic package info only. A NameNotFoundException for the app's own
            // package gives an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 收起view所在窗口的软键盘；view为null时不做任何事
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is addressed through the view's window token; flags 0 asks for no special
        // hiding behaviour.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 复制文本到剪贴板
     */
    public static void copyText(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The same text serves as both the clip label and the clip content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /**
     * 用系统分享面板分享文本
     */
    public static void shareText(Activity activity, String content, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // title is used twice: as the chooser heading and as the subject extra.
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * 安装apk文件
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is set because context may be an application context rather than an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 打开应用市场的本应用页面进行评分
     */
    public static void openRatingPage(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
