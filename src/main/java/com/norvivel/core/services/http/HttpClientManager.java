/*
 * Owns one shared loopj AsyncHttpClient for the app, created on the first getHttpClient call and
 * rebuilt by refreshHttpClient. Each build sets a persistent cookie store and the User-Agent, then
 * adds the cookie saved in the app properties as a header. post logs the URL and sends through the
 * shared client.
 */
package com.norvivel.core.services.http;

import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.norvivel.core.BaseAppContext;
import com.norvivel.core.base.BaseApplication;

/**
 * 全局共享的异步 HTTP 客户端（loopj AsyncHttpClient），带 Cookie 存储和 User-Agent
 */
public class HttpClientManager {

    private static final String TAG = "HttpClientManager";

    private static AsyncHttpClient httpClient;

    public static synchronized AsyncHttpClient getHttpClient() {
        if (httpClient == null) {
            refreshHttpClient();
        }
        return httpClient;
    }

    /**
     * Builds a new client. The cookie store is persistent, so the session cookie set by the
     * server at login carries over; the saved "cookie" property is also sent as a header.
     */
    public static synchronized void refreshHttpClient() {
        BaseApplication context = BaseApplication.getInstance();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(context));
        client.setUserAgent(AgentUtils.getUserAgent(context));
        // Assigned before setCookie, since setCookie calls getHttpClient. With the field already
        // set, that call returns this client instead of building another, and the same thread may
        // reenter the class lock.
        httpClient = client;
        if (context instanceof BaseAppContext) {
            setCookie(getCookie((BaseAppContext) context));
        }
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        Log.d(TAG, "POST " + url);
        getHttpClient().post(url, params, handler);
    }

    public static void setCookie(String cookie) {
        if (!TextUtils.isEmpty(cookie)) {
            // Added as a default header, so it goes with every later request of this client; an
            // empty or null cookie adds nothing.
            getHttpClient().addHeader("Cookie", cookie);
        }
    }

    public static String getCookie(BaseAppContext appContext) {
        return appContext.getProperty("cookie");
    }
}
