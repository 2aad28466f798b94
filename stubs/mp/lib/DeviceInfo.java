package mp.lib;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the payment SDK's mp.lib.DeviceInfo (the SDK is not rebuilt): the device facts a
 * statistics session records, read from the system services. It reads no phone number and knows
 * no payment user, so those are null.
 */
public class DeviceInfo {
  public static class Operator {
    private final String mcc;
    private final String mnc;

    Operator(String mcc, String mnc) {
      this.mcc = mcc;
      this.mnc = mnc;
    }

    public String getMcc() {
      return mcc;
    }

    public String getMnc() {
      return mnc;
    }
  }

  /** The network operator's MCC+MNC code split in two; both null without a network operator. */
  public static Operator getOperator(Context context) {
    String code = telephony(context).getNetworkOperator();
    if (code == null || code.length() < 4) {
      return new Operator(null, null);
    }
    return new Operator(code.substring(0, 3), code.substring(3));
  }

  /** The SIM's operator code, empty without a SIM. */
  public static String getSimInfo(Context context) {
    return telephony(context).getSimOperator();
  }

  public static boolean isTablet(Context context) {
    int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  public static String getPhoneNumber(Context context) {
    return null;
  }

  public static String getUserId(Context context) {
    return null;
  }

  /** The active network's type name (e.g. "WIFI", "MOBILE"), or null without one. */
  public static String getNetworkType(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    return info == null ? null : info.getTypeName();
  }

  private static TelephonyManager telephony(Context context) {
    return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }
}
