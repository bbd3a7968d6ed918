/*
 * Downloads a file over HTTP into an app cache folder for a bound client and opens the result with
 * the installer. Progress is reported in 10% steps through an ongoing notification and an optional
 * ProgressCallback. onBind takes the URL and title from the intent and derives savePath and the
 * notification text. The client then calls DownloadBinder.startDownload, which posts the
 * notification and runs downloadRunnable on a worker thread. downloadFile streams the response to
 * disk and posts to progressHandler: what 1 carries a percentage, what 0 means finished and what 2
 * cancels the notification. progress, downloadSuccess and downloadFinished are shared fields that
 * the client polls through the binder.
 */
package com.norvivel.eq.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.google.firebase.crash.FirebaseCrash;
import com.norvivel.core.AppPaths;
import com.norvivel.core.services.download.ProgressCallback;
import com.norvivel.core.utils.NetworkUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.eq.ui.MainActivity;
import com.norvivel.eqpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载更新服务
 */
public class DownloadService extends Service {

    private static final int NOTIFICATION_ID = 0;

    public static final String EXTRA_DOWNLOAD_URL = "download_url";
    public static final String EXTRA_TITLE = "title";
    private final String cacheFolder = "download";

    private Thread downloadThread;

    private Notification notification;

    private int progress;

    private NotificationManager notificationManager;

    private boolean downloadSuccess;
    private ProgressCallback progressCallback;

    private String downloadUrl;
    // 资源只能在onCreate之后读取
    private String progressTipFormat;
    /**
     * Holds the cache folder path at first; onBind appends the last URL segment with its leading
     * slash, e.g. the folder path plus "/eq.apk".
     */
    private String savePath = AppPaths.getCachePath(cacheFolder);
    private boolean downloadFinished = false;

    private DownloadBinder binder;
    /**
     * Kept so the handler and the other inner classes can use the service as a Context.
     */
    private Context context = this;

    /**
     * Created on the main thread at field initialization, so every case runs on the main looper
     * even though the messages come from the download thread.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    notificationManager.cancel(NOTIFICATION_ID);
                    installDownloadedApk();
                    break;
                case 1:
                    int rate = msg.arg1;
                    // Below 100 only the text and bar of the custom view change. At 100 the
                    // notification becomes auto-cancelling, loses its custom view and opens
                    // MainActivity with "completed" set to "yes" when tapped, and the service
                    // marks itself finished and stops.
                    if (rate < 100) {
                        RemoteViews contentview = notification.contentView;
                        contentview.setTextViewText(R.id.tv_download_state, progressTipFormat + "(" + rate + "%)");
                        contentview.setProgressBar(R.id.pb_download, 100, rate, false);
                    } else {
                        //下载完毕后变换通知形式
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notification.contentView = null;
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("completed", "yes");
                        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        downloadFinished = true;
                        DownloadService.this.stopSelf();
                    }
                    // Runs for both branches, so the 100% form replaces the progress form under
                    // the same id; case 0, sent after the read loop, then cancels it and starts
                    // the install.
                    notificationManager.notify(NOTIFICATION_ID, notification);
                    break;
                // Sent after a failed download and by DownloadBinder.cancelDownload. It only
                // removes the notification and leaves any running download thread alone.
                case 2:
                    notificationManager.cancel(NOTIFICATION_ID);
                    break;
            }
        }
    };

    /**
     * 启动下载线程
     */
    private void startDownloadThread() {
        downloadThread = new Thread(downloadRunnable);
        downloadThread.start();
    }

    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            //检查缓存目录是否存在，不存在先新建
            File dir = AppPaths.getCacheDir(cacheFolder);
            // savePath points inside this folder, so the folder has to exist before
            // FileOutputStream opens the file.
            if (!dir.exists())
                dir.mkdirs();
            //生成保存文件
            File file = new File(savePath);
            //下载文件
            try {
                downloadFile(downloadUrl, file);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrash.report(e);
                // 下载失败：去掉通知，下载已结束（downloadSuccess 仍为 false）
                progressHandler.sendEmptyMessage(2);
                downloadFinished = true;
                DownloadService.this.stopSelf();
            }
        }
    };

    /**
     * 获取url最后一个"/"后的文件名
     */
    private String getFileName(String url) {
        if (url == null || StringUtils.isEmpty(url))
            return "";
        int index = url.lastIndexOf("/");
        return url.substring(index);
    }

    /**
     * 安装下载好的apk文件
     */
    private void installDownloadedApk() {
        File apkFile = new File(savePath);
        // Does nothing when no file was written.
        if (!apkFile.exists())
            return;
        NetworkUtils.installApk(context, apkFile);
    }

    private void showNotification() {
        String tickerText = getString(R.string.download_ready);
        long when = System.currentTimeMillis();
        notification = new Notification(R.drawable.ic_launcher, tickerText, when);
        // FLAG_ONGOING_EVENT keeps the progress notification from being swiped away until the
        // handler turns it into an auto-cancel notification at 100%.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        RemoteViews contentview = new RemoteViews(getPackageName(), R.layout.download_notification_show);
        // By this point onBind has already filled progressTipFormat with the title, so the first
        // text shows no percentage.
        contentview.setTextViewText(R.id.tv_download_state, progressTipFormat);
        notification.contentView = contentview;
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = contentIntent;
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * 另开线程执行下载
     */
    private void startDownload() {
        // Reset before each run so that a client polling isDownloadSuccess does not see an earlier
        // result.
        downloadSuccess = false;
        startDownloadThread();
    }

    /**
     * 下载的通讯类
     */
    public class DownloadBinder extends Binder {
        /**
         * 设置下载的进度监听
         */
        public void setProgressCallback(ProgressCallback progressCallback) {
            // The callback is invoked from the download thread inside downloadFile with the same
            // step values as the notification, so it runs off the main thread.
            DownloadService.this.progressCallback = progressCallback;
        }

        /**
         * 标记下载成功
         */
        public void markSuccess() {
            // Lets the client set the flag itself; downloadFile also sets it after a complete
            // read.
            downloadSuccess = true;
        }

        /**
         * 取消下载通知
         */
        public void cancelDownload() {
            progressHandler.sendEmptyMessage(2);
        }

        /**
         * 获取当前进度
         */
        public int getProgress() {
            return progress;
        }

        /**
         * 是否成功下载
         */
        public boolean isDownloadSuccess() {
            return downloadSuccess;
        }

        /**
         * 是否下载完毕
         */
        public boolean isDownloadFinished() {
            return downloadFinished;
        }

        /**
         * 执行下载动作
         */
        public void startDownload() {
            // A new download starts only when none is running. progress is reset and the
            // notification is shown on the calling thread before the worker starts.
            if (downloadThread == null || !downloadThread.isAlive()) {
                progress = 0;
                showNotification();
                new Thread() {
                    @Override
                    public void run() {
                        DownloadService.this.startDownload();
                    }
                }.start();
            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The URL and title come only from the binding intent. progressTipFormat was read from
        // resources in onCreate and is formatted with the title here, which relies on onCreate
        // having run first.
        downloadUrl = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
        savePath += getFileName(downloadUrl);
        progressTipFormat = String.format(progressTipFormat, intent.getStringExtra(EXTRA_TITLE));
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        progressTipFormat = getString(R.string.download_tip1);

        binder = new DownloadBinder();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        stopForeground(true);
    }

    /**
     * 下载文件
     *
     * @param url            远程地址
     * @param file           保存到本地的文件
     * @return 下载的文件大小
     */
    public long downloadFile(String url, File file) throws Exception {
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            //根据response获取输入流
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts are 10 seconds to connect and 20 seconds per read. A timeout reaches
            // downloadRunnable as an exception, and it cancels the notification. Only 404 is
            // rejected explicitly; other error statuses make getInputStream throw.
            conn.setRequestProperty("User-Agent", "PacificHttpClient");
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            int filesize = conn.getContentLength();// 根据响应获取文件大小
            if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
                throw new Exception("fail!");
            in = conn.getInputStream();
            out = new FileOutputStream(file, false);
            byte buf[] = new byte[1024];
            int len = 0;
            int downLoadPercent = 0;
            long written = 0;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                written += len;
                // The first chunk always sends a step, and later chunks send one once the real
                // percentage is at least 10 points past the last step sent. For a 2000-byte file
                // read as 1024 and then 976 bytes, the first chunk is 51%, so the step becomes
                // max(10, 50) = 50; the second is 100%, so the step becomes max(60, 100) = 100,
                // which the handler treats as finished.
                if (downLoadPercent == 0 || (int) (100 * written / filesize) - 10 >= downLoadPercent) {
                    downLoadPercent += 10;// 每隔10%发送一个消息
                    // 块数少的小文件跟上已下载的整十进度，最后一块到100
                    downLoadPercent = Math.max(downLoadPercent, (int) (100 * written / filesize) / 10 * 10);
                    progress = downLoadPercent;
                    //消息
                    Message message = progressHandler.obtainMessage();
                    message.what = 1;
                    message.arg1 = downLoadPercent;
                    progressHandler.sendMessage(message);
                    //进度
                    if (progressCallback != null)
                        progressCallback.onProgress(progress);
                }
            }
            //发送停止
            progressHandler.sendEmptyMessage(0);
            downloadSuccess = true;
            return written;
        } finally {
            if (conn != null)
                conn.disconnect();
            if (in != null)
                in.close();
            if (out != null)
                out.close();
        }
    }
}
