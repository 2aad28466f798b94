package mp;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import mp.lib.Logging;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the payment SDK's mp.EndSessionTask (the SDK is not rebuilt): nothing is uploaded.
 * It adds the ended session to the sessions saved before and saves them all, gzipped, through
 * Statistics.saveStatistics.
 */
class EndSessionTask implements Runnable {
  private final File cacheDir;
  private final JSONObject session;

  EndSessionTask(File cacheDir, JSONObject session, Context context) {
    this.cacheDir = cacheDir;
    this.session = session;
  }

  @Override public void run() {
    // one task at a time reads and rewrites the file
    synchronized (EndSessionTask.class) {
      File file = new File(cacheDir, Statistics.sessionDataFile);
      JSONArray sessions = file.exists() ? Statistics.loadSavedStatistics(file) : new JSONArray();
      sessions.put(session);
      try {
        Statistics.saveStatistics(Statistics.gzipCompress(sessions.toString()), cacheDir);
      } catch (IOException e) {
        Logging.logger.error("EndSessionTask: can't compress the sessions", e);
      }
    }
  }
}
