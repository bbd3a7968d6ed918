package com.google.firebase.messaging;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase's FirebaseMessaging: keeps the set of topics this install is subscribed
 * to, which getSubscribedTopics() reads back.
 */
public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<String>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "subscribe " + topic);
        // Any name is accepted and kept only in memory, while Firebase rejects names outside its
        // topic pattern and subscribes through its servers.
        topics.add(topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        Log.i("FirebaseMessaging", "unsubscribe " + topic);
        topics.remove(topic);
    }

    /** Not in the real API: the topics subscribed to now. */
    public synchronized Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<String>(topics));
    }
}
