/*
 * Static helpers that turn app requests, tapped web links and calls from page scripts into screen
 * launches, downloads and image previews. Most page launches build an Intent for
 * SimpleBackActivity or SimpleNoActionBarActivity that carries a page value under
 * "BUNDLE_KEY_PAGE" and an argument Bundle under "BUNDLE_KEY_ARGS". The open* methods fill that
 * bundle with keys such as "from", "type", "id" or "browser_url". WebViews set up by
 * configureWebView send every link through routeUrl, which chooses between the image preview, an
 * in-app object parsed by URLsUtils, and the in-app browser page. addWebScript exposes an object
 * named "android" to page scripts, and work that touches views is posted to the main thread.
 */
package com.norvivel.eq.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.viewpager.widget.PagerAdapter;

import com.norvivel.core.BaseAppContext;
import com.norvivel.core.base.BaseActivity;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.base.BaseUIHelper;
import com.norvivel.core.services.callback.ServiceCallback;
import com.norvivel.core.services.callback.WebAppInterface;
import com.norvivel.eq.utils.AppUtils;
import com.norvivel.eq.utils.URLsUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.core.utils.NetworkUtils;
import com.norvivel.core.utils.LogUtils;
import com.norvivel.core.utils.ListUtils;
import com.norvivel.core.utils.ImageLoadHelper;
import com.norvivel.core.widget.GestureImageView;
import com.norvivel.core.widget.HackyViewPager;
import com.norvivel.eq.bean.AppPush;
import com.norvivel.eq.bean.SimpleBackPage;
import com.norvivel.eq.bean.eq.EarthQuake;
import com.norvivel.eq.service.DownloadService;
import com.norvivel.eqpro.R;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class directly and never need an instance.
 */
public class PageNavigator extends BaseUIHelper {

    /**
     * Fill with String.format using five arguments in this order: extra head markup, the body
     * class, text before the content div, the content itself, and text after it.
     */
    public static final String PAGE_TEMPLATE_HTML = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"application/vnd.wap.xhtml+xml;charset=utf-8\"/><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/>%s</head><body class='%s'><div class='article_body'>%s<div id=\"content\" class=\"content\">%s</div>%s</body></html>";

    public static final String HEAD_ASSETS_HTML = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/common/common.css\">" +
            "<script type=\"text/javascript\" src=\"file:///android_asset/common/detail.js\"></script>";

    /**
     * Holds exactly the same markup as HEAD_ASSETS_HTML.
     */
    public static final String HEAD_ASSETS_HTML_COPY = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/common/common.css\">" +
            "<script type=\"text/javascript\" src=\"file:///android_asset/common/detail.js\"></script>";

    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    public static final int CODE_FOUR = 4;
    public static final int CODE_FIVE = 5;
    public static final int CODE_SIX = 6;

    /**
     * Marks the nearby list with "from" set to "nearBy" so the page can tell how it was reached.
     */
    public static void openNearBy(BaseActivity mActivity) {
        Bundle arg = new Bundle();
        arg.putString("from", "nearBy");
        startPage(mActivity, SimpleBackPage.EQ_NEAR, arg);
    }

    /**
     * Passes an empty bundle, so the page still receives an args extra that is not null.
     */
    public static void openNotificationPage(Context mContext) {
        Bundle arg = new Bundle();
        startPage(mContext, SimpleBackPage.NOTIFICATION, arg);
    }


    /**
     * Starts RegisterActivity directly rather than through a page host, so it gets no page value
     * or args.
     */
    public static void openRegister(Context mContext) {
        Intent regIntent = new Intent(mContext, RegisterActivity.class);
        mContext.startActivity(regIntent);
    }


    /**
     * Only the page value is sent; with no "BUNDLE_KEY_ARGS" extra the host gets no argument
     * bundle.
     */
    public static void startSimpleBackPage(Context mContext,
                                           SimpleBackPage page) {
        Intent intent = new Intent(mContext, SimpleBackActivity.class);
        intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
        mContext.startActivity(intent);
    }

    /**
     * Flag 0 means no intent flags are set.
     */
    public static void startPage(Context mContext, SimpleBackPage page,
                                 Bundle args) {
        startPageWithFlags(mContext, page, args, 0);
    }

    /**
     * Only flag 1 changes anything: it sets FLAG_ACTIVITY_NEW_TASK, which lets a context that is
     * not an Activity start the page. openEqDetail passes its ispush value here, so pushed quakes
     * use this path.
     */
    public static void startPageWithFlags(Context mContext,
                                          SimpleBackPage page, Bundle args, int flag) {
        Intent intent = new Intent(mContext, SimpleBackActivity.class);
        if (flag == 1)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("BUNDLE_KEY_ARGS", args);
        intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
        mContext.startActivity(intent);
    }

    /**
     * The result comes back to mContext's onActivityResult with the same requestCode.
     */
    public static void startPageForResult(Activity mContext,
                                          SimpleBackPage page, Bundle args, int requestCode) {
        Intent intent = new Intent(mContext, SimpleBackActivity.class);
        intent.putExtra("BUNDLE_KEY_ARGS", args);
        intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
        mContext.startActivityForResult(intent, requestCode);
    }

    /**
     * Behaves like startPageForResult, plus the optional clear-top flag.
     */
    public static void startPageForResultWithFlags(Activity mContext,
                                                   SimpleBackPage page, Bundle args, int requestCode, int flag) {
        Intent intent = new Intent(mContext, SimpleBackActivity.class);
        // setFlags replaces any flags already on the intent. Here flag 1 means clear top; a new
        // task would hand back a cancelled result at once.
        if (flag == 1)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("BUNDLE_KEY_ARGS", args);
        intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
        mContext.startActivityForResult(intent, requestCode);
    }

    public static void startNoActionBarPage(Context mContext,
                                            SimpleBackPage page, Bundle args) {
        // Flag 0 leaves the intent without flags.
        startNoActionBarPageWithFlags(mContext, page, args, 0);
    }


    public static void startNoActionBarPageWithFlags(Context mContext,
                                                     SimpleBackPage page, Bundle args, int flag) {
        Intent intent = new Intent(mContext, SimpleNoActionBarActivity.class);
        // addFlags keeps any flags already on the intent; on this fresh intent it has the same
        // effect as setFlags.
        if (flag == 1)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("BUNDLE_KEY_ARGS", args);
        intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
        mContext.startActivity(intent);
    }

    /**
     * Used by openCreateFilter with request code 110; the result returns to mContext.
     */
    public static void startNoActionBarPageForResult(Activity mContext,
                                                     SimpleBackPage page, Bundle args, int requestCode) {
        Intent intent = new Intent(mContext, SimpleNoActionBarActivity.class);
        intent.putExtra("BUNDLE_KEY_ARGS", args);
        intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
        mContext.startActivityForResult(intent, requestCode);
    }

    /**
     * 渲染页面js接口JAVA解析
     *
     * @param mContext
     * @param url
     */
    public static void routeUrl(Context mContext, String url) {
        // A null link is ignored without any error.
        if (url == null)
            return;
        // 特殊直接连接KEY
        if (url.startsWith(PageNavigator.IMAGE_PREVIEW_PREFIX)) {
            // The preview prefix is exactly 30 characters, so this keeps only the JSON after it,
            // for example {"index":2,"urls":"a.jpg,b.jpg"}.
            url = url.substring(30);
            JSONObject action = null;
            try {
                // optInt gives 0 when "index" is missing, while a missing "urls" makes getString
                // throw, which is caught below so no preview opens. These URLs are used as given,
                // without the host prefix the script interface adds.
                action = new JSONObject(url);
                showImagePreview(mContext, action.optInt("index"), action.getString("urls").split(","));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // When the parsed link has a non-blank object key it goes to openObject, and object types
        // with no case there open nothing. Every other link goes to openUrl.
        URLsUtils urLsUtils = URLsUtils.parseURL(url);
        if (urLsUtils != null && StringUtils.isNotBlank(urLsUtils.getObjKey())) {
            openObject(mContext, urLsUtils.getObjType(), urLsUtils.getObjId(), urLsUtils.getObjKey());
        } else {
            openUrl(mContext, url);
        }
    }

    /**
     * Intent action names kept here as shared constants; this class neither sends nor receives
     * them.
     */
    public final static String ACTION_WRITE_TIPS = "com.norvivel.eq.notify.view.write.tips";
    public final static String ACTION_OPEN_FILTER = "com.norvivel.eq.notify.view.open.filter";
    public final static String ACTION_OPEN_CUSTOM = "com.norvivel.eq.notify.view.open.custom";
    public final static String ACTION_USER_CHANGE = "com.norvivel.eq.action.USER_CHANGE";
    public final static String ACTION_PAGE_CHANGE_FRAGMENT = "com.norvivel.eq.notify.view.page_change_fragment";
    public final static String ACTION_REFRESH_AVATAR = "com.norvivel.eq.notify.view.refresh.avater";
    public final static String ACTION_SHOW_REDDOT = "com.norvivel.eq.notify.view.show.reddot";

    /**
     * Its length matches the substring offset of 30 in routeUrl; changing one means changing the
     * other.
     */
    private static final String IMAGE_PREVIEW_PREFIX = "ima-api:action=showImage&data=";

    /**
     * 为WebView注册js接口,处理图片预览和结果回调
     *
     * @param context
     * @param mWebView
     */
    @JavascriptInterface
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public static void addWebScript(final Context context, WebView mWebView) {
        // JavaScript has to be on, or the page cannot reach the interface added below.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page scripts see this object as window.android, and the methods marked with
        // JavascriptInterface are the only ones they can call.
        mWebView.addJavascriptInterface(new WebAppInterface() {
            @Override
            @JavascriptInterface
            public void showShareDialog(final String title, final String content, final String imgUrl,
                                        final String url) {
                // on the page script's thread; the sheet is built on the main one
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showShareDialog(context, title, content, imgUrl, url);
                    }
                });
            }

            @Override
            @JavascriptInterface
            public void showImagePreview(int index, String urls) {
                // A blank list returns without opening anything.
                if (StringUtils.isBlank(urls)) {
                    return;
                }
                ArrayList<String> imageUrls = ListUtils.newArrayList();
                // Any entry that lacks "http" anywhere in it gets a fixed image host put in front,
                // so "a.jpg" becomes that host followed by "a.jpg", while a full link is kept as
                // it is.
                for (String imageUrl : urls.split(",")) {
                    if (!StringUtils.contains(imageUrl, "http")) {
                        imageUrl = "http://images.example/" + imageUrl;
                    }
                    imageUrls.add(imageUrl);
                }
                // The list overload copies into an array, and that overload posts the dialog to
                // the main thread.
                PageNavigator.showImagePreview(context, index, imageUrls);
            }

            @Override
            @JavascriptInterface
            public void setResult(String type, String action, String msg) {
                // Only type "apply" together with action "1" closes the screen. The context must
                // be an Activity here, because the cast throws otherwise.
                if (StringUtils.equals("apply", type) && StringUtils.equals("1", action)) {
                    ((Activity) context).finish();
                }
            }
        }, "android");
    }

    /**
     * 后台初始化
     *
     * @param mContext
     */
    public static void initInBackground(final Activity mContext) {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, usually the main thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
            }
        };
        // initData runs off the main thread. Its result is reported as what 1 on success or -1 on
        // any Exception, which is caught so the worker thread does not crash.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    BaseAppContext.getInstance().initData();
                    msg.what = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * WebViewClient
     *
     * @return
     */
    public static WebViewClient createWebViewClient() {
        // Works with configureWebView, which holds images back while the page loads.
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns image loading back on after the page text is finished, which covers the
                // pre-KitKat setup where automatic loading starts off.
                if (view.getSettings().getLoadsImagesAutomatically() == false) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                // Lifts the network-image block set in configureWebView, so remote images load
                // only after the page is done.
                if (view.getSettings().getBlockNetworkImage()) {
                    view.getSettings().setBlockNetworkImage(false);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 处理特殊连接
                PageNavigator.routeUrl(view.getContext(), url);
                // Returning true stops the WebView from navigating by itself. Every link,
                // including plain web pages, is passed to routeUrl, which opens it as a separate
                // page or action.
                return true;
            }
        };
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public static void configureWebView(WebView mWebView) {
        // Passing true clears the disk cache files as well as the memory cache.
        mWebView.clearCache(true);
        mWebView.setFocusable(false);
        mWebView.refreshDrawableState();
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 禁止缩放
        webSettings.setSupportZoom(false);
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // From KitKat on, images load on their own but network images stay blocked until the page
        // finishes. Before KitKat, automatic loading is also off until then.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        // The client set below lifts this block in onPageFinished.
        webSettings.setBlockNetworkImage(true);
        // 处理特殊的连接
        mWebView.setWebViewClient(PageNavigator.createWebViewClient());
    }

    /**
     * 启动APP
     *
     * @param mContext
     */
    public static void launchApp(Context mContext) {
        PackageManager packageManager = mContext.getPackageManager();
        // Looks up the launch intent of this app's own package name as reported by BaseAppContext.
        Intent intent = packageManager
                .getLaunchIntentForPackage(BaseAppContext.getInstance()
                        .getPackageInfo().packageName);
        if (intent == null) {
            System.out.println("APP not found!");
        }
        mContext.startActivity(intent);
    }

    /**
     * 自动映射到内置链接组件
     *
     * @param context
     * @param url
     */
    public static void openUrl(Context context, String url) {
        // Flag 0 opens the browser page without extra intent flags.
        openUrlWithFlags(context, url, 0);
    }

    public static void openUrlWithFlags(Context context, String url, int flag) {

        // Image links return without opening anything.
        if (StringUtils.isImageUrl(url)) {
            return;
        }

        // Links with this prefix open the topic list instead of the browser.
        if (url.startsWith("http://******")) {
            // 打开话题详情
            Bundle bundle = new Bundle();
            // The text after the last slash is URL-decoded into the topic, so an ending of
            // "hello%20world" gives "hello world". A link ending in "/" gives an empty topic.
            int to = url.lastIndexOf("/");
            if (to != -1)
                bundle.putString("topic", URLDecoder.decode(url.substring(to + 1)));
            startPage(context, SimpleBackPage.TWEET_TOPIC_LIST, bundle);
            return;
        }
        // Every other link opens the BROWSER page in the host that has an action bar, and flag 1
        // adds NEW_TASK. A failed launch shows an error toast instead of crashing.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("browser_url", url);
            startPageWithFlags(context, SimpleBackPage.BROWSER, bundle, flag);
        } catch (Exception e) {
            e.printStackTrace();
            // 打开连接页面失败，提示错误
            BaseApplication.showToast(context
                    .getString(R.string.the_page_error));
        }

    }

    public static void openBrowser(Context mContext, String url,
                                   boolean noBar, boolean openShare) {
        // Sends no script and no flags.
        openBrowserWithScript(mContext, url, noBar, openShare, null, 0);
    }

    public static void openBrowserWithFlags(Context mContext, String url,
                                            boolean noBar, boolean openShare, int flag) {
        openBrowserWithScript(mContext, url, noBar, openShare, null, flag);
    }

    /**
     * The host is always the one without an action bar. noBar and openShare only travel as
     * arguments for the page to read.
     */
    public static void openBrowserWithScript(Context mContext, String url,
                                             boolean noBar, boolean openShare, String insertJavaScript, int flag) {
        Bundle args = new Bundle();
        LogUtils.debug("openBrowser-->" + url);
        args.putString("browser_url", url);
        args.putBoolean("browser_hide_bar", noBar);
        args.putBoolean("browser_open_share", openShare);
        // A blank script leaves out "browser_js" completely, so the page finds no key instead of
        // an empty value.
        if (StringUtils.isNotBlank(insertJavaScript)) {
            args.putString("browser_js", insertJavaScript);
        }
        PageNavigator.startNoActionBarPageWithFlags(mContext, SimpleBackPage.BROWSER,
                args, flag);
    }

    /**
     * 下载文件
     *
     * @param context,downurl,title
     */
    public static void downloadFile(final Context context, String downurl,
                                    String tilte) {

        // Handed to the binder as the progress callback; its body does nothing with the data it
        // gets.
        final ServiceCallback callback = new ServiceCallback() {

            @Override
            public void onCallback(Object data) {
            }
        };
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName cName, IBinder service) {
                // The cast requires DownloadService's onBind to return a DownloadBinder in this
                // same process.
                DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
                // 注册回调接口来接收下载进度的变化
                binder.setProgressCallback(callback);
                binder.startDownload();
                // the started service runs on its own; the binding was only to start it
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // The service reads the link from "download_url" and the display name from "title".
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("download_url", downurl);
        intent.putExtra("title", tilte);
        // Starting the service before binding keeps it running after unbindService in the
        // connection callback. Binding with BIND_AUTO_CREATE is what delivers the binder that
        // starts the download.
        context.startService(intent);
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Hands the link to whatever app handles ACTION_VIEW. If none can, or the launch fails, the
     * exception is caught and an error toast is shown.
     */
    public static void openExternalUrl(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // 打开连接页面失败，提示错误
            BaseApplication.showToast(context
                    .getString(R.string.the_page_error));
        }
    }

    /**
     * 移除图片和A标签,webview防止显示图片
     *
     * @param body
     * @return
     */
    public static String sanitizeHtml(String body) {
        // Blank input gives an empty string instead of passing through.
        if (StringUtils.isBlank(body))
            return "";
        // Images are kept when the "KEY_LOAD_IMAGE" preference is true, which is the default when
        // unset, or when Wi-Fi is connected. Only when both are off are they removed.
        boolean showImage = BaseApplication.getAppPrefBoolean("KEY_LOAD_IMAGE", true) || NetworkUtils.isWifiConnected();
        if (showImage == false)
            body = body.replaceAll("<\\s*img\\s+([^>]*)\\s*>", "");
        else {
            // 移除width和height
            body = body.replaceAll("(<img[^>]*?)\\s+width\\s*=\\s*\\S+", "$1");
            body = body.replaceAll("(<img[^>]*?)\\s+height\\s*=\\s*\\S+", "$1");
            body = body.replaceAll("(<img[^>]+src=\")(\\S+)\"", "$1$2\"");
        }
        // Strips the opening and closing anchor tags but keeps their text, so <a href="x">more</a>
        // becomes "more".
        body = body.replaceAll("<\\s*a\\s+([^>]*)\\s*>", "");
        body = body.replaceAll("</a>", "");
        return body;
    }

    @JavascriptInterface
    public static void showImagePreview(Context context, int index, ArrayList<String> imageUrls) {
        // Copies the list into an array of the same size for the array overload.
        showImagePreview(context, index, imageUrls.toArray(new String[imageUrls.size()]));
    }

    /**
     * Full-screen pager of the images, swiped sideways and pinch-zoomed, opened at index.
     */
    @JavascriptInterface
    public static void showImagePreview(final Context context, final int index, final String[] imageUrls) {
        // Page scripts call in on their own thread; the views are built on the main one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HackyViewPager pager = new HackyViewPager(context);
                pager.setBackgroundColor(Color.BLACK);
                pager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        // The page count is the array length, so an empty array gives an empty
                        // pager.
                        return imageUrls.length;
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view == object;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        // Each page is a new GestureImageView that fills the pager, with its image
                        // loaded by ImageLoadHelper.
                        GestureImageView image = new GestureImageView(container.getContext());
                        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        ImageLoadHelper.display(imageUrls[position], image);
                        return image;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        // Removes the view when the pager drops a page that is far off screen, so
                        // only nearby pages stay in memory.
                        container.removeView((View) object);
                    }
                });
                // Set after the adapter so the index is checked against the count; ViewPager
                // clamps values out of range into 0 to count-1.
                pager.setCurrentItem(index);
                // A full-screen black dialog hosts the pager; showing a dialog needs an Activity
                // context.
                Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(pager);
                dialog.show();
            }
        });
    }

    @JavascriptInterface
    public static void showImagePreview(Context context, String[] imageUrls) {
        // Opens at the first image.
        showImagePreview(context, 0, imageUrls);
    }


    /**
     * The appPush is optional. The result comes back to mContext with request code 110.
     */
    public static void openCreateFilter(Activity mContext, AppPush appPush) {
        Bundle args = new Bundle();
        if (appPush != null) {
            args.putSerializable("appPush", appPush);
        }
        startNoActionBarPageForResult(mContext, SimpleBackPage.CREATE_FILTER, args, 110);
    }

    /**
     * 打开收藏
     *
     * @param mContext
     */
    public static void openFavorite(Context mContext) {
        Bundle args = new Bundle();
        // Passes an empty bundle, so the favorites page still receives an args extra.
        startPage(mContext, SimpleBackPage.EQ_FAVORITE, args);
    }

    /**
     * 打开地图
     *
     * @param mContext
     * @param from
     */
    public static void openMap(Context mContext, String from) {
        // The bundle always carries the string "true" under "from", whatever value is passed in.
        Bundle arg = new Bundle();
        arg.putString("from", "true");
        startPage(mContext, SimpleBackPage.EQ_MAP, arg);
    }

    public static void openEarthquakeDetail(Context mContext, EarthQuake earthQuake) {
        Bundle arg = new Bundle();
        // Sends the whole quake object, serialized, instead of a type and id.
        arg.putSerializable("earthQuake", earthQuake);
        startPage(mContext, SimpleBackPage.EQ_DETAIL, arg);
    }

    /**
     * ispush 1 becomes "ispush" true and also flag 1, so a push can open the detail with
     * FLAG_ACTIVITY_NEW_TASK. Any other value gives false and no flags.
     */
    public static void openEqDetail(Context mContext, String type, String id, int ispush) {
        Bundle arg = new Bundle();
        arg.putString("type", type);
        arg.putString("id", id);
        arg.putBoolean("ispush", ispush == 1);
        startPageWithFlags(mContext, SimpleBackPage.EQ_DETAIL, arg, ispush);
    }

    /**
     * Starts FindUserActivity directly, with no extras.
     */
    public static void openFindUser(Context mContext) {
        Intent intent = new Intent(mContext, FindUserActivity.class);
        mContext.startActivity(intent);
    }

    public static void openHistoryList(Context mContext, EarthQuake earthQuake) {
        Bundle arg = new Bundle();
        // "from" set to "history" tells the list page where it was opened from, alongside the
        // quake itself.
        arg.putString("from", "history");
        arg.putSerializable("earthQuake", earthQuake);
        startPage(mContext, SimpleBackPage.EQ_HSI_LIST, arg);
    }

    /**
     * Starts LoginActivity directly; openObject also reaches this for login links.
     */
    public static void openLogin(Context mContext) {
        Intent intent = new Intent(mContext,
                LoginActivity.class);
        mContext.startActivity(intent);
    }


    /**
     * Starts MainActivity with no extras.
     */
    public static void openMain(Context mContext) {
        Intent intent = new Intent(mContext,
                MainActivity.class);
        mContext.startActivity(intent);
    }

    public static void openMainWithEq(Context mContext, String type, String id, String ctype, String url) {
        Intent intent = new Intent(mContext, MainActivity.class);
        // All four extras are sent together only when type is not blank; otherwise MainActivity
        // starts without them.
        if (StringUtils.isNotBlank(type)) {
            intent.putExtra("eqtype", type);
            intent.putExtra("mid", id);
            intent.putExtra("ctype", ctype);
            intent.putExtra("url", url);
        }
        mContext.startActivity(intent);
    }

    public static void openObject(Context mContext, int objectType, Long objectId, String objectKey) {
        // Only the link types that have a page in this app open something.
        switch (objectType) {
            case URLsUtils.TYPE_TOPEQ:
                // sampleapp://<quake type>/<quake id>
                openEqDetail(mContext, objectKey, objectId + "", 0);
                break;
            case URLsUtils.TYPE_LOGIN:
                openLogin(mContext);
                break;
            case URLsUtils.TYPE_DOWNLOAD:
                // The file title is the text after the last "/" of the key, so a key ending in
                // "/files/app.apk" gives "app.apk".
                downloadFile(mContext, objectKey, StringUtils.substringAfterLast(objectKey, "/"));
                break;
        }
    }


    /**
     * Passes an empty bundle, so the info page still receives an args extra.
     */
    public static void openMyInfo(Context mContext) {
        Bundle bundle = new Bundle();
        startPage(mContext, SimpleBackPage.MY_INFO, bundle);
    }

}
