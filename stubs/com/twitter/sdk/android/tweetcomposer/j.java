package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the Twitter Kit tweet composer (obfuscated name tweetcomposer.j): its builder
 * (j.a_2) opens the Twitter app's share screen with the text and image, or, without the app, the
 * web tweet page with the text. Nothing is sent by this code itself.
 */
public class j {
	static final String TWITTER_PACKAGE = "com.twitter.android";
	static final String WEB_INTENT = "https://twitter.com/intent/tweet?text=";

	/** Builder: f(text), d(image), e() shows the composer. */
	public static class a_2 {
		private final Context context;
		private String text;
		private Uri image;

		public a_2(Context context) {
			this.context = context;
		}

		/** The tweet text. */
		public a_2 f(String text) {
			this.text = text;
			return this;
		}

		/** A content URI of an image to attach. */
		public a_2 d(Uri image) {
			this.image = image;
			return this;
		}

		/** Starts the Twitter app's composer, or the web tweet page when the app is missing. */
		public void e() {
			Intent intent = appIntent();
			if (intent == null) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_INTENT + Uri.encode(text == null ? "" : text)));
			}
			context.startActivity(intent);
		}

		private Intent appIntent() {
			Intent intent = new Intent(Intent.ACTION_SEND);
			if (text != null) {
				intent.putExtra(Intent.EXTRA_TEXT, text);
			}
			if (image != null) {
				intent.putExtra(Intent.EXTRA_STREAM, image);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setType("image/*");
			} else {
				intent.setType("text/plain");
			}
			intent.setPackage(TWITTER_PACKAGE);
			List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			return matches.isEmpty() ? null : intent;
		}
	}
}
