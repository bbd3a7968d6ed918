/*
 * Base for detail screens that show their content in a WebView, built on the list fragment base.
 * onViewInit sets up the WebView and installs a client. That client injects the font-size script
 * when a page finishes, shows a retryable network error when loading fails, and routes every link
 * through PageNavigator. mResponseHandler turns a response into an entity, passes it to handleData
 * and caches it. mFavoriteHandler reports the result of a favourite request and drops the cached
 * entry. destroyWebView releases the WebView before the view is torn down.
 */
package com.norvivel.eq.ui.base;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivel.core.AppException;
import com.norvivel.core.BaseAppContext;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.base.BaseFragment;
import com.norvivel.core.bean.Entity;
import com.norvivel.core.bean.Result;
import com.norvivel.core.services.http.HttpResponseHandler;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.core.utils.LogUtils;
import com.norvivel.core.utils.DialogUtils;
import com.norvivel.core.utils.FontSizeUtils;
import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.eq.service.EqApi;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eqpro.R;

import cz.msebera.android.httpclient.Header;

@SuppressLint("NewApi")
public abstract class BaseWebDetailFragment<T extends Entity, THeader extends Entity>
		extends BaseListFragment<T> implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {
    AlertDialog mFontSizeDialog;
	protected LinearLayout mWebContainer;
	protected WebView mWebView;
	protected THeader mHeader;

	/**
	 * A successful OK result passes the fav attribute to updateFavoriteState and removes the
	 * cached page, so the next load fetches the new state. A non-OK result shows its reason, and a
	 * null result or a failure shows fav_error.
	 */
	private HttpResponseHandler<Result> mFavoriteHandler = new HttpResponseHandler<Result>() {
		@Override
		public void onFailure(String errorMessage) {
			super.onFailure(getString(R.string.fav_error));
		}

		@Override
		public void onSuccess(int statusCode, Result result) {
			if (result != null && result.OK()) {
				updateFavoriteState((String) result.getAttrs().get("fav"), true);
				cacheManager.remove(buildCacheKey());
			} else {
				BaseApplication.showToast(result != null ? result.getReason() : getString(R.string.fav_error));
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// The wait dialog is hidden here, so it closes after both success and failure.
			hideWaitDialog();
		}

	};


	private void addFavorite() {
		// Without a login the login screen opens and no request is sent.
		if (!BaseAppContext.getInstance().isLogin()) {
			PageNavigator.openLogin(getActivity());
			return;
		}
		EqApi.addFavorite(mHeader.getId(), getFavoriteUrl(), mFavoriteHandler);
	}

	/**
	 * 初始化webView
	 * 
	 * @param view
	 */
	@Override
	protected void onViewInit(View view) {
		// mWebView must be non-null here. It is configured and given the script before the client
		// is set.
		PageNavigator.configureWebView(mWebView);

		PageNavigator.addWebScript(getActivity(), mWebView);

		mWebView.setWebViewClient(createWebViewClient());

	}

	/**
	 * 
	 * 返回收藏URL
	 * 
	 * @return
	 */
	protected abstract String getFavoriteUrl();

	/**
	 * 
	 * 返回回复URL
	 * 
	 * @return
	 */
	protected abstract String getReplyUrl();
	/**
	 * 获取评论地址
	 * 
	 * @return
	 */
	protected abstract String getSubmitUrl();

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_comment_detail;
	}

	@Override
	public void onDestroyView() {
		// The WebView is destroyed before the superclass tears down the view.
		destroyWebView();
		super.onDestroyView();
	}

	protected abstract String getPageUrl();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	protected String getSubtitle() {
		return null;
	}

	/**
	 * 创建新的WebViewClient 子类重写，处理自定义处理
	 * 
	 * @return
	 */
	public WebViewClient createWebViewClient() {

		return new WebViewClient() {

			@Override
			public void onPageFinished(final WebView view, String url) {
				LogUtils.debug("onPageFinished [URL:" + url + "]");
				// The font script is injected on every finished page, including pages reached
				// after a reload.
				mWebView.loadUrl(FontSizeUtils.getScript());
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mErrorLayout.setErrorType(EmptyLayout.TYPE_HIDE);
						if (view.getSettings().getLoadsImagesAutomatically() == false) {
							view.getSettings().setLoadsImagesAutomatically(true);
						}
						view.getSettings().setBlockNetworkImage(false);
					}
				}, 300);

				mWebContainer.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				LogUtils.debug("onPageStarted [URL:" + url + "]");

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				LogUtils.debug("onReceivedError [Failed URL:" + failingUrl
						+ "]");
				// 当网页访问出错时，显示错误信息页面并提供重新加载
				mErrorLayout.setErrorType(EmptyLayout.TYPE_NETWORK_ERROR);
				mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Setting refreshState to 1 makes mResponseHandler call
								// onRefreshStart when the reloaded result arrives.
								BaseFragment.refreshState = 1;
								mErrorLayout
										.setErrorType(EmptyLayout.TYPE_LOADING);
								loadData(true);

							}
				});

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true stops the WebView from navigating by itself, so every link goes
				// to PageNavigator.routeUrl instead.
				PageNavigator.routeUrl(view.getContext(), url);

				return true;
			}
		};
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh always loads from the network.
		loadFromNetwork();
	}

	/**
	 * 销毁WebView，释放资源
	 */
	protected void destroyWebView() {
		// The field is cleared at the end, so a second call does nothing.
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
	}

	@Override
	public void showFontSizeDialog() {
		String[] fontSizes = getResources().getStringArray(R.array.font_size);
		// The dialog opens on the saved index. Picking an entry saves it, applies the matching
		// script to the current page at once and closes the dialog.
		int checkedItem = FontSizeUtils.getFontSizeIndex();
		mFontSizeDialog = DialogUtils.createSingleChoiceDialog(getActivity(),
                fontSizes, checkedItem, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						FontSizeUtils.setFontSizeIndex(which);
                        mWebView.loadUrl(FontSizeUtils.getFontSizeScript(which));
						mFontSizeDialog.dismiss();
					}

				}).show();
	}

	public void clearCache() {
		// Removes the entry that mResponseHandler writes, so the next load cannot use it.
		cacheManager.remove(buildCacheKey());
	}

	protected void updateFavoriteState(String flag, boolean oper) {

	}

	protected HttpResponseHandler mResponseHandler = new HttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {

			// The exception is created, thrown and caught here only so its stack trace is printed;
			// the screen shows just the network error layout.
			mErrorLayout.setErrorType(EmptyLayout.TYPE_NETWORK_ERROR);
			try {
				throw AppException.http(statusCode, throwable.getMessage());
			} catch (AppException e1) {
				e1.printStackTrace();
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			try {
				T entity = null;
				// A statusCode of 1 is not an HTTP status here; it selects castSerializable
				// instead of parseEntity.
				if (statusCode == 1) {

					entity = (T) castSerializable(responseString);

				} else {
					entity = (T) parseEntity(responseString);
				}
				// Only the first page records the refresh time, under the same key as the cached
				// entity.
				if (page == 1 && shouldCache()) {

					// 更新缓存
					BaseApplication.putRefreshString(buildCacheKey(),
							StringUtils.getCurrentTime());
				}
				// Once the fragment is detached the result is dropped, but the refresh time above
				// has already been stored.
				if (isAdded()) {
					if (refreshState == 1) {
						onRefreshStart();
					}
					// A null or non-OK entity shows the error state and is neither handled nor
					// cached.
					if (null == entity || !entity.OK()) {
						showError(null);
						resetLoadState();
						return;
					}
					handleData(entity);
					resetLoadState();
					// statusCode 为 1 时不写入缓存
					if (statusCode != 1) {
						cacheManager.saveObject(buildCacheKey(), entity, getListType());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
