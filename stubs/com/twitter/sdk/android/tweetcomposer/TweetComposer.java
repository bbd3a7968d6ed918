package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the Twitter Kit tweet composer (TweetComposer): its Builder opens the Twitter app's
 * share screen with the text and image, or, without the app, the web tweet page with the text.
 * Nothing is sent by this code itself.
 */
public class TweetComposer {
	static final String TWITTER_PACKAGE = "com.twitter.android";
	static final String WEB_INTENT = "https://twitter.com/intent/tweet?text=";

	/** Builder: text(...), image(...), then show() opens the composer. */
	public static class Builder {
		private final Context context;
		private String text;
		private Uri image;

		public Builder(Context context) {
			this.context = context;
		}

		/** The tweet text. */
		public Builder text(String text) {
			// This stub accepts a null text and repeated calls, while Twitter Kit's Builder throws
			// on a null text or a second text() call.
			this.text = text;
			return this;
		}

		/** A content URI of an image to attach. */
		public Builder image(Uri image) {
			// This accepts null, while Twitter Kit's Builder rejects a null image Uri with an
			// exception.
			this.image = image;
			return this;
		}

		/** Starts the Twitter app's composer, or the web tweet page when the app is missing. */
		public void show() {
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
