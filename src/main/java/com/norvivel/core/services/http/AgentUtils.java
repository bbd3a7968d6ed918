/*
 * Builds the User-Agent text from the app label, version, Android release, device model and
 * locale, joined by slashes, and keeps it in a static field.
 */
package com.norvivel.core.services.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/**
 * 客户端标识（User-Agent）：应用名/版本/系统版本/机型/语言
 */
public class AgentUtils {

    private static String userAgent;

    /**
     * For example "EqPro/1.0.0_1/Android/14/Pixel 7/en_US". Built once and kept.
     */
    public static String getUserAgent(Context context) {
        // Computed on the first call only; a later change of locale does not reach the kept text.
        if (userAgent == null) {
            PackageManager pm = context.getPackageManager();
            String versionName = "";
            int versionCode = 0;
            try {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName;
                versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            StringBuilder ua = new StringBuilder();
            ua.append(context.getApplicationInfo().loadLabel(pm));
            ua.append('/').append(versionName).append('_').append(versionCode);
            ua.append("/Android/").append(Build.VERSION.RELEASE);
            ua.append('/').append(Build.MODEL);
            ua.append('/').append(Locale.getDefault());
            userAgent = ua.toString();
        }
        return userAgent;
    }
}
