/*
 * Uploads the cached "zb.log" file, deletes it after a successful upload and then stops.
 * onStartCommand reads the file into a string, and a missing or blank log stops the service at
 * once. Otherwise EqApi.uploadLog sends it, and the response handler stops the service on either
 * outcome. The file is kept when the upload fails, so a later start can send it again.
 */
package com.norvivel.eq.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norvivel.core.AppPaths;
import com.norvivel.core.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class LogUploadService extends Service {

    /**
     * @see Service#onBind(Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final File logFile = AppPaths.getCacheFile("zb.log");
        String log = null;
        // A missing file only prints the exception and leaves log null, which the blank check then
        // treats as nothing to upload.
        try {
            log = StringUtils.streamToString(new FileInputStream(logFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (StringUtils.isNotBlank(log)) {
            EqApi.uploadLog(log, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUploadService.this.stopSelf();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    logFile.delete();
                    LogUploadService.this.stopSelf();
                }
            });
        } else {
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
