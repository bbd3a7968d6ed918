/*
 * Downloads an update package for the app and hands it to the system installer, showing progress
 * in a custom notification. onStartCommand reads the "downloadUrl" extra and, when external
 * storage is mounted, first looks in the cache "upgrade" folder for a copy that was already
 * downloaded and can be parsed, and installs that directly. Otherwise it posts the progress
 * notification and starts UpgradeDownloadThread, which downloads through FileDownloader with
 * progressListener. The listener's onComplete checks the file and posts MSG_SUCCESS or MSG_FAILED
 * to handler, which shows a toast and then either installs or drops the notification. downloadUrl,
 * upgradeDir, apkFile and the notification objects are fields shared by the main thread, the
 * worker and the listener, so onStartCommand must set them before the thread starts.
 */
package com.norvivel.eq.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.norvivel.core.utils.FileDownloader;
import com.norvivel.core.utils.LogUtils;
import com.norvivel.core.utils.StorageUtils;
import com.norvivel.eqpro.R;

import java.io.File;
import java.net.URLEncoder;

/**
 * APP更新
 */
public class AppUpgradeService extends Service {

    public final static int STATE_INIT = 0;
    public final static int STATE_RUNNING = 1;

    /** NOTIFICATION_ID. */
    public final static int NOTIFICATION_ID = 100;

    /**
     * Message codes for handler: MSG_FAILED comes from a download exception or from a file that
     * fails the package check, and MSG_SUCCESS only after that check passes.
     */
    private final static int MSG_FAILED = -1;
    private final static int MSG_SUCCESS = 0;

    private final static int UPGRADE_REQUEST_CODE = 0;

    private String downloadUrl = null;

    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private PendingIntent contentIntent = null;

    private File upgradeDir = null;
    private File apkFile = null;

    /**
     * This Handler is created during field initialization on the main thread, so it is tied to the
     * main looper; the worker thread and the listener post here so that toasts and the installer
     * start on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FAILED:
                    // 下载失败
                    Toast.makeText(AppUpgradeService.this.getApplicationContext(),
                            R.string.upgrade_download_failed, Toast.LENGTH_LONG).show();
                    notificationManager.cancel(NOTIFICATION_ID);
                    break;
                case MSG_SUCCESS:
                    Toast.makeText(AppUpgradeService.this.getApplicationContext(),
                            R.string.upgrade_download_success, Toast.LENGTH_LONG).show();
                    // apkFile is the field set by UpgradeDownloadThread, so this installs the file
                    // that was just downloaded and checked.
                    installApk(apkFile);
                    break;
            }
        }
    };

    // 文件下载回调
    private FileDownloader.DownloadListener progressListener =
            new FileDownloader.DownloadListener() {

                // Hides the progress row and reposts the notification with sound, then checks the
                // file. The notification is cancelled right after the result message is queued, so
                // the toast and the installer are what the user ends up seeing.
                @Override
                public void onComplete() {
                    // 通知下载完毕
                    notification.contentView
                            .setViewVisibility(R.id.upgrade_progress_layout,
                                    View.GONE);
                    notification.defaults = Notification.DEFAULT_SOUND;
                    notification.contentIntent = contentIntent;
                    notification.contentView.setTextViewText(R.id.upgrade_progress_text,
                            "下载完成。");
                    notificationManager.notify(NOTIFICATION_ID, notification);

                    // A missing file or one that is no package is a failed download
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_FAILED;
                    if (apkFile.exists() && apkFile.isFile()) {
                        // 校验文件是否合法
                        if (isApkValid(apkFile.getPath())) {
                            msg.what = MSG_SUCCESS;
                        }
                    }
                    handler.sendMessage(msg);
                    notificationManager.cancel(NOTIFICATION_ID);
                }

                @Override
                public void onProgress(int progress) {
                    // The bar maximum is 100, so progress is read as a percentage. Each call
                    // reposts under the same id, which replaces the earlier notification rather
                    // than adding another.
                    notification.contentView.setProgressBar(
                            R.id.upgrade_progress_bar, 100,
                            progress, false);
                    notification.contentView.setTextViewText(R.id.upgrade_progress_text,
                            progress + "%");
                    notificationManager.notify(NOTIFICATION_ID, notification);
                }

            };


    /**
     * 校验apk文件是否合法
     */
    public boolean isApkValid(String apkFilePath) {
        // getPackageArchiveInfo returns null when the file cannot be parsed as a package, so a
        // truncated or non-package file yields false; any exception is logged and reported and
        // also yields false.
        boolean result = false;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(apkFilePath,
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.report(e);
        }
        return result;
    }

    public void installApk(File file) {
        // A file URI with the package-archive MIME type routes the view intent to the system
        // installer. FLAG_ACTIVITY_NEW_TASK is needed because a service has no task of its own to
        // start an activity in.
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        this.startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LogUtils.log(
                "start AppUpgradeService onCreate----------------");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.log(
                "start AppUpgradeService onStartCommand----------------");
        // A sticky restart after the process was killed brings no intent, so no URL to fetch
        if (intent == null) {
            this.stopSelf();
            return START_NOT_STICKY;
        }
        downloadUrl = intent.getStringExtra("downloadUrl");


        // When external storage is not mounted, this whole block is skipped and neither a
        // notification nor a download is started.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // 判断更新目录是否存在
            upgradeDir = new File(StorageUtils.getExternalCacheDir(this) + "/upgrade/");

            if (upgradeDir.exists()) {
                // 如果要升级的版本已经下载，直接调用安装
                File file = new File(upgradeDir.getPath() + "/" + URLEncoder.encode(downloadUrl));

                // A cached copy is reused only if it is a regular file that parses as a package;
                // anything else falls through to a fresh download.
                if (file.exists() && file.isFile() && isApkValid(file.getPath())) {
                    installApk(file);

                    this.stopSelf();
                    // Nothing is downloaded in this branch, so the service stops as soon as the
                    // file is handed to the installer.
                    return super.onStartCommand(intent, flags, startId);
                }
            }

            notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notification = new Notification();
            notification.contentView = new RemoteViews(
                    getApplication().getPackageName(), R.layout.notification_upgrade);
            Intent clickIntent = new Intent();
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            clickIntent.setClass(getApplication().getApplicationContext(),
                    AppUpgradeService.class);
            // The tap target is built once and kept in contentIntent so that onComplete can attach
            // it again to the finished notification.
            contentIntent = PendingIntent.getActivity(this,
                    UPGRADE_REQUEST_CODE, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notification.icon = R.drawable.ic_launcher;
            notification.tickerText = "开始下载";
            notification.contentIntent = contentIntent;
            notification.contentView.setProgressBar(
                    R.id.upgrade_progress_bar, 100, 0, false);
            notification.contentView.setTextViewText(R.id.upgrade_progress_text, "0%");

            // Cancelling first removes any notification left under the same id by an earlier run
            // before the new 0% one is shown.
            notificationManager.cancel(NOTIFICATION_ID);
            notificationManager.notify(NOTIFICATION_ID, notification);

            new UpgradeDownloadThread().start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    class UpgradeDownloadThread extends Thread {
        @Override
        public void run() {
            // Repeats the storage check and rebuilds upgradeDir if it was never set. The folder is
            // created if needed, and if it cannot be created nothing is downloaded.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (null == upgradeDir)
                    upgradeDir = new File(StorageUtils.getExternalCacheDir(AppUpgradeService.this) +
                            "/upgrade/");
                if (upgradeDir.exists() || upgradeDir.mkdirs()) {
                    apkFile = new File(upgradeDir.getPath() + "/" + URLEncoder.encode(downloadUrl));
                    // Checked again because onStartCommand looks for a cached copy only when the
                    // folder already existed.
                    if (apkFile.exists() && apkFile.isFile() && isApkValid(apkFile.getPath())) {
                        installApk(apkFile);
                    } else {
                        // Any exception from the download becomes MSG_FAILED, so the main thread
                        // shows the failure toast and cancels the notification.
                        try {
                            // 开始下载
                            FileDownloader.download(downloadUrl, apkFile,
                                    false, progressListener);
                        } catch (Exception e) {
                            // 下载失败
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_FAILED;
                            handler.sendMessage(msg);
                            e.printStackTrace();
                            FirebaseCrash.report(e);
                        }
                    }
                }
            }
            // Reached on every path, including a skipped download, so the service always stops
            // itself when the thread ends.
            AppUpgradeService.this.stopSelf();
        }
    }
}
