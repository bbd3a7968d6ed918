/*
 * The application class: on create it runs startup setup, and it keeps the first-start flag,
 * string properties and the logged-in user in the app preferences from BaseApplication. The user
 * is stored as fastjson text under one key and also cached in a field. saveUserInfo writes both,
 * getLoginUser loads from preferences only when the field is empty, and clearLoginInfo empties
 * both together with the saved cookie property.
 */
package com.norvivel.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.bean.User;
import com.norvivel.core.services.startup.StartupHelper;
import com.norvivel.core.utils.LogUtils;
import com.norvivel.core.utils.StringUtils;

/**
 * The application: first-start flag, saved properties and the logged-in user.
 */
public class BaseAppContext extends BaseApplication {

    private static final String KEY_FIRST_START = "first_start";

    private static final String KEY_USER = "user.info";

    private User user;

    public static BaseAppContext getInstance() {
        return (BaseAppContext) BaseApplication.getInstance();
    }

    public static Context context() {
        return getInstance();
    }

    public static boolean isFirstStart() {
        // Defaults to true, so a fresh install counts as a first start until setFirstStart(false)
        // is stored.
        return getAppPrefBoolean(KEY_FIRST_START, true);
    }

    public static void setFirstStart(boolean firstStart) {
        putAppPrefBoolean(KEY_FIRST_START, firstStart);
    }

    public static boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initData();
    }

    public void initData() {
        StartupHelper.initialize(this);
    }

    public PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure an empty PackageInfo comes back instead of null, so callers see a
            // null version name and a zero version code rather than an exception.
            return new PackageInfo();
        }
    }

    public void setProperty(String key, String value) {
        putAppPrefString(key, value);
    }

    public String getProperty(String key) {
        return getAppPrefString(key, null);
    }

    public void saveUserInfo(User user) {
        // The field is set first, so getLoginUser returns this user without parsing the stored
        // text.
        this.user = user;
        putAppPrefString(KEY_USER, JSON.toJSONString(user));
    }

    /**
     * Not getUser(): Context already has a getUser() that returns the UserHandle.
     */
    public User getLoginUser() {
        // After logout the field is null again, so every call rereads the preference until a user
        // is saved.
        if (user == null) {
            refreshUserInfo();
        }
        return user;
    }

    /**
     * Reloads the saved user.
     */
    public void refreshUserInfo() {
        String json = getAppPrefString(KEY_USER, null);
        user = StringUtils.isEmpty(json) ? null : JSON.parseObject(json, User.class);
    }

    public boolean isLogin() {
        return getLoginUser() != null;
    }

    public void clearLoginInfo() {
        user = null;
        // Writing null here makes refreshUserInfo find empty text and keep the user null; the
        // cookie property that HttpClientManager reads is cleared as well.
        putAppPrefString(KEY_USER, null);
        setProperty("cookie", null);
    }

    /**
     * Called when the server refused a request.
     */
    public void handleFailure() {
        LogUtils.error("request refused by the server");
    }
}
