package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Analytics: logEvent() logs the event and keeps it, in order, in a list
 * that getLoggedEvents() reads back.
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
    private static final List<Pair<String, Bundle>> EVENTS = new ArrayList<Pair<String, Bundle>>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
        synchronized (EVENTS) {
            EVENTS.add(Pair.create(name, params == null ? null : new Bundle(params)));
        }
    }

    /** Not in the real API: the events logged so far (name, params), oldest first. */
    public static List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (EVENTS) {
            return Collections.unmodifiableList(new ArrayList<Pair<String, Bundle>>(EVENTS));
        }
    }
}
