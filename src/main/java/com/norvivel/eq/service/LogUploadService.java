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
        String str = null;
        try {
            str = StringUtils.streamToString(new FileInputStream(logFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (StringUtils.isNotBlank(str)) {
            EqApi.uploadLog(str, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                    LogUploadService.this.stopSelf();
                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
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
