/*
 * Receives push messages and routes them by whether the app is in the foreground.
 * onMessageReceived takes the body and sound from the notification part, if there is one, and
 * passes them with the data map and a formatted receipt time to handleDataPayload. Messages
 * without a data map are only logged. In the foreground, handleDataPayload sends the data fields
 * in a local "pushNotification_dialog" broadcast; in the background it posts a system notification
 * through NotificationHelper that opens MainActivity. onNewToken stores and broadcasts the token
 * in the same way as the token services.
 */
package com.norvivel.eq.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.utils.DateUtils;
import com.norvivel.core.utils.LogUtils;
import com.norvivel.eq.ui.MainActivity;
import com.norvivel.eq.utils.NotificationHelper;

import java.util.Date;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    private NotificationHelper notificationHelper;

    /**
     * 当接收到推送消息后触发的事件
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.log("GCM-" + "From: " + remoteMessage.getFrom());

        // 检查消息是否包含一个通知 payload.
        String message = null;
        String sound = null;
        // message and sound stay null for data-only messages and are passed on as null.
        if (remoteMessage.getNotification() != null) {
            message = remoteMessage.getNotification().getBody();
            LogUtils.log("GCM-Notification Body: " + message);
            sound = remoteMessage.getNotification().getSound();
        }
        LogUtils.log("remoteMessage.getFrom()+=============" + remoteMessage.getFrom());
        // 检查消息是否包含一个数据 payload.
        if (remoteMessage.getData().size() > 0) {

            LogUtils.log("GCM-Data Payload: " + remoteMessage.getData().toString());

            try {
                // imageUrl is always null from here, so handleDataPayload always takes the plain
                // notification path. The timestamp is the device's local time at receipt in the
                // pattern shown.
                handleDataPayload(remoteMessage.getData(), message, null,
                        DateUtils.formatWithPattern(new Date(), "yyyy-MM-dd HH:mm:ss"), sound);
            } catch (Exception e) {
                LogUtils.log("GCM-Exception: " + e.getMessage());
                FirebaseCrash.report(e);
            }
        }
    }


    private void handleDataPayload(Map<String, String> map, String message, String imageUrl, String timestamp, String sound) {
        LogUtils.log("GCM-push map: " + map);
        try {
            String mid = map.get("mid");
            String ctype = map.get("ctype");
            String eqtype = map.get("eqtype");
            String url = map.get("url");
            // parseBoolean gives true only for "true" in any letter case, so a missing "vibrate"
            // key gives false; other missing keys become null extras.
            boolean vibrate = Boolean.parseBoolean(map.get("vibrate"));
            // 检查该应用程序是否为前台
            if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
                // 应用是在前台 发送应用程序：msg作为一个推送通知
                Intent pushNotification = new Intent("pushNotification_dialog");
                pushNotification.putExtra("msg", message);
                pushNotification.putExtra("mid", mid);
                pushNotification.putExtra("ctype", ctype);
                pushNotification.putExtra("eqtype", eqtype);
                pushNotification.putExtra("url", url);
                pushNotification.putExtra("sound", sound);
                pushNotification.putExtra("vibrate", vibrate);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            } else {
                // app在后台创建通知之外的应用程序
                Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                resultIntent.putExtra("message", message);

                // 检查是否有消息有图片也
                if (TextUtils.isEmpty(imageUrl)) {
                    // The title is fixed at "Earthquakes" for both kinds of notification.
                    showNotification(getApplicationContext(), "Earthquakes", message, timestamp, resultIntent, sound);
                } else {
                    showImageNotification(getApplicationContext(), "Earthquakes", message, timestamp, resultIntent, imageUrl);
                }
            }
        } catch (Exception e) {
            LogUtils.log("GCM-Exception: " + e.getMessage());
            FirebaseCrash.report(e);
        }
    }

    /**
     * 发送到服务器上进行推送注册
     *
     * @param token 推送的IDs
     */
    private void sendRegistrationToServer(final String token) {
        LogUtils.log("GCM-sendRegistrationToServer: " + token);
    }

    /**
     * 持久化GCM消息onto共享偏好记录
     * we'll get the GCM registration ID here
     */
    private void saveRegistrationId(String token) {
        BaseApplication.putAppPrefString("ah_firebase_regId", token);
    }

    /**
     * token更新后立即调用
     */
    @Override
    public void onNewToken(final String refreshedToken) {
        LogUtils.log("GCM-" + TAG + "--onNewToken - regId " + refreshedToken);

        // Saving reg id to shared preferences
        saveRegistrationId(refreshedToken);
        // Sending reg id to the server
        sendRegistrationToServer(refreshedToken);

        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * 显示通知消息
     *
     * @param context 应用程序上下文
     * @param title   标题 pushnotifications
     * @param message 消息
     * @param intent  意图启动的时候通知按钮
     */
    private void showNotification(Context context, String title, String message, String timeStamp, Intent intent, String sound) {
        notificationHelper = new NotificationHelper(context);
        // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK
        // replaces any existing task, so a tap opens MainActivity in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotificationMessage(title, message, timeStamp, intent, sound);
    }

    /**
     * Same steps as showNotification, except the image URL is passed in the position where
     * showNotification passes the sound.
     */
    private void showImageNotification(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }
}
