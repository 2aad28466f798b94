package jp.torbetra.nensho;

import android.util.Log;

/**
 * Debug log. who is the caller (activity, fragment, listener or task); its class names the tag.
 * Nothing is written in a release build.
 */
public class MyLog {
	public static void show(Object who, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(who == null ? "MyLog" : who.getClass().getName(), "" + msg);
		}
	}
}
