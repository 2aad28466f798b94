/*
 * Reads the device's default locale and its active network through ConnectivityManager. Each call
 * queries the system again, and no state is kept between calls.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class DeviceUtil {
    /**
     * Despite the name, this returns a language code. It gives "ja" when the default locale's
     * language is Japanese and "en" for every other language, so a French locale gives "en".
     */
    public static String getCurrentCountryCode() {
    	String mLang = Locale.getDefault().getLanguage();
        if (!"ja".equals(mLang)) {
        	mLang = "en";
        }
        return mLang;
    }

    /**
     * Returns 1 only when the active network is Wi-Fi. It returns 0 when there is no active
     * network or it is any other type, such as mobile. Unlike isConnected, it does not check
     * whether the network reports itself connected.
     */
    public static int getConnectionState(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        if (info == null) {
            return 0;
        } else {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return 1;
                default:
                    return 0;
            }
        }
    }

	/**
	 * A null context yields false instead of an exception. A true result needs an active network
	 * that also reports connected.
	 */
	public static boolean isConnected(Context context){
		boolean result = false;

		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if(networkInfo != null && networkInfo.isConnected()){
				result=true;
			}
		}

		return result;
	}
}
