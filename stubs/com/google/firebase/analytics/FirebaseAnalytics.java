package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics: logEvent() logs the event.
 */
public final class FirebaseAnalytics {

    public static final class Event {
        public static final String SHARE = "share";

        private Event() {
        }
    }

    public static final class Param {
        public static final String METHOD = "method";
        public static final String CONTENT_TYPE = "content_type";

        private Param() {
        }
    }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * This only writes to logcat, unlike Firebase, which queues the event for upload to Analytics.
     */
    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
    }
}
