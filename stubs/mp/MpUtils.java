package mp;

import android.content.Context;

/**
 * Stand-in for the payment SDK's mp.MpUtils (the SDK is not rebuilt). No payment is made, so no
 * payment status is broadcast.
 */
public class MpUtils {
  public static boolean isPaymentBroadcastEnabled(Context context) {
    return false;
  }
}
