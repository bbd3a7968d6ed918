/*
 * Downloads a URL into a local file with the Apache HTTP client and can resume from the bytes
 * already on disk. The one static method first deletes or measures the file. It then sends a GET,
 * with a Range header when there is something to resume, and streams the body into the file,
 * gunzipping it if the reply says gzip. Progress goes to the listener as it arrives. The streams
 * and the per-call client are released in a finally block, so a bad status throws only after
 * cleanup.
 */
package com.norvivel.core.utils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public class FileDownloader {
    /**
     * Chunk size for each read from the response and each write to the file.
     */
    private static final int BUFFER_SIZE = 8 * 1024;
    private static final int SO_TIMEOUT = 40 * 1000;// 读取数据时等待超时间：40秒
    private static final int CONNECT_TIMEOUT = 10 * 1000;// 连接等待超时时间：10秒

    /**
     * Only a 200 status, or 206 for a resumed range, counts as success. Any other status closes
     * the streams and ends in the exception below, and onComplete is not called.
     */
    public static long download(String url, File file, boolean resume,
            DownloadListener listener) throws Exception {
        // Without resume, an existing regular file is removed, so the download starts from zero
        // bytes.
        if (!resume) {
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
        // readedSize counts the bytes written by this call; -1 marks a failed request below.
        long readedSize = 0, breakPoint = 0;
        FileInputStream in = null;
        if (resume && file.exists()) {
            try {
                in = new FileInputStream(file);// 从文件中得到断点
                // The file's length, read through available() on a fresh stream, becomes the
                // resume offset. The stream is closed again before the request is sent.
                breakPoint = in.available();
            } catch (IOException e) {
                throw e;
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }
        HttpGet request = new HttpGet(url);
        // An empty or missing file leaves breakPoint at 0, so the whole file is requested. With
        // 1000 bytes on disk the header reads "bytes=1000-".
        if (breakPoint > 0) {
            request.addHeader("RANGE", "bytes=" + breakPoint + "-");
        }
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        HttpClient client = new DefaultHttpClient(params);

        InputStream istream = null;
        FileOutputStream fos = null;

        try {
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_PARTIAL) {
                istream = response.getEntity().getContent();

                // The declared body length. For a 206 it covers only the remaining range, and it
                // is taken before any gzip decoding; it is 0 or -1 when unknown.
                long totalSize = response.getEntity().getContentLength();
                Header firstHeader = response.getFirstHeader("Content-Encoding");
                if (firstHeader != null) {
                    if (firstHeader.getValue().equalsIgnoreCase("gzip")) {
                        istream = new GZIPInputStream(istream);
                    }
                }

                // Only a partial reply (the range asked for) goes after the existing bytes; a
                // server that ignores the range sends the whole file, which replaces them.
                fos = new FileOutputStream(file, resume && status == HttpURLConnection.HTTP_PARTIAL);

                byte buf[] = new byte[BUFFER_SIZE];
                int size = 0;
                int readedRatio = 0;
                // Percentage of download progress
                long percentage = 0;
                while ((size = istream.read(buf)) > 0) {
                    fos.write(buf, 0, size);
                    // Flushing each chunk keeps the written bytes on disk, where a later resumed
                    // call measures its offset.
                    fos.flush();
                    readedSize += size;

                    // notify update; without a known length (0 or -1) progress stays at 0
                    percentage = totalSize > 0 ? readedSize * 100 / totalSize : 0;
                    // The first chunk always reports, and readedRatio then climbs by 5 per report.
                    // With totalSize 1000, reaching 120 bytes gives 12; since 12 - 5 > 5, 12 is
                    // reported and readedRatio becomes 10. At 160 bytes, 16 - 5 > 10 reports 16.
                    if (readedRatio == 0
                            || (int) percentage - 5 > readedRatio) {// skip per 5%
                        readedRatio += 5;
                        if (listener != null) {
                            listener.onProgress((int) percentage);
                        }
                    }
                }
                if (readedSize < 0) {
                    readedSize = 0;
                }
            } else {
                // 文件请求异常
                readedSize = -1;
            }
        } finally {
            if (fos != null) {
                fos.close();
            }
            if (istream != null) {
                istream.close();
            }
            client.getConnectionManager().shutdown();
        }

        if (readedSize < 0) {
            throw new Exception("Download file fail: " + url);
        }
        if (listener != null) {
            listener.onComplete();
        }
        // The count covers only this call's bytes, so after a resume it is the size of the new
        // part, not of the whole file.
        return readedSize;
    }

    /**
     * Both callbacks run on the thread that called download. onComplete follows only an accepted
     * status, after the streams are closed.
     */
    public static interface DownloadListener {
        public void onComplete();

        public void onProgress(int progress);
    }

}
