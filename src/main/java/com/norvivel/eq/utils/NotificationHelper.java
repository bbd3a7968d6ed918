/*
 * Shows push messages in the notification bar and plays their alert sounds.
 * showNotificationMessage builds a notification that opens the given intent. It uses a big picture
 * when the last argument is an http address that loads, and big text otherwise. It posts the
 * notification under one fixed ID and then hands any non-address value to playSound, which maps a
 * name to the system notification sound or to a raw resource. isAppInBackground is a separate
 * static check that lets a caller tell whether this process is in the foreground.
 */
package com.norvivel.eq.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norvivel.core.utils.DateUtils;
import com.norvivel.core.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvivel.eqpro.R;

import java.util.Date;
import java.util.List;

/**
 * 推送通知：应用在后台时把推送消息显示在通知栏（带提示音或大图），前台弹框时播放提示音
 */
public class NotificationHelper {

    /**
     * The builder and the channel created on Android 8.0 and later must use the same ID, because a
     * notification posted to a channel that does not exist is not shown there.
     */
    private static final String CHANNEL_ID = "eq_push";

    /**
     * Every message uses the same ID, so each new notify call replaces the notification still
     * showing instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 100;

    private Context mContext;

    public NotificationHelper(Context context) {
        this.mContext = context;
    }

    /**
     * 本应用进程不是前台进程时即为后台
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A null process list is treated as background, so the message still goes to the
        // notification bar.
        if (processes == null)
            return true;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly after the package counts. Any importance other than
            // IMPORTANCE_FOREGROUND, such as visible or service, counts as background.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // No process with the package name means the app is not running in the foreground.
        return true;
    }

    /**
     * 显示通知，点击打开 intent
     *
     * @param timeStamp       yyyy-MM-dd HH:mm:ss
     * @param soundOrImageUrl http 开头的是大图地址，否则是提示音名称（见 playSound）
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String soundOrImageUrl) {
        // A blank message posts no notification and plays no sound, whatever the other arguments
        // are.
        if (StringUtils.isBlank(message))
            return;
        // With request code 0 and FLAG_CANCEL_CURRENT, the previous pending intent is cancelled
        // and replaced, so tapping opens the newest intent with its extras. Android 12 and later
        // require an explicit mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // When parsing yields null, setWhen is skipped and the notification keeps the builder's
        // default time.
        Date when = DateUtils.parseDateTime(timeStamp);
        if (when != null)
            builder.setWhen(when.getTime());

        // Any value starting with "http", https included, counts as a picture. Such a value is
        // never played as a sound, even when the picture fails to load and the big-text style is
        // used instead.
        boolean isImage = soundOrImageUrl != null && soundOrImageUrl.startsWith("http");
        // loadImageSync blocks the calling thread until the picture is fetched or the load fails
        // with null.
        Bitmap bitmap = isImage ? ImageLoader.getInstance().loadImageSync(soundOrImageUrl) : null;
        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().setBigContentTitle(title)
                    .setSummaryText(message).bigPicture(bitmap));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling createNotificationChannel again with an existing ID does not reset that
        // channel's importance or sound, so running this on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 声音由 playSound 播放，通知渠道本身不带声音
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
        manager.notify(NOTIFICATION_ID, builder.build());
        // Runs after notify, so the sound starts once the notification is posted. A null or blank
        // value is silenced inside playSound.
        if (!isImage)
            playSound(soundOrImageUrl);
    }

    /**
     * 播放提示音："default" 为系统通知音，"none" 或空为静音，其他为 res/raw 下同名的声音
     */
    public void playSound(String soundName) {
        // Blank and "none" both mean silent and return before any ringtone lookup.
        if (StringUtils.isBlank(soundName) || StringUtils.equals(soundName, "none"))
            return;
        Uri uri;
        if (StringUtils.equals(soundName, "default")) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/raw/" + StringUtils.toLowerCase(soundName));
        }
        // getRingtone 在声音无法打开时返回 null
        Ringtone ringtone = RingtoneManager.getRingtone(mContext, uri);
        if (ringtone != null)
            ringtone.play();
    }
}
