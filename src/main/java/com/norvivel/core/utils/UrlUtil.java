/*
 * Static HTTP helpers that fetch images, drawables and text from URLs and send form posts through
 * the Apache HTTP client. A cookie is kept from image responses, and a tag-stripping routine turns
 * HTML into text. Text reads funnel into readString, which rejoins the body's lines. Form posts
 * funnel into postFormWithProxy, which sets UTF-8 form encoding, an agent header and timeouts.
 * Failures in the text and post paths are logged and rethrown as AppException, while the drawable
 * and most bitmap fetchers return null instead.
 */
package com.norvivel.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Proxy;

import com.norvivel.core.AppException;
import com.norvivel.core.BaseAppContext;
import com.norvivel.core.base.AppBaseConstants;
import com.norvivel.core.services.http.AgentUtils;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;
import cz.msebera.android.httpclient.conn.params.ConnRoutePNames;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.protocol.HTTP;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class UrlUtil {
    /**
     * Holds the name=value part of the last Set-Cookie header seen by fetchBitmapWithCookie and is
     * null until one arrives. It is shared by all callers, and in this class only
     * fetchBitmapWithCookie writes it.
     */
    protected static String cookie;

    public static Drawable fetchDrawable(String urlString) {
        try {
            // Any failure, including a content object that is not a stream, is printed and gives
            // null.
            InputStream is = (InputStream) new URL(urlString).getContent();
            try {
                return Drawable.createFromStream(is, "src name");
            } finally {
                closeQuietly(is);
            }
        } catch (Exception e) {
            System.out.println("Exc=" + e);
            return null;
        }
    }

    /**
     * Errors on close are swallowed, so cleanup in a finally block cannot replace an earlier
     * result or exception.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    public static String readString(InputStream in) {
        // No charset is given, so the bytes decode with the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                in), 8192);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Each line is rejoined with "\n", turning "\r\n" endings into "\n", and the final
                // "\n" is trimmed below. For example, "a\r\nb\n" comes back as "a\nb".
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            // A read error is logged rather than thrown, and the text read so far is still
            // returned.
            LogUtils.error(e.getMessage());
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                LogUtils.error(e.getMessage());
            }
        }
        String respcontent = sb.toString();
        if (StringUtils.isNotEmpty(respcontent)) {
            return StringUtils.removeEnd(respcontent, "\n");
        }
        return respcontent;
    }

    private static void copyStream(InputStream from, OutputStream to)
            throws IOException {
        byte[] buf = new byte[4096];
        int r;
        while ((r = from.read(buf, 0, buf.length)) != -1) {
            to.write(buf, 0, r);
        }
    }

    /**
     * Runs the download on a new thread and returns at once. The caller gets no result, and errors
     * are only printed.
     */
    private static void downloadToFile(final String url, final String filePath) {
        Thread th = new Thread() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                try {
                    HttpResponse response = client.execute(httpGet);
                    final HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        File file = new File(filePath);

                        fileOutputStream = new FileOutputStream(file);
                        final byte[] buf = new byte[1024];
                        int ch = -1;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            if (length > 0) {
                            }
                        }
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        th.start();
    }

    public static Bitmap fetchBitmap(URL url) {
        BufferedInputStream in = null;
        OutputStream out = null;
        Bitmap bitmap = null;
        try {
            in = new BufferedInputStream(url.openStream(), 4 * 1024);
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 4 * 1024);
            copyStream(in, out);
            out.flush();
            // The whole body is buffered in memory before decoding. An undecodable body makes
            // decodeByteArray return null, which is passed on.
            byte[] data = dataStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return bitmap;
    }

    public static Drawable fetchDrawableFromUrl(URL url) {
        // try-with-resources closes the stream, and a read failure gives null.
        try (InputStream in = url.openStream()) {
            return Drawable.createFromStream(in, "src");
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * The body is decoded before the Set-Cookie header is read. A reply without one keeps the
     * cookie as it was.
     */
    public static Bitmap fetchBitmapWithCookie(URL url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setDoInput(true);
        con.connect();
        // For a 4xx or 5xx reply HttpURLConnection throws IOException here, before the try block,
        // and it reaches the caller.
        InputStream in = con.getInputStream();
        Bitmap bitmap;
        String cookieval;
        try {
            bitmap = BitmapFactory.decodeStream(in);
            cookieval = con.getHeaderField("Set-Cookie");
        } finally {
            closeQuietly(in);
            con.disconnect();
        }
        // Keeps only the part before the first semicolon. For example, "sid=abc; Path=/" stores
        // "sid=abc", and "sid=abc" stays whole.
        if (cookieval != null)
            cookie = cookieval.contains(";") ? cookieval.substring(0, cookieval.indexOf(";")) : cookieval;
        return bitmap;
    }

    public static String fetchString(URL url) throws IOException {
        return fetchStringWithCharset(url, "UTF-8");
    }

    public static String fetchStringWithCharset(URL url, String charset)
            throws IOException {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(url
                .openStream(), charset))) {
            StringBuffer stringBuffer = new StringBuffer();
            String newRead = null;
            do {
                // Lines are appended with no separator, so "a\nb" becomes "ab", unlike readString,
                // which keeps "\n".
                newRead = br.readLine();
                if (newRead != null) {
                    stringBuffer.append(newRead);
                }
            } while (newRead != null);
            return stringBuffer.toString();
        }
    }

    /**
     * 通过代理获取数据
     */
    public static String fetchStringViaProxy(String apiUrl) throws AppException {
        String proxyHost;
        int proxyPort;

        // 是否启用了代理
        HttpHost proxy = null;
        // The system default proxy is used only when the app setting allows it and a host is
        // configured. Otherwise proxy stays null and the request goes direct.
        boolean isUseProxy = AppBaseConstants.isProxyEnabled();
        if (isUseProxy) {
            // 判断是否有net代理
            proxyHost = Proxy.getDefaultHost();
            proxyPort = Proxy.getDefaultPort();
            if (StringUtils.isNotEmpty(proxyHost)) {
                proxy = new HttpHost(proxyHost, proxyPort);
                LogUtils.debug("[UrlUtil]Proxy->:" + proxyHost);
            }
        }

        return fetchStringWithProxy(apiUrl, proxy);
    }

    /**
     * 通过代理获取数据
     */
    public static String fetchStringWithProxy(String apiUrl, HttpHost proxy)
            throws AppException {
        try {
            HttpGet httpRequest = new HttpGet(apiUrl);
            HttpClient httpclient = new DefaultHttpClient();

            if (proxy != null) {
                httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);// 设置代理
            }

            // The status is not checked, so the body of any reply, error pages included, goes to
            // readString. No timeouts are set on this client.
            HttpResponse httpResponse = httpclient.execute(httpRequest);

            HttpEntity entity = httpResponse.getEntity();
            InputStream inputStream = entity.getContent();
            return readString(inputStream);
        } catch (UnknownHostException e) {
            LogUtils.error("[UrlUtil] ->Get ExceptionNoNetworkAvailable-域名无法解析->" + e.getMessage());
            throw AppException.http(e);
        } catch (Exception e) {
            LogUtils.error("[UrlUtil] ->Get ExceptionRestNoAvailable-Rest服务异常->" + e.getMessage());
            throw AppException.http(e);
        }
    }

    /**
     * 将get方式的url拆分为参数，以post方式提交
     */
    public static String fetchStringWithParams(String getUrl)
            throws AppException {
        String[] splits = StringUtils.split(getUrl, "?");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (splits.length == 2) {
            String paramStr = splits[1];
            List<String> paramList = StringUtils.splitToList(paramStr, "&");
            for (String param : paramList) {
                String[] keyvalue = StringUtils.split(param, "=");
                // A pair that does not split into exactly two parts, such as "flag" or "a=b=c", is
                // dropped.
                if (keyvalue.length == 2) {
                    params.add(new BasicNameValuePair(keyvalue[0], StringUtils
                            .decode(keyvalue[1])));
                }
            }
        }

        // When the first split does not give two parts, no fields are collected and splits[0] is
        // the target.
        return postForm(splits[0], params);
    }

    /**
     * 发送POST请求
     */
    @Deprecated
    private static String postRawData(String apiUrl, String postData)
            throws Exception {
        try {
            HttpPost httpRequest = new HttpPost(apiUrl);
            // The string is sent as given and labelled as a form, but it is not encoded here. This
            // path sets no timeouts, proxy or agent header.
            StringEntity se = new StringEntity(postData);
            se.setContentType("application/x-www-form-urlencoded");
            httpRequest.setEntity(se);

            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse httpResponse = httpclient.execute(httpRequest);

            HttpEntity resEntity = httpResponse.getEntity();
            InputStream inputStream = resEntity.getContent();
            return readString(inputStream);
        } catch (UnknownHostException e) {
            LogUtils.error("ExceptionNoNetworkAvailable->" + e.getMessage());
            throw AppException.http(e);
        } catch (Exception e) {
            LogUtils.error("ExceptionRestNoAvailable->" + e.getMessage());
            throw AppException.http(e);
        }
    }

    /**
     * Post方式提交表单
     */
    public static String postForm(String apiUrl, List<NameValuePair> params)
            throws AppException {
        HttpHost proxy = null;

        // The proxy is always null, so form posts go direct.
        return postFormWithProxy(apiUrl, params, proxy);
    }

    /**
     * Post方式提交表单, 支持代理
     */
    private static String postFormWithProxy(String apiUrl, List<NameValuePair> params, HttpHost proxy)
            throws AppException {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpRequest = new HttpPost(apiUrl);
            httpRequest.setHeader("Content-Type",
                    "application/x-www-form-urlencoded");
            UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(
                    params, HTTP.UTF_8);
            httpRequest.setEntity(encodedFormEntity);

            if (proxy != null) {
                httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);// 设置代理
            }

            // Each post carries the app's agent string in the Zb-Agent header.
            httpRequest.setHeader("Zb-Agent", AgentUtils.getUserAgent(BaseAppContext.getInstance()));

            // 设置连接超时和 Socket 超时
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
            // Timeouts go on the request's params, 15 s to connect and 20 s between reads, while
            // the proxy sits on the client's params above.
            httpRequest.setParams(httpParams);

            HttpResponse httpResponse = httpclient.execute(httpRequest);

            HttpEntity entity = httpResponse.getEntity();
            InputStream inputStream = entity.getContent();
            return readString(inputStream);
        } catch (UnknownHostException e) {
            LogUtils.error("[UrlUtil] ->Post ExceptionNoNetworkAvailable-域名无法解析->" + e.getMessage());
            throw AppException.http(e);
        } catch (HttpHostConnectException e) {
            LogUtils.error("[UrlUtil] ->Post ExceptionRestNoAvailable-Rest服务异常->" + e);
            throw AppException.http(e);
        } catch (ConnectException e) {
            LogUtils.error("[UrlUtil] ->Post ExceptionRestNoAvailable-Rest服务异常->" + e);
            throw AppException.http(e);
        } catch (Exception e) {
            LogUtils.error("[UrlUtil] ->Post ExceptionRestNoAvailable-Rest服务异常->" + e);
            throw AppException.http(e);
        }
    }

    /**
     * 发送表单请求
     */
    public static String postMap(String apiUrl, Map<String, String> param)
            throws AppException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // Fields follow the map's iteration order, and a null map fails here with a
        // NullPointerException.
        for (Map.Entry<String, String> entry : param.entrySet()) {
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        return postForm(apiUrl, params);
    }

    protected String stripHtml(String content) {
        // </p>替换为换行
        content = content.replace("</p>", "\n");

        // <br />替换为换行
        content = content.replace("<br />", "\n");

        // 去掉其它的<>之间的东西
        Pattern pattern = Pattern.compile("(?s)<[/!]*?[^<>]*?>");
        content = pattern.matcher(content).replaceAll("");
        // &nbsp;替换为空格
        content = content.replace("&nbsp;", " ");
        // Only these named entities are translated. "&amp;", "&lt;" and numeric entities stay as
        // written.
        content = content.replace("&rdquo;", "”");
        content = content.replace("&ldquo;", "“");
        content = content.replace("&mdash;", "—");
        content = content.replace("&lsquo;", "‘");
        content = content.replace("&rsquo;", "’");
        content = content.replace("&middot;", "·");

        return content;
    }

}
