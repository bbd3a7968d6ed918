/*
 * Stores each new push messaging token in app preferences under "ah_firebase_regId" and logs it
 * through sendRegistrationToServer. It then announces the token with a local
 * "registrationComplete" broadcast that carries it as "token", the same steps
 * MyFirebaseInstanceIDService follows.
 */
package com.norvivel.eq.service;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.utils.LogUtils;

public class MyFirebaseInstanceIDServiceV2 extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseInstanceIDServiceV2.class.getSimpleName();

    /**
     * 发送到服务器上进行推送注册
     *
     * @param token 推送的IDs
     */
    private void sendRegistrationToServer(final String token) {
        LogUtils.log("sendRegistrationToServer: " + token);
    }

    /**
     * 持久化GCM消息onto共享偏好记录
     * we'll get the GCM registration ID here
     */
    private void saveRegistrationId(String token) {
        BaseApplication.putAppPrefString("ah_firebase_regId", token);
    }

    /**
     *  token更新后立即调用
     */
    @Override
    public void onNewToken(final String refreshedToken) {
        // Saving reg id to shared preferences
        saveRegistrationId(refreshedToken);
        // Sending reg id to the server
        sendRegistrationToServer(refreshedToken);

        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Receivers registered with LocalBroadcastManager for "registrationComplete" read the
        // token from the "token" extra; the broadcast stays inside this app's process.
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

        LogUtils.log(TAG + "--onNewToken:  " + refreshedToken);
    }

}
