/*
 * Exercises Statistics through its static calls against Robolectric's application context.
 * Sessions logged between startSession and endSession are read back from session-data.file in the
 * cache directory as a JSON array, one object per ended session. endSession saves on another
 * thread, so the session test polls that file until the expected count appears. A second test
 * checks that a saved multi-byte character survives loading, and a third that the network check
 * follows the active network info.
 */
package mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final File file = new File(context.getCacheDir(), "session-data.file");

  @Test
  public void ended_sessions_are_saved_after_the_ones_before() throws Exception {
    Statistics.startSession(context);
    Map<String, Object> params = new Hashtable<String, Object>();
    params.put("item", "pack_1");
    Statistics.logEventWithParams("purchase_view", params);
    Statistics.addParam("user", "u1");
    Statistics.endSession(context);
    // Logged with no session open, so neither saved session may hold it: the first keeps exactly
    // one event and the second begins with its own.
    Statistics.logEvent("after_end");
    assertEquals(1, waitForSessions(1).length());

    Statistics.startSession(context);
    Statistics.logEvent("second");
    Statistics.endSession(context);
    JSONArray sessions = waitForSessions(2);

    // Index 0 is the session ended first, with events under l (name under e, parameters under p)
    // and session info under i, where both addParam's user and the package name land.
    JSONObject first = sessions.getJSONObject(0);
    JSONArray events = first.getJSONArray("l");
    assertEquals(1, events.length());
    assertEquals("purchase_view", events.getJSONObject(0).getString("e"));
    assertEquals("pack_1", events.getJSONObject(0).getJSONObject("p").getString("item"));
    assertEquals("u1", first.getJSONObject("i").getString("user"));
    assertEquals(context.getPackageName(), first.getJSONObject("i").getString("package"));
    assertEquals("second", sessions.getJSONObject(1).getJSONArray("l").getJSONObject(0).getString("e"));
  }

  @Test
  public void saved_text_keeps_characters_across_read_chunks() throws Exception {
    // "ま" takes bytes 63 to 65 of the saved text
    String name = "[\"" + new String(new char[61]).replace('\0', 'a') + "ま\"]";
    Statistics.saveStatistics(Statistics.gzipCompress(name), context.getCacheDir());
    // The loaded array's text must equal the saved string exactly, which holds only if the
    // three-byte character is decoded whole across the reads.
    assertEquals(name, Statistics.loadSavedStatistics(file).toString());
  }

  @Test
  public void network_connected() {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // The test expects Robolectric's default active network to count as connected, and clearing
    // the active network info to make the check false.
    assertTrue(Statistics.isNetworkConnected(context));
    shadowOf(cm).setActiveNetworkInfo(null);
    assertFalse(Statistics.isNetworkConnected(context));
  }

  /** endSession saves on its own thread. */
  private JSONArray waitForSessions(int count) throws InterruptedException {
    JSONArray sessions = new JSONArray();
    // Polls at most 200 times 25 ms, about 5 seconds; on timeout it returns what it last read, so
    // the caller's assertions report the shortfall instead of hanging.
    for (int i = 0; i < 200 && sessions.length() < count; i++) {
      Thread.sleep(25);
      // Until the file first appears the empty array is kept, so the loop keeps waiting rather
      // than failing on a missing file.
      sessions = file.exists() ? Statistics.loadSavedStatistics(file) : sessions;
    }
    return sessions;
  }
}
