/*
 * Provides a bottom-anchored, full-width dialog that shares one prepared item through several
 * apps, a copy action, or a generic text share. Callers fill title, content, link and optionally a
 * bitmap and a type through the setters before showing it. onClick rejects an empty title, then
 * passes the stored fields to share. share logs a Firebase share event and then, keyed on the
 * method string, checks that the matching app is installed before handing the content over. The
 * type chooses between picture and text: any value other than "web" is treated as a picture and
 * uses the bitmap field.
 */
package com.norvivel.eq.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.utils.LogUtils;
import com.norvivel.core.utils.NetworkUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.core.widget.dialog.CommonDialog;
import com.norvivel.eq.utils.AppUtils;
import com.norvivel.eqpro.R;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

public class ShareBottomDialog extends CommonDialog implements View.OnClickListener {

	/**
	 * onClick casts this to Activity, so the dialog has to be built with an Activity context.
	 */
	private Context context;
	private String link;
	private String content;
	private String title;
	private String type;
	private String image;
	/**
	 * Only the picture branches for instagram, twitter and facebook read this, so callers sharing
	 * a picture need setShareTextWithBitmap.
	 */
	private Bitmap bitmap;

	public ShareBottomDialog(Context context) {
		// The public constructor always applies the bottom dialog style.
		this(context, R.style.dialog_bottom);
	}

	@SuppressLint("InflateParams")
	private ShareBottomDialog(Context context, int defStyle) {
		super(context, defStyle);
		this.context = context;
		// Inflated with no parent view, which is what the InflateParams suppression covers.
		View layout = getLayoutInflater().inflate(
				R.layout.dialog_cotent_share_en,null);
		// set small share
		layout.findViewById(R.id.ly_share_facebook).setOnClickListener(this);
		layout.findViewById(R.id.ly_share_twitter).setOnClickListener(this);
		layout.findViewById(R.id.ly_share_copy_link).setOnClickListener(this);
		layout.findViewById(R.id.ly_share_more_option).setOnClickListener(this);
		layout.findViewById(R.id.ly_share_instagram).setOnClickListener(this);
		layout.findViewById(R.id.ly_share_whatsapp).setOnClickListener(this);
		layout.findViewById(R.id.ly_share_line).setOnClickListener(this);
		setContent(layout, 0);
	}

	private ShareBottomDialog(Context context, boolean flag,
			DialogInterface.OnCancelListener listener) {
		super(context, flag, listener);
		this.context = context;
	}

	private boolean hasContent() {
		// Only the title is checked; content, link and bitmap may still be empty.
		return !TextUtils.isEmpty(title);
	}

	private void share(Activity activity, String method, String title,
			String content, String type, String url) {

		if (method == "sina") {
			content = content
					+ " @\u793a\u4f8b\u8d26\u53f7 ";
		}
		LogUtils.debug("shareAction-->" + method + " " + type);
		// For example, type "web" gives a text share, and any other type value gives a picture
		// share.
		boolean isPic = !StringUtils.equals(type, "web");
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics
				.getInstance(activity);
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.METHOD, method);
		// The label combines kind and type, for example "txt-web" for type "web" or "image-map"
		// for type "map".
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ((isPic) ? "image"
				: "txt")
				+ "-" + type);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);

		// The analytics event is already logged before this point, so a share that stops because
		// the app is missing is still counted. Each check returns early with a toast.
		if (StringUtils.equals(method, "whatsapp")) {
			if (!AppUtils.isPackageInstalled(activity, "com.whatsapp")) {
				BaseApplication.showToast(this.context.getString(R.string.no_app_whatsapp));
				return;
			}
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, content);
			sendIntent.setType("text/plain");
			sendIntent.setPackage("com.whatsapp");
			activity.startActivity(sendIntent);
		}

		if (StringUtils.equals(method, "line")) {
			if (!AppUtils.isPackageInstalled(activity, "jp.naver.line.android")) {
				BaseApplication.showToast(this.context.getString(R.string.no_app_line));
				return;
			}
			Uri uri = Uri.parse("line://msg/text/" + content);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		}

		if (StringUtils.equals(method, "instagram")) {
			if (!AppUtils.isPackageInstalled(activity,
					"com.instagram.android")) {
				BaseApplication.showToast(this.context.getString(R.string.no_app_instagram));
				return;
			}

			if (isPic) {
				// The bitmap is first written to the device media store, so the target app
				// receives a content URI rather than raw pixels.
				Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(
						context.getContentResolver(), bitmap, null, null));
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
				shareIntent.setPackage("com.instagram.android");
				activity.startActivity(Intent
						.createChooser(shareIntent, "Share to"));
			}
		}

		if (StringUtils.equals(method, "twitter")) {
			if (!AppUtils.isPackageInstalled(activity, "com.twitter.android")) {
				BaseApplication.showToast(this.context.getString(R.string.no_app_twitter));
				return;
			}

			Uri imageUri = null;
			if (isPic) {
				imageUri = Uri.parse(MediaStore.Images.Media.insertImage(
						context.getContentResolver(), bitmap, null, null));
			}
			// Both tweet forms append the same handle to content; the image is attached only for
			// picture shares.
			if (imageUri != null) {
				new TweetComposer.Builder(activity)
						.text(content + " @seismoFeedDemo")
						.image(imageUri).show();
			} else {
				new TweetComposer.Builder(activity)
						.text(content + " @seismoFeedDemo").show();
			}
		}

		if (StringUtils.equals(method, "facebook")) {
			if (!AppUtils.isPackageInstalled(activity, "com.facebook.katana")) {
				BaseApplication.showToast(this.context.getString(R.string.no_app_facebook));
				return;
			}

			ShareDialog shareDialog = new ShareDialog(activity);
			// Picture shares post the stored bitmap; text shares post a link share built with a
			// fixed URL.
			if (isPic) {
				SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap)
						.build();
				SharePhotoContent photoContent = new SharePhotoContent.Builder()
						.addPhoto(photo).build();
				shareDialog.show(photoContent);
			} else {
				ShareLinkContent linkContent = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse("https://www.quakeshare.example"))
						.build();
				shareDialog.show(linkContent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (!hasContent()) {
			BaseApplication.showToast("content error...");
			return;
		}

		// The cast relies on the dialog having been created with an Activity.
		Activity activity = (Activity) context;
		switch (v.getId()) {

		case R.id.ly_share_facebook:
			share(activity, "facebook", title, content, type, link);
			break;
		case R.id.ly_share_twitter:
			share(activity, "twitter", title, content, type, link);
			break;
		case R.id.ly_share_instagram:
			share(activity, "instagram", title, content, type, link);
			break;
		case R.id.ly_share_whatsapp:
			share(activity, "whatsapp", title, content, type, link);
			break;
		case R.id.ly_share_line:
			share(activity, "line", title, content, type, link);
			break;
		case R.id.ly_share_copy_link:
			NetworkUtils.copyText(activity,
					StringUtils.isNotBlank(link) ? link : title);
			break;
		case R.id.ly_share_more_option:
			// Hands content and title to the generic text share.
			NetworkUtils.shareText((Activity) this.context, content, title);
			break;
		}
		// Runs after every tap that passes the title check, including the ones where share stopped
		// early because an app was missing.
		dismiss();
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Anchors the window to the bottom of the screen before its width is set.
		getWindow().setGravity(Gravity.BOTTOM);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		// 设置窗口宽度为充满全屏
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = display.getWidth();
		getWindow().setAttributes(params);
	}

	public String getType() {
		return type;
	}

	/**
	 * Leaves any bitmap and type set by earlier calls in place.
	 */
	public void setShareText(String title, String content, String link) {
		this.title = title;
		this.content = content;
		this.link = link;
	}

	public void setShareTextWithImage(String title, String content,
			String image, String link) {
		this.title = title;
		this.content = content;
		this.link = link;
		this.image = image;
	}

	public void setShareTextWithBitmap(String title, String content,
			Bitmap bitmap, String link) {
		this.title = title;
		this.content = content;
		this.link = link;
		this.bitmap = bitmap;
	}

	/**
	 * share reads this value: "web" means a text or link share, and any other value means a
	 * picture share.
	 */
	public void setType(String type) {
		this.type = type;
	}
}
