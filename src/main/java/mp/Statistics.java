/*
 * Collects usage statistics in one static in-memory JSON session. startSession creates it with a
 * device and app info object under "i" and an empty event list under "l". logEventWithParams
 * appends timestamped events, addParam adds fields to the info, and endSession detaches the
 * session and hands it to EndSessionTask on a new thread. Events logged between endSession and the
 * next startSession are dropped with a warning. Package-level helpers write and read the
 * gzip-compressed session file in a given directory and cap the loaded list; the enabled flag,
 * when false, makes each session method return at once.
 */
package mp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipFile;

import mp.lib.DeviceInfo;
import mp.lib.Logging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Statistics {
  private static boolean enabled = true;
  private static String apkSource = null;
  /**
   * A null value means no session is open.
   */
  private static JSONObject session;
  /**
   * The file name inside the directory given to saveStatistics.
   */
  static String sessionDataFile = "session-data.file";

  public Statistics() {}

  public static void startSession(Context context) {
    if (!enabled) {
      return;
    }
    // Replaces any open session, dropping events it had not yet handed off.
    session = new JSONObject();

    try {
      session.put("l", new JSONArray());
      session.put("i", buildSessionInfo(context));
    } catch (JSONException e) {
      Logging.logger.error("Statistics: Error while starting session", e);
      // Left null on failure, so later events are ignored rather than added to a half-built
      // session.
      session = null;
    }
  }

  public static void logEvent(String eventName) {
    logEventWithParams(eventName, new Hashtable());
  }

  public static void logEventWithParams(String eventName, Map params) {
    if (!enabled)
      return;
    if (session == null) {
      Logging.logger.warn("Statistics: Event " + eventName + " was ignored, session isn't started.");
      return;
    }
    try {
      JSONObject event = new JSONObject();
      // Each event has the form {"p": params, "ts": epoch millis, "e": name}.
      event.put("p", new JSONObject(params));
      event.put("ts", System.currentTimeMillis());
      event.put("e", eventName);
      session.getJSONArray("l").put(event);
    } catch (JSONException e) {
      Logging.logger.error("Statistics: Error while adding event " + eventName + ", " + e);
    }
  }

  public static void addParam(String name, Object val) {
    if (!enabled)
      return;
    try {
      // putOpt skips a null name or value instead of throwing. A missing session ends up in the
      // NullPointerException catch below.
      session.getJSONObject("i").putOpt(name, val);
    } catch (JSONException e) {
      Logging.logger.error("Statistics: Error while adding param " + name + "=" + val);
    } catch (NullPointerException e) {
      Logging.logger.warn("Statistics: Can't add parameter " + name + ", session isn't started.");
    }
  }

  public static void endSession(Context context) {
    if (!enabled)
      return;
    if (session == null) {
      Logging.logger.warn("Statistics: session isn't started, endSession was ignored.");
      return;
    }

    JSONObject localsession;

    // The session moves to a local and the field is cleared before the thread starts, so events
    // logged afterwards are ignored rather than altering the JSON the background task is handling.
    localsession = session;
    File cacheDir = context.getCacheDir();
    session = null;
    new Thread(new EndSessionTask(cacheDir, localsession, context)).start();
  }

  /**
   * A missing, unreadable, empty or unparsable file gives an empty array instead of an error.
   */
  static JSONArray loadSavedStatistics(File file) {
    JSONArray stats;
    FileInputStream fis = null;
    ByteArrayOutputStream eventsout = null;

    try {

      fis = new FileInputStream(file);
      eventsout = new ByteArrayOutputStream();
      byte[] chunk = new byte[4096];
      int read;
      while ((read = fis.read(chunk)) != -1) {
        eventsout.write(chunk, 0, read);
      }
      String msg = gzipDecompress(eventsout.toByteArray());

      if (msg.length() <= 0) return new JSONArray();

      stats = new JSONArray(msg);
      // over 100 records: drop the oldest one
      if (stats.length() > 100) {
        JSONArray newStats = new JSONArray();
        // The loop starts at index 1, so only the oldest record is dropped: 101 records become
        // 100, but 150 become 149.
        for (int i = 1; i < stats.length(); i++) {
          newStats.put(newStats.length(), stats.get(i));
        }
        stats = newStats;
      }
    } catch (IOException e) {
      Logging.logger.error("IO exception while loading saved statistics.", e);
      return new JSONArray();
    } catch (JSONException e) {
      Logging.logger.error("Can't parse saved statistics.", e);
      return new JSONArray();
    } finally {
      try {
        if (fis != null) fis.close();
      } catch (IOException e) {
        Logging.logger.error("Statistics: Error closing a stream.", e);
      }
      try {
        if (eventsout != null) eventsout.close();
      } catch (IOException e) {
        Logging.logger.error("Statistics: Error closing a stream.", e);
      }
    }
    return stats;

  }

  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    return (info != null && info.isConnected());
  }

  static void saveStatistics(byte[] data, File dir) {
    Logging.logger.debug("writing statistics data to disk");
    FileOutputStream fos = null;
    try {
      File file = new File(dir, sessionDataFile);
      // The file is overwritten, not appended to, so data must hold everything that should be
      // kept.
      fos = new FileOutputStream(file);
      fos.write(data);
    } catch (FileNotFoundException e) {
      Logging.logger.error("Statistics: FileNotFoundException while writing JSON to disk");
    } catch (IOException e) {
      Logging.logger.error("Statistics: IOException while writing JSON to disk");
    } finally {
      try {
        if (fos != null) fos.close();
      } catch (IOException e) {
        Logging.logger.error("Statistics: Error closing a stream.", e);
      }
    }
  }

  static byte[] gzipCompress(String str)
      throws IOException {
    // The string length sets only the buffer's starting capacity.
    ByteArrayOutputStream bos = new ByteArrayOutputStream(str.length());
    GZIPOutputStream gzip = new GZIPOutputStream(bos);
    gzip.write(str.getBytes("UTF8"));
    // close() writes the gzip trailer, so it must come before toByteArray or the bytes would be
    // incomplete.
    gzip.close();
    byte[] res = bos.toByteArray();
    bos.close();
    return res;
  }

  private static String gzipDecompress(byte[] compressed) throws IOException {
    ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
    GZIPInputStream gis = new GZIPInputStream(bis);
    // Bytes are gathered first and decoded as UTF-8 once, so a character split between two reads
    // stays whole.
    ByteArrayOutputStream result = new ByteArrayOutputStream();
    byte[] buffer = new byte[64];
    int nread;
    while ((nread = gis.read(buffer)) != -1) {
      result.write(buffer, 0, nread);
    }
    gis.close();
    bis.close();
    return result.toString("UTF8");
  }


  public static String getApkSource(Context context) {
    // The result is cached in the static field, but a null result is worked out again on the next
    // call.
    if (apkSource == null) {
      try {
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        GregorianCalendar gc = new GregorianCalendar();
        ZipFile zf = new ZipFile(appInfo.sourceDir);
        long time = zf.getEntry("AndroidManifest.xml").getTime();
        zf.close();
        // Calendar.MONTH counts from zero, so the month test below against 1 means February. ZIP
        // entry times store seconds in two-second steps, which is why they are halved. For
        // example, day 10, minute 30 and second 10 give 'F', 'J' and '4'.
        gc.setTime(new Date(time));
        // the manifest timestamp carries the source only in February 2002
        if ((gc.get(Calendar.YEAR) == 2002) && (gc.get(Calendar.MONTH) == 1)) {
          // build source code from seconds, day and minute
          apkSource = new String(new char[] {
              toAlphanumeric(gc.get(Calendar.SECOND) / 2),
              toAlphanumeric(gc.get(Calendar.DAY_OF_MONTH) - 1),
              toAlphanumeric(gc.get(Calendar.MINUTE))
          });
        } else
          apkSource = null;
      } catch (Exception e) {
        // Any failure, including a package with no manifest entry, leaves apkSource null.
        Logging.logger.error("getApkSource", e);
        apkSource = null;
      }
    }
    return apkSource;
  }

  private static char toAlphanumeric(int n) {
    // Indexes 0 to 25 give 'A' to 'Z' and 26 to 35 give '0' to '9'; anything else, such as a
    // minute above 35, gives '_'.
    if (n >= 0 && n < alphanumerics.length)
      return alphanumerics[n];
    return '_';
  }

  private static char alphanumerics[] = new char[] {
      'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
      'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
      'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
      'Y', 'Z', '0', '1', '2', '3', '4', '5',
      '6', '7', '8', '9'
  };

  private static JSONObject buildSessionInfo(Context context)
      throws JSONException {
    JSONObject sessionInfo = new JSONObject();

    // A null source removes the "src" key, because JSONObject.put with a null value removes the
    // mapping.
    sessionInfo.put("src", getApkSource(context));
    sessionInfo.put("v", "9.1");
    // "2-o" does not match the all-digit pattern, so the first branch runs. "b" becomes "2", the
    // literal without its last two characters, and only the "-o" test matches, which sets "plugin"
    // to "OpenIAB".
    if (!"2-o".matches("[0-9]{1,3}")) {
      // build tag id and plugin type
      sessionInfo.put("b", new String("2-o".substring(0, "2-o".length() - 2)));
      if ("2-o".matches("[0-9]{1,3}-c"))
        sessionInfo.put("plugin", "corona");
      if ("2-o".matches("[0-9]{1,3}-m"))
        sessionInfo.put("plugin", "marmalade");
      if ("2-o".matches("[0-9]{1,3}-u"))
        sessionInfo.put("plugin", "unity");
      if ("2-o".matches("[0-9]{1,3}-o"))
          sessionInfo.put("plugin", "OpenIAB");

    } else {
      // this is simple build with no plugin
      sessionInfo.put("b", "2-o");
      sessionInfo.put("plugin", JSONObject.NULL);
    }
    sessionInfo.put("ts", System.currentTimeMillis());
    sessionInfo.put("d", false);
    sessionInfo.put("brand", Build.BRAND);
    sessionInfo.put("model", Build.MODEL);
    sessionInfo.put("android", Build.VERSION.RELEASE);
    sessionInfo.put("android id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    sessionInfo.put("package", context.getPackageName());
    String s = getInstallerPackage(context);
    // A null installer is stored as JSONObject.NULL, so the key stays present, unlike "src".
    sessionInfo.put("installer", s == null ? JSONObject.NULL : s);
    sessionInfo.put("locale", context.getResources().getConfiguration().locale.toString());

    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int screen_w;
    int screen_h;
    Display display;
    Point point;
    // Display.getSize exists only from API 13 on; older releases fall back to the deprecated width
    // and height getters.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      display = wm.getDefaultDisplay();
      point = new Point();
      display.getSize(point);
      screen_w = point.x;
      screen_h = point.y;
    } else {

      screen_w = wm.getDefaultDisplay().getWidth();
      screen_h = wm.getDefaultDisplay().getHeight();
    }
    sessionInfo.put("scw", screen_w);
    sessionInfo.put("sch", screen_h);

    // mobile info
    DeviceInfo.Operator operator =  DeviceInfo.getOperator(context);
    sessionInfo.put("mcc", operator.getMcc());
    sessionInfo.put("mnc", operator.getMnc());
    sessionInfo.put("sim", DeviceInfo.getSimInfo(context));
    sessionInfo.put("tablet", DeviceInfo.isTablet(context));
    // "msisdn" records only whether a phone number was found. The number itself goes under "phone
    // number", or JSON null when it is empty.
    boolean hasPhone = !TextUtils.isEmpty(DeviceInfo.getPhoneNumber(context));
    sessionInfo.put("msisdn", hasPhone);
    sessionInfo.put("phone number", hasPhone ? DeviceInfo.getPhoneNumber(context) : JSONObject.NULL);
    sessionInfo.put("user id", DeviceInfo.getUserId(context));
    sessionInfo.put("network", DeviceInfo.getNetworkType(context));

    sessionInfo.put("nfc", hasFeature(context, "android.hardware.nfc"));
    sessionInfo.put("telephony", hasFeature(context, "android.hardware.telephony"));
    sessionInfo.put("brc", MpUtils.isPaymentBroadcastEnabled(context));

    return sessionInfo;
  }

  private static boolean hasFeature(Context ctx, String name) {
    PackageManager pm = ctx.getPackageManager();
    return pm.hasSystemFeature(name);
  }

  private static String getInstallerPackage(Context ctx) {
    String packageName = ctx.getPackageName();
    PackageManager pm = ctx.getPackageManager();
    return pm.getInstallerPackageName(packageName);
  }
}
