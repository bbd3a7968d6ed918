package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage: a push message with its sender, data payload and optional
 * notification (body, sound), made by the push host or a test with the public constructors.
 */
public final class RemoteMessage {

    public static class Notification {

        private final String body;
        private final String sound;

        /**
         * This constructor is public here, whereas Firebase gives Notification no public
         * constructor and fills it only from a received message.
         */
        public Notification(String body, String sound) {
            this.body = body;
            this.sound = sound;
        }

        public String getBody() {
            return body;
        }

        public String getSound() {
            return sound;
        }
    }

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(data));
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
