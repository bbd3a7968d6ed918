/*
 * An in-app web browser. It reads the URL and options from the activity's intent bundle and sets
 * up a WebView, with back, forward, reload and open-externally buttons on a bottom bar that a
 * double tap slides in and out. BrowserWebViewClient intercepts dial, share, update-package and
 * detail links, and attaches the saved session cookie only on the app's own server.
 * BrowserChromeClient drives the progress wheel, the title and the location prompt. The url field
 * tracks the current page and feeds sharing and the system-browser button; initData must run
 * before initView, which loads it.
 */
package com.norvivel.eq.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvivel.core.BaseAppContext;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.base.BaseFragment;
import com.norvivel.core.services.http.AgentUtils;
import com.norvivel.core.utils.LogUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.core.widget.ProgressWheel;
import com.norvivel.eq.service.AppUpgradeService;
import com.norvivel.eq.service.EqApi;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.utils.AppUtils;
import com.norvivel.eq.utils.URLsUtils;
import com.norvivel.eqpro.R;

@SuppressLint("NewApi")
public class BrowserFragment extends BaseFragment {

    /**
     * These keys belong to the "BUNDLE_KEY_ARGS" bundle that initData reads.
     */
    public static final String URL_KEY = "browser_url";
    public static final String HIDE_BAR_KEY = "browser_hide_bar";
    public static final String OPEN_SHARE_KEY = "browser_open_share";
    public static final String JS_KEY = "browser_js";

    /**
     * This URL stays in use only when the intent carries no argument bundle.
     */
    public static final String DEFAULT_URL = "http://sample-portal.example/";
    public static final String THEME_WHITE = "white";

    @BindView(R.id.webview)
    WebView mWebView;
    @BindView(R.id.browser_forward)
    ImageView mImgForward;
    @BindView(R.id.browser_refresh)
    ImageView mImgRefresh;
    @BindView(R.id.browser_system_browser)
    ImageView mImgSystemBrowser;
    @BindView(R.id.browser_bottom)
    LinearLayout mLayoutBottom;
    @BindView(R.id.progress)
    ProgressWheel mProgress;

    /**
     * Counts double taps. Odd values hide the bar and even values show it, so starting at 1 the
     * first double tap hides it.
     */
    private int tapCount = 1;
    private Animation showAnimation, hideAnimation;
    private GestureDetector gestureDetector;
    /**
     * Updated on each finished page and each followed link. Sharing and the system-browser button
     * open this value rather than the WebView's own URL.
     */
    private String url = DEFAULT_URL;
    private boolean hideBar = false;
    private boolean shareEnabled;
    /**
     * When set, it is passed to loadUrl at every page start while the WebView is hidden, and the
     * WebView is shown again when the page finishes.
     */
    private String jsCode;
    /**
     * Saved in onCreateView so listeners and animations can reach the activity.
     */
    private Activity activity;
    private CookieManager cookieManager;

    private void initAnimations() {
        showAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_in);
        hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_out);

        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar is made visible when the slide-in ends, but hideBar hides it again at
                // once.
                mLayoutBottom.setVisibility(View.VISIBLE);
                if (hideBar) {
                    mLayoutBottom.setVisibility(View.GONE);
                }
            }
        });
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar is set GONE only after the slide-out, so it is seen moving away.
                mLayoutBottom.setVisibility(View.GONE);
            }
        });
    }

    private void initWebView() {
        cookieManager = CookieManager.getInstance();
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Cached content is served whenever it exists, even if stale; the network is used
        // otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);

        PageNavigator.addWebScript(getActivity(), mWebView);

        // Plugins and hidden zoom buttons are applied only from API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setDisplayZoomControls(false);
        }

        // The app's agent string is appended to the WebView's default string rather than replacing
        // it.
        settings.setUserAgentString(settings.getUserAgentString() + "; " + AgentUtils.getUserAgent(getAppContext()));
        mWebView.setWebViewClient(new BrowserWebViewClient());
        mWebView.setWebChromeClient(new BrowserChromeClient());
    }

    protected void handlePageFinished(WebView view, String url) {
        // Records the final URL, which can differ from the requested one after redirects.
        this.url = url;
        mProgress.setVisibility(View.GONE);
    }

    protected void handlePageStarted(WebView view, String url) {
        // Reached from shouldOverrideUrlLoading rather than onPageStarted, so the cookie is set
        // before a followed link loads. The first page loaded in initView does not pass through
        // here.
        mProgress.setVisibility(View.VISIBLE);
        // no saved cookie (not logged in): nothing to set; the session is the app server's alone
        if (BaseAppContext.getInstance().getProperty("cookie") != null && isAppServer(url))
            cookieManager.setCookie(url, BaseAppContext.getInstance().getProperty("cookie"));
    }

    /** Whether url is on the app's own server (api_base_url's host). */
    private static boolean isAppServer(String url) {
        // Hosts are compared case-insensitively. Opaque URIs such as tel: have no host, so getHost
        // returns null and they count as foreign.
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(EqApi.getBaseUrl()).getHost());
    }

    protected void handleIcon(WebView view, Bitmap bitmap) {
    }

    protected void updateTitle(WebView view, String title) {
        // The action bar title is set only once the activity is stored and the WebView is bound.
        if (activity != null && mWebView != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(mWebView.getTitle());
        }
    }

    @Override
    public void initData() {
        // Arguments come from the host activity's intent, not from setArguments; without a bundle,
        // the defaults stay.
        Bundle args = getActivity().getIntent().getBundleExtra("BUNDLE_KEY_ARGS");
        if (args != null) {
            url = args.getString(BrowserFragment.URL_KEY);
            hideBar = args.getBoolean(BrowserFragment.HIDE_BAR_KEY);
            // The JS and share options are overwritten only when present, so otherwise they stay
            // null and false.
            if (args.containsKey(BrowserFragment.JS_KEY))
                jsCode = args.getString(BrowserFragment.JS_KEY);
            if (args.containsKey(BrowserFragment.OPEN_SHARE_KEY))
                shareEnabled = args.getBoolean(BrowserFragment.OPEN_SHARE_KEY);
        }
    }

    @Override
    public void initView(View view) {
        initWebView();
        initAnimations();
        view.findViewById(R.id.browser_back).setOnClickListener(this);
        mImgForward.setOnClickListener(this);
        mImgRefresh.setOnClickListener(this);
        mImgSystemBrowser.setOnClickListener(this);
        mWebView.loadUrl(url);
        LogUtils.debug(url);
        // With hideBar set, the bar is gone and no double-tap detector is installed, so nothing
        // brings it back.
        if (hideBar) {
            mLayoutBottom.setVisibility(View.GONE);
        } else {
            gestureDetector = new GestureDetector(activity, new DoubleTapListener());
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // When the detector does not consume the event, false is returned and the
                    // WebView handles the touch itself.
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.browser_back:
                mWebView.goBack();
                break;
            case R.id.browser_forward:
                mWebView.goForward();
                break;
            case R.id.browser_refresh:
                // Reloading goes through loadUrl with the current URL, so the cache mode from
                // initWebView still applies.
                mWebView.loadUrl(mWebView.getUrl());
                break;
            case R.id.browser_system_browser:
                try {
                    // Opens the tracked url in another app. If nothing can open it, the error
                    // toast is shown.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    BaseApplication.showToast(getString(R.string.href_error));
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (shareEnabled) {
            inflater.inflate(R.menu.browser_share_menu, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_browser, container, false);
        // The activity is stored before binding and initialisation, which use it. initData runs
        // before initView, which loads url.
        activity = getActivity();
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        initData();
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.m_share) {
            AppUtils.shareView(null, activity, "web", url, null, mWebView.getTitle());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView pauses and resumes with the fragment, stopping work such as animations while
        // the fragment is hidden.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    /**
     * 返回键操作
     */
    @Override
    public boolean onBackPressed() {
        // Back walks the WebView history first; once it is empty, the activity is finished.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            getActivity().finish();
            return false;
        }
    }

    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (tapCount % 2 == 0) {
                tapCount++;
                mLayoutBottom.startAnimation(showAnimation);
            } else {
                tapCount++;
                mLayoutBottom.startAnimation(hideAnimation);
            }
            return super.onDoubleTap(e);
        }
    }

    /**
     * Routes page events to the fragment and decides which links the WebView may load itself.
     */
    private class BrowserWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            handlePageFinished(view, url);

            if (StringUtils.isNotBlank(jsCode)) {
                mWebView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // jsCode is handed to loadUrl at each start, and the page stays invisible until
            // onPageFinished shows it.
            if (StringUtils.isNotBlank(jsCode)) {
                mWebView.setVisibility(View.INVISIBLE);
                view.loadUrl(jsCode);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 拨号链接交给系统处理
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            // share: links are never loaded. The current page's URL and title are shared instead.
            if (url.startsWith("share:")) {
                AppUtils.shareView(null, activity, "web", BrowserFragment.this.url, null, mWebView.getTitle());
                return true;
            }
            // only the app's own server hands out the update package
            if (url.contains("app-release.apk") && isAppServer(url)) {

                // The download service is started with the link, and returning true stops the
                // WebView from loading it.
                Intent updateIntent = new Intent(activity, AppUpgradeService.class);
                updateIntent.putExtra("downloadUrl", url);
                activity.startService(updateIntent);
                BaseApplication.showToast("示例APP已经开始下载，请耐心等待下哈~");
                return true;
            }

            // Links that parse as TYPE_TOPEQ open the native detail screen with the parsed key and
            // id.
            URLsUtils urlObj = URLsUtils.parseURL(url);
            if (urlObj != null) {
                if (urlObj.getObjType() == URLsUtils.TYPE_TOPEQ) {
                    PageNavigator.openEqDetail(activity, urlObj.getObjKey(), urlObj.getObjId() + "", 0);
                    return true;
                }
            }
            // For any other link, the cookie step runs and url is updated. The default answer of
            // false then lets the WebView load the link itself.
            handlePageStarted(view, url);
            boolean overridingUrlLoading = super.shouldOverrideUrlLoading(view, url);
            BrowserFragment.this.url = url;
            return overridingUrlLoading;
        }
    }

    private class BrowserChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // After the super call, the prompt is answered explicitly: access is allowed only when
            // the origin's host is the app server's.
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // the location goes to the app's own pages only, and is not remembered
            callback.invoke(origin, isAppServer(origin), false);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The wheel is hidden above 90 percent rather than waiting for onPageFinished, which
            // also hides it.
            if (newProgress > 90) {
                mProgress.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            handleIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            updateTitle(view, title);
        }
    }
}
