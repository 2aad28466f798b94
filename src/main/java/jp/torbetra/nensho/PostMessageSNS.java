/*
 * Builds one plain-text share intent per call, aimed at a single app by package name. When that
 * app cannot take it, falls back to a chooser over all share targets.
 */
package jp.torbetra.nensho;

import android.app.Activity;
import android.content.Intent;

/**
 * 投稿文を SNS のアプリに渡す。そのアプリが入っていなければ共有先の選択画面を出す。どちらも
 * requestCode 1000 で開くので、戻ったときに呼び出し元の onActivityResult(1000) が続きを行う。
 */
public class PostMessageSNS {

	public static final int REQUEST_CODE = 1000;

	private static final String TWITTER_PACKAGE = "com.twitter.android";
	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	private static final String LINE_PACKAGE = "jp.naver.line.android";

	public static void message2Twitter(String text, String url, Activity activity) {
		send(activity, TWITTER_PACKAGE, null, text, url);
	}

	// app_id は Facebook SDK 用。共有インテントでは使わない
	public static void message2Facebook(String title, String text, String url, String app_id, Activity activity) {
		send(activity, FACEBOOK_PACKAGE, title, text, url);
	}

	public static void message2LINE(String text, String url, Activity activity) {
		send(activity, LINE_PACKAGE, null, text, url);
	}

	private static void send(Activity activity, String package_name, String title, String text, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Example: text "Hi" and url "" give "Hi" without a trailing space.
		intent.putExtra(Intent.EXTRA_TEXT, (text + " " + url).trim());
		if (title != null && title.trim().length() > 0) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title.trim());
		}
		intent.setPackage(package_name);
		// resolveActivity returns null when no installed activity matches the package, so the
		// package is cleared before the intent is wrapped in a chooser.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			intent.setPackage(null);
			intent = Intent.createChooser(intent, null);
		}
		MyLog.show(activity, "share:" + package_name);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
