package mp.lib;

import android.util.Log;

/**
 * Stand-in for the payment SDK's mp.lib.Logging (the SDK is not rebuilt): its logger writes to
 * the Android log under the tag "mp".
 */
public class Logging {
  public static final Logger logger = new Logger();

  public static class Logger {
    public void debug(String msg) {
      Log.d("mp", msg);
    }

    public void warn(String msg) {
      Log.w("mp", msg);
    }

    public void error(String msg) {
      Log.e("mp", msg);
    }

    public void error(String msg, Throwable e) {
      Log.e("mp", msg, e);
    }
  }
}
