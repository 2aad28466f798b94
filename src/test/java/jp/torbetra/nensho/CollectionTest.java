/*
 * Opens each collection screen from the title menu by clicking its button, then builds the started
 * activity from the recorded intent. Every test begins with a fresh database copy, episode 0
 * cleared and pack 0 present as empty files. A local voice pack server is started, and its base
 * URL is handed to the app through system properties. A pack added to the map later becomes
 * downloadable. until waits for background work by sleeping and advancing the main looper, and
 * shot draws the window to a PNG under target/ and returns the bitmap for pixel checks.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import localserver.VoicePackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The collection from the title menu: voice list, gallery and its pager, stamps, goals. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionTest {
	Context ctx = RuntimeEnvironment.getApplication();
	Map<String, List<String>> packs = new HashMap<String, List<String>>();
	/**
	 * The server serves from this map, so a test makes a pack downloadable by adding it after
	 * start.
	 */
	VoicePackServer server = new VoicePackServer(packs);

	@Before
	public void start() throws Exception {
		A_DB.mDbHelper = null;
		A_DB.setDatabase(ctx);
		A_PointSystem.change_language_mode(ctx);
		server.start();
		// The download and stamp base URLs come from these properties, which point the app at the
		// local server.
		System.setProperty("nensho.download.url", server.base_url() + "ogg/");
		System.setProperty("nensho.stamp.url", server.base_url() + "stamp01/");
		// Parent directories are made first, then empty files, so pack 0's files exist on disk
		// without real audio.
		for (String f : pack(0)) new File(ctx.getFilesDir(), f).getParentFile().mkdirs();
		for (String f : pack(0)) new File(ctx.getFilesDir(), f).createNewFile();
		// Clearing episode 0 makes its line readable in the voice list.
		clear(0);
	}

	@After
	public void stop() {
		// System properties are JVM-wide, so they are cleared before the next test.
		System.clearProperty("nensho.download.url");
		System.clearProperty("nensho.stamp.url");
		server.stop();
	}

	/** The files of a voice pack as CollectionActivity checks them. */
	List<String> pack(int mode) {
		List<String> l = new ArrayList<String>();
		Cursor c = A_DB.mDbHelper.getWritableDatabase().query("ja_traning_" + mode, new String[] { "file" }, null, null, null, null, null);
		// Names are stored as .m4a but looked for on disk as .ogg.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) l.add(c.getString(0).replace(".m4a", ".ogg"));
		c.close();
		return l;
	}

	/** An episode cleared, as the story's result saves it. */
	void clear(int episode) {
		A_NenshoUtil.save_episode(ctx, "clear", "" + episode, "0");
		A_NenshoUtil.update_episode(ctx);
	}

	String db(String table, String col, int total_index) {
		return A_DB.return_sql_result(ctx, table, col, "total_index = " + total_index);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View v) {
		v.performClick();
		idle();
	}

	/** Runs the looper, with time for the background threads (AsyncTask, Picasso, the download), until done. */
	static void until(Callable<Boolean> done) throws Exception {
		// The loop runs at most 300 rounds of a 10 ms sleep and 100 ms of looper time. That is
		// about 3 s of real time and 30 s simulated before the final assert fails.
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.call());
	}

	/** Clicks a button of the screen and opens the screen it starts. */
	static <T extends Activity> T open(Activity from, int button, Class<T> next) {
		from.findViewById(button).performClick();
		// The click only records the intent. The next activity is built from that intent here, so
		// it gets the same extras.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(next.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(next, i).setup().get();
	}

	/** The title menu's collection entry. */
	CollectionActivity collection() throws Exception {
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		// Idling lets the title screen finish its posted work before its button is clicked.
		idle();
		return open(title, R.id.collection_button, CollectionActivity.class);
	}

	static Bitmap shot(Activity a, String name) throws Exception {
		// Half a second of looper time lets pending layout and animation settle before the draw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View v = a.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and the PNG is written into target/,
		// which must already exist.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream("target/collection_" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return b;
	}

	static String text(ListView l, int pos) {
		// A fresh row is built from the adapter each time, so positions that are off screen can be
		// read too.
		return ((TextView) l.getAdapter().getView(pos, null, l).findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void voice_list_shows_cleared_lines_switches_them_and_downloads_a_missing_pack() throws Exception {
		A_NenshoUtil.save_profile(ctx, "user_name", "たろう");
		// Saves add-on chacter_01 in table 1 with value 0, so the character 1 button can be used
		// while its pack is still missing.
		A_NenshoUtil.save_addon_code(ctx, 1, "chacter_01", "0");
		A_NenshoUtil.update_addon_code(ctx, 1);
		CollectionActivity act = collection();
		final ListView list = (ListView) act.findViewById(R.id.collection_view);
		shot(act, "voice");
		// episode 0 cleared, 1 not; special lines closed; the costume's line not bought
		assertEquals("さあ、始めましょう！", text(list, 0));
		assertEquals("？？？？", text(list, 1));
		assertEquals("たろうさん、その調子です！", text(list, 3));
		assertEquals("？？？？", text(list, 9));
		assertEquals("？？？？", text(list, 12));
		// The button of the character on show is disabled, and voice2 shows dashes instead of a
		// name.
		assertFalse(act.findViewById(R.id.voice0).isEnabled());
		assertEquals("---", ((TextView) act.findViewById(R.id.voice2)).getText().toString());

		// the switch reaches the database and the list
		click(list.getChildAt(0).findViewById(R.id.on_off));
		assertEquals("-1", db("voice_collection_0_ja", "on_off", 1));
		assertFalse(((ToggleButton) list.getChildAt(0).findViewById(R.id.on_off)).isChecked());
		// a tap clears the line's new mark
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		// Tapping the row must store -1 in new and hide the mark.
		assertEquals("-1", db("voice_collection_0_ja", "new", 1));
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.collection_new).getVisibility());

		// character 1's pack is missing: only the offer, the list stays on character 0
		click(act.findViewById(R.id.voice1));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		click(list.getChildAt(0).findViewById(R.id.on_off));
		assertEquals("0", db("voice_collection_0_ja", "on_off", 1));
		assertEquals("さあ、始めましょう！", text(list, 0));

		// The pack is published only now, so the download that the offer starts finds it on the
		// server.
		packs.put("ja_traning_1", pack(1));
		click(offer.findViewById(R.id.positive_button));
		final Dialog dl = ShadowDialog.getLatestDialog();
		assertTrue(dl instanceof PopDLAlert);
		// The download dialog closes once the files are fetched, and until waits for that.
		until(new Callable<Boolean>() { public Boolean call() { return !dl.isShowing(); } });
		click(act.findViewById(R.id.voice1));
		assertEquals("ゆっくり始めましょうね。", text(list, 0));
		assertEquals("たろうさん、上手ですよ。", text(list, 2));
		assertFalse(act.findViewById(R.id.voice1).isEnabled());
	}

	@Test
	public void gallery_tap_opens_the_pager_on_that_image_and_home_closes_it() throws Exception {
		// Episode 1 is cleared before the first visit and episode 2 between visits, so the second
		// gallery must show the newer still.
		clear(1);
		GallaryActivity gallery = open(collection(), R.id.gallary, GallaryActivity.class);
		// a new visit after another episode is cleared
		StampActivity stamp = open(gallery, R.id.stamp, StampActivity.class);
		clear(2);
		gallery = open(stamp, R.id.gallary, GallaryActivity.class);
		final ListView list = (ListView) gallery.findViewById(R.id.gallary_view);
		// Images load on background threads, so the wait is for two rows whose checked images are
		// both bitmap-backed.
		until(new Callable<Boolean>() { public Boolean call() {
			return list.getChildCount() == 2 && ((ImageView) list.getChildAt(0).findViewById(R.id.image2)).getDrawable() instanceof BitmapDrawable
					&& ((ImageView) list.getChildAt(1).findViewById(R.id.image1)).getDrawable() instanceof BitmapDrawable; } });
		shot(gallery, "gallery");

		list.getChildAt(0).findViewById(R.id.image2).performClick();
		idle();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
		// The pager must open on the tapped image: row 0's image2 is ev_002.
		assertEquals("gfx/event/ev_002.jpg", GallaryActivity.image_arr.get(pager.getCurrentItem()));
		Bitmap b = shot(gallery, "pager");
		int px = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// The centre pixel must be strongly blue with little red, which shows the image itself was
		// drawn.
		assertTrue(Color.blue(px) > 200 && Color.red(px) < 80);

		// a tap hides the header
		long t = SystemClock.uptimeMillis();
		// A down and an up 10 px apart and 50 ms later count as a tap rather than a swipe.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 110, 200, 0));
		assertEquals(View.INVISIBLE, gallery.findViewById(R.id.header).getVisibility());

		gallery.getSupportFragmentManager().findFragmentByTag("gallary_page_fragment").getView().findViewById(R.id.HomeReturn).performClick();
		// A second of looper time lets the fragment's removal finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(gallery.getSupportFragmentManager().findFragmentByTag("gallary_page_fragment"));
		assertEquals(0, gallery.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void owned_stamp_shows_full_and_another_half() throws Exception {
		// Marks this stamp file as owned in the stored data.
		A_Data.saveBooleanData(ctx, "nensho_1_stamp_sp_02.png", true);
		StampActivity stamp = open(collection(), R.id.stamp, StampActivity.class);
		final ListView list = (ListView) stamp.findViewById(R.id.stamp_view);
		until(new Callable<Boolean>() { public Boolean call() {
			return list.getChildCount() == 2 && ((ImageView) list.getChildAt(1).findViewById(R.id.image2)).getDrawable() instanceof BitmapDrawable; } });
		shot(stamp, "stamp");
		// The stamp not owned is drawn at half alpha, and the owned one fully opaque with its
		// image loaded.
		assertEquals(0.5f, list.getChildAt(0).findViewById(R.id.image0).getAlpha(), 0f);
		assertEquals(1.0f, list.getChildAt(0).findViewById(R.id.image1).getAlpha(), 0f);
		assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.image1)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void reached_goal_shows_its_mark() throws Exception {
		// A count of 150 with goal_type_0_0 set to YES makes row 1, the 100 goal, show the reached
		// mark d_002. Row 2, at 150, shows the transparent drawable.
		A_Data.saveStringData(ctx, "goal_count_0", "150");
		A_Data.saveStringData(ctx, "goal_type_0_0", "YES");
		PastActivity past = open(collection(), R.id.past, PastActivity.class);
		ListView list = (ListView) past.findViewById(R.id.past_view);
		shot(past, "past");
		// Headers sit at rows 0, 4 and 8, so each training takes a header and three goal rows.
		assertEquals(ctx.getString(R.string.situp), text(list, 0));
		View reached = list.getAdapter().getView(1, null, list), open = list.getAdapter().getView(2, null, list);
		assertEquals(R.drawable.d_002, shadowOf(((ImageView) reached.findViewById(R.id.comp)).getDrawable()).getCreatedFromResId());
		assertEquals("100", ((TextView) reached.findViewById(R.id.count)).getText().toString());
		assertEquals(R.drawable.trans, shadowOf(((ImageView) open.findViewById(R.id.comp)).getDrawable()).getCreatedFromResId());
		assertEquals("150", ((TextView) open.findViewById(R.id.count)).getText().toString());
		assertEquals(ctx.getString(R.string.pushup), text(list, 4));
		// type 2 is the squat
		assertEquals(ctx.getString(R.string.squat), text(list, 8));
	}
}
