/*
 * Robolectric tests that play story scenes in MainActivity. The app's own package is instrumented,
 * so its clock follows the looper's simulated time, and play(ms) is the test's only way to let
 * time pass. setUp makes every sound last ten minutes, saves a user name and reopens the database.
 * It also creates an empty .ogg file for each row of ja_episode_0, so episode 0's voice pack
 * counts as present. start keeps the activity's controller in the story field so that leave can
 * destroy it. drive advances time a little over a second per step, records the visible text in
 * lines, and answers dialogs, tutorial pages or the screen until the result fragment appears.
 * episode reads a column of the episode table by total_index, and the tests check clears and
 * unlocks with it.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The story player: a script runs from the scene's ready_scene to the result. The app's own
 * System.currentTimeMillis follows the looper's clock (instrumentedPackages), as its tap gaps do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.torbetra.nensho")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryPlayerTest {
	/**
	 * The application the app code uses, shared so profile, database and files agree.
	 */
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * One entry per drive step: the title text and the text window joined. A test that plays twice
	 * clears it in between.
	 */
	List<String> lines = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// The device's part: every sound plays for ten minutes (a looping short one floods the queue).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// The name the scripts insert into the lines checked below.
		A_NenshoUtil.save_profile(app, "user_name", "たろう");
		// Episode 0's voice pack, as a download leaves it in the files folder.
		A_DB.mDbHelper = null;
		A_DB.setDatabase(app);
		// Each voice file name has .m4a replaced with .ogg, and an empty file is created under
		// filesDir, along with its folders.
		Cursor c = A_DB.mDbHelper.getReadableDatabase().rawQuery("select file from ja_episode_0", null);
		while (c.moveToNext()) {
			File f = new File(app.getFilesDir(), c.getString(0).replace(".m4a", ".ogg"));
			f.getParentFile().mkdirs();
			new FileOutputStream(f).close();
		}
		c.close();
	}

	static void play(long ms) {
		// Moves the main looper's clock forward by ms, running every task that falls due on the
		// way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The controller of the running scene; null when none is running.
	 */
	ActivityController<MainActivity> story;

	MainActivity start(Intent intent) {
		// setup runs create, start and resume; the 100 ms let the scene's first posted steps run.
		story = Robolectric.buildActivity(MainActivity.class, intent).setup();
		play(100);
		return story.get();
	}

	/** The activity goes as on a device after finish(), so its receiver no longer hears a later scene. */
	@After
	public void leave() {
		if (story != null) {
			// Destroying the activity stops it from receiving later broadcasts; setting the field
			// to null keeps a second call from destroying it again.
			story.pause().stop().destroy();
			story = null;
		}
	}

	Intent story(int scene) {
		// Scenario mode "scenario" and the scene's total_index, as the tests expect the title's
		// own intents to carry.
		return new Intent(app, MainActivity.class).putExtra("scenario_mode", "scenario").putExtra("scenario", scene);
	}

	/** The title menu's story entry: a part's banner, then an episode's title; the title goes. */
	Intent from_title(int part, int row) throws Exception {
		// A new title each call; the previous one is left as it is.
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		ListView episodes = (ListView) episodes(title, part).findViewById(R.id.list_view);
		// The row index serves as position and id.
		episodes.performItemClick(episodes.getChildAt(row), row, row);
		play(100);
		Intent next = shadowOf(title).getNextStartedActivity();
		// Either the title finished and started the scene, or nothing was started, as when the
		// voice pack is missing and null is returned.
		assertTrue(title.isFinishing() || next == null);
		return next;
	}

	/** The story entry's part list, then a part's episode list. */
	static Dialog episodes(TitleActivity title, int part) throws Exception {
		play(100);
		assertTrue(title.findViewById(R.id.story_button).performClick());
		play(100);
		ListView parts = (ListView) dialog().findViewById(R.id.story_list);
		// Three parts plus an ad row.
		assertEquals(4, parts.getCount()); // three parts and an ad row
		// Part row 1 shows its locked cover, with the database as setUp left it.
		assertEquals(View.VISIBLE, parts.getChildAt(1).findViewById(R.id.front).getVisibility()); // locked
		if (part == 0) {
			png(dialog(), "story_list");
		}
		// Returns the latest open dialog, which is the part's episode list.
		parts.performItemClick(parts.getChildAt(part), part, part);
		play(100);
		return dialog();
	}

	static void tap(MainActivity a) {
		// the layout's tap target (onClick on_click_screen) lies under the menu button
		View menu = a.findViewById(R.id.menu_button);
		// The tap target is the sibling just before the menu button in the same parent;
		// performClick is true only if a click listener ran.
		ViewGroup root = (ViewGroup) menu.getParent();
		assertTrue(root.getChildAt(root.indexOfChild(menu) - 1).performClick());
	}

	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed latest dialog counts as none, so callers test for null.
		return d != null && d.isShowing() ? d : null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Plays a story as a player does: OK on each dialog, next on the tutorial, else a tap a second. */
	ResultFragment drive(MainActivity a) {
		// 200 steps of 1.1 s give a scene at most 220 s of looper time before the test fails,
		// listing every line seen.
		for (int i = 0; i < 200; i++) {
			play(1100);
			// Line breaks are removed, so a line is matched as one string however it wrapped.
			lines.add(text(a, R.id.appearview) + text(a, R.id.textview).replace("\n", ""));
			Fragment result = a.getSupportFragmentManager().findFragmentByTag("result_fragment");
			if (result != null) {
				return (ResultFragment) result;
			}
			Fragment tutlial = a.getSupportFragmentManager().findFragmentByTag("tutlial_fragment");
			if (dialog() != null) {
				dialog().findViewById(R.id.positive_button).performClick();
			} else if (tutlial != null && tutlial.isResumed()) {
				// A dialog comes first, then a resumed tutorial page; a tutorial fragment that is
				// present but not resumed is passed by and the screen is tapped instead.
				tutlial.getView().findViewById(R.id.next_button).performClick();
			} else {
				tap(a);
			}
		}
		throw new AssertionError("the story did not reach its result: " + lines);
	}

	static int episode(String column, int total_index) {
		// The column name is pasted into the SQL and the index is bound; a missing row makes
		// getInt fail on the empty cursor.
		Cursor c = A_DB.mDbHelper.getReadableDatabase().rawQuery("select " + column + " from episode where total_index = ?", new String[] { "" + total_index });
		c.moveToFirst();
		int v = c.getInt(0);
		c.close();
		return v;
	}

	static void png(Activity a, String name) throws Exception {
		png(a.getWindow(), name);
	}

	static void png(Dialog d, String name) throws Exception {
		png(d.getWindow(), name);
	}

	static void png(android.view.Window w, String name) throws Exception {
		View decor = w.getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Writes to target/<name>.png, so the target folder must exist.
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void episode_plays_to_its_result_which_saves_the_clear_and_unlocks_the_next() throws Exception {
		// Part 0, row 0: the first episode, started through the title menu.
		MainActivity a = start(from_title(0, 0));
		View result = drive(a).getView();
		assertTrue(lines.toString(), lines.contains("まゆ「はじめまして、たろうさん！わたし、まゆです 」"));
		// Clearing scene 0 sets its clear to 0 and unlocks scene 1 only; scene 2 stays -1.
		assertEquals(0, episode("clear", 0));
		assertEquals(0, episode("enabled", 1));
		assertEquals(-1, episode("enabled", 2));
		png(a, "story_result");
		result.findViewById(R.id.front).performClick();
		play(600);
		// Back to the top finishes the scene and starts the title menu.
		result.findViewById(R.id.goto_top_button).performClick();
		assertTrue(a.isFinishing());
		assertEquals(TitleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Called explicitly so the first scene cannot hear the second one's broadcasts; @After
		// then finds story null.
		leave();

		lines.clear();
		a = start(from_title(0, 1));
		drive(a);
		assertTrue(lines.toString(), lines.contains("まゆ「その調子です！いっしょに続けましょう！」"));
		assertEquals(0, episode("clear", 1));
		assertEquals(0, episode("enabled", 2));
	}

	@Test
	public void every_episode_of_the_catalogue_plays_to_its_result_and_releases_the_next_of_its_part() throws Exception {
		// Each scene is started directly by its total_index, in order, and played to its result.
		Cursor c = A_DB.mDbHelper.getReadableDatabase().rawQuery("select total_index from episode order by total_index", null);
		while (c.moveToNext()) {
			int scene = c.getInt(0);
			View result = drive(start(story(scene))).getView();
			assertEquals(0, episode("clear", scene));
			result.findViewById(R.id.front).performClick();
			play(600);
			Dialog prompt = dialog();
			// The review prompt must appear after exactly scenes 8 and 11; the scene number is the
			// failure message.
			assertEquals("" + scene, scene == 8 || scene == 11, prompt != null && ((TextView) prompt.findViewById(R.id.title)).getText().toString().equals(app.getString(R.string.review_title)));
			if (prompt != null) {
				prompt.dismiss();
			}
			leave();
		}
		c.close();
		// After every scene has been cleared, no episode may be left with an enabled value other
		// than 0.
		c = A_DB.mDbHelper.getReadableDatabase().rawQuery("select total_index from episode where enabled != 0", null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void skip_jumps_to_the_round_and_the_result_counts_its_taps_and_kcal() throws Exception {
		// Age and weight are saved so that the calorie figure for the round can be above 0.
		A_NenshoUtil.save_profile(app, "user_age", "30");
		A_NenshoUtil.save_profile(app, "user_weight", "60");
		MainActivity a = start(story(1));
		play(1000);
		tap(a);
		play(1100);
		tap(a);
		play(1000);
		assertTrue(a.findViewById(R.id.menu_button).performClick());
		// Skipping from the menu jumps past the story lines to the round, so the encouraging line
		// below is never seen.
		assertTrue(dialog().findViewById(R.id.skip_button).performClick());
		drive(a);
		assertFalse(lines.toString(), lines.contains("まゆ「その調子です！いっしょに続けましょう！」"));
		assertTrue(lines.toString(), lines.contains("目標は35回、130秒以内です！"));
		// The session row records 35 taps, the round's target, and a calorie count above 0.
		Cursor c = A_DB.mDbHelper.getReadableDatabase().rawQuery("select traning_count, traning_cal from traning_timestamp", null);
		assertTrue(c.moveToFirst());
		assertEquals(35, c.getInt(0));
		assertTrue("" + c.getFloat(1), c.getFloat(1) > 0);
		c.close();
	}

	@Test
	public void a_long_episode_list_scrolls_inside_the_dialog_and_its_back_button_returns_to_the_title_menu() throws Exception {
		// Unlocks every episode of part 0, so its list is long enough to scroll.
		A_DB.mDbHelper.getWritableDatabase().execSQL("update episode set enabled = 0 where category = 0");
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		Dialog list = episodes(title, 0);
		// Part 0 holds nine episodes.
		assertEquals(9, ((ListView) list.findViewById(R.id.list_view)).getCount());
		png(list, "episode_list");
		DialogAlertTest.fits(list);
		// a touch at the back button's middle, as a finger gives it
		View back = list.findViewById(R.id.cancel_button);
		// Window coordinates of the back button; its centre is where the touch lands on the
		// dialog's decor view.
		int[] at = new int[2];
		back.getLocationInWindow(at);
		ProfileViewsTest.tap(list.getWindow().getDecorView(), at[0] + back.getWidth() / 2, at[1] + back.getHeight() / 2);
		play(100);
		assertNull(dialog());
		assertTrue(title.findViewById(R.id.story_button).isShown());

		ListView rows = (ListView) episodes(title, 0).findViewById(R.id.list_view);
		// Scrolls to the last of the nine rows, which must then sit fully inside the list.
		rows.setSelection(8);
		play(100);
		View last = rows.getChildAt(rows.getChildCount() - 1);
		assertEquals(8, rows.getPositionForView(last));
		assertTrue(last.getBottom() <= rows.getHeight());
		rows.performItemClick(last, 8, 8);
		play(100);
		// The row at position 8 starts scene 8.
		assertEquals(8, shadowOf(title).getNextStartedActivity().getIntExtra("scenario", -1));
	}

	static View with_text(View v, String text) {
		// Depth-first search that returns the first TextView, in child order, whose text equals
		// the given text exactly.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = with_text(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void the_share_entry_sends_the_last_cleared_episode_and_returns_to_the_title() {
		// Episode 1 is saved as cleared and made the last one, which the share entry sends.
		A_NenshoUtil.save_episode(app, "clear", "1", "0");
		A_NenshoUtil.update_episode(app, "1");
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		play(100);
		assertTrue(title.findViewById(R.id.share_button).performClick());
		Intent intent = shadowOf(title).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("scene", -1));
		TwitterSetActivity share = Robolectric.buildActivity(TwitterSetActivity.class, intent).setup().get();
		play(100);
		View dialog = dialog().getWindow().getDecorView();
		assertTrue(((TextView) dialog.findViewById(R.id.twitter_edittext)).getText().toString().contains("第1話　はじめての腹筋"));
		assertTrue(with_text(dialog, "Twitter").performClick());
		ShadowActivity.IntentForResult sent = shadowOf(share).getNextStartedActivityForResult();
		// The Twitter button starts a chooser with request code 1000; a RESULT_OK reply finishes
		// the share screen and opens the title.
		assertEquals(1000, sent.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, sent.intent.getAction());
		shadowOf(share).receiveResult(sent.intent, Activity.RESULT_OK, null);
		assertTrue(share.isFinishing());
		assertEquals(TitleActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void without_the_voice_pack_the_story_entry_offers_the_download() throws Exception {
		// Removing one voice file is enough for the story entry to offer the download instead of
		// starting the scene.
		new File(app.getFilesDir(), "voice/ja/story/00/ja_cv_m_00_002.ogg").delete();
		assertNull(from_title(0, 0));
		assertEquals(app.getString(R.string.dlc_download), ((TextView) dialog().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void a_tap_while_typing_shows_the_whole_line_and_the_next_tap_goes_on() throws Exception {
		MainActivity a = start(story(0));
		play(1000);
		// After one second the title is still typing: only its start shows.
		assertEquals("プロ", text(a, R.id.appearview).substring(0, 2));
		assertNotEquals("プロローグ\n燃焼の約束", text(a, R.id.appearview));
		// A tap while typing completes the line at once, and the title stays visible.
		tap(a);
		play(150);
		assertEquals("プロローグ\n燃焼の約束", text(a, R.id.appearview));
		assertEquals(View.VISIBLE, a.findViewById(R.id.appearview).getVisibility());
		play(1000);
		// The next tap hides the title within 250 ms, and the text window starts the first line.
		tap(a);
		play(250);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.appearview).getVisibility());
		assertTrue(text(a, R.id.textview).startsWith("まゆ「"));
		// Five seconds let the whole line type out.
		play(5000);
		assertEquals("まゆ「はじめまして、たろうさん！わたし、まゆです 」", text(a, R.id.textview).replace("\n", ""));
		png(a, "story_text_window");
	}

	@Test
	public void the_menus_finish_returns_to_the_title() {
		MainActivity a = start(story(0));
		play(1000);
		tap(a);
		play(1100);
		tap(a);
		play(1000);
		// The menu button is showing by this point of the scene.
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu_button).getVisibility());
		assertTrue(a.findViewById(R.id.menu_button).performClick());
		// Finish asks first; only the confirmation finishes, returns to the title and leaves scene
		// 0 uncleared.
		dialog().findViewById(R.id.finish_button).performClick();
		assertFalse(a.isFinishing());
		dialog().findViewById(R.id.positive_button).performClick();
		assertTrue(a.isFinishing());
		assertEquals(TitleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(-1, episode("clear", 0));
	}

	@Test
	public void the_video_reward_adds_medals_once() throws Exception {
		A_NenshoUtil.save_profile(app, "medal", "10");
		// 16 minutes of looper time move the app clock past the 15-minute wait.
		play(16 * 60 * 1000); // the app's clock starts near 0: the first video waits out the 15 minutes
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity host = controller.get();
		ResultFragment result = new ResultFragment();
		// The result is hosted alone, as for scene 0.
		result.g_type = "scenario_0";
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, result, "result_fragment").commitNow();
		play(100);
		assertEquals(View.INVISIBLE, result.getView().findViewById(R.id.video_view).getVisibility()); // the ad loaded: no panel untapped
		Thread.sleep(1100); // the row's key is the wall-clock second
		controller.pause().resume(); // as back from the review page: the session row stays one
		Cursor c = A_DB.mDbHelper.getReadableDatabase().rawQuery("select count(*) from traning_timestamp", null);
		c.moveToFirst();
		// One session row, though the result was paused and resumed.
		assertEquals(1, c.getInt(0));
		c.close();
		result.getView().findViewById(R.id.front).performClick();
		play(600);
		View video = result.getView().findViewById(R.id.view_video_button);
		assertEquals(View.VISIBLE, video.getVisibility());
		png(host, "result_video");
		video.performClick();
		play(100);
		// The reward adds between 5 and 9 to the starting 10, so the count lands between 15 and
		// 19.
		int medal = Integer.parseInt(A_NenshoUtil.load_profile(app, "medal", "0"));
		assertTrue("" + medal, medal >= 15 && medal <= 19);
		result.getView().findViewById(R.id.front).performClick();
		play(100);
		// Reopened at once, the video button is gone and no more medals are added.
		assertEquals(View.GONE, video.getVisibility());
		assertEquals(medal, Integer.parseInt(A_NenshoUtil.load_profile(app, "medal", "0")));
		result.getView().findViewById(R.id.front).performClick(); // opened again during the wait
		result.getView().findViewById(R.id.front).performClick();
		// After another 15 minutes the button shows again.
		play(15 * 60 * 1000);
		assertEquals(View.VISIBLE, video.getVisibility());
		dialog();
	}

	@Test
	public void a_recycled_mail_row_shows_both_sides_of_its_new_mail() {
		// Three mails: one sent only, one received only, one with both sides.
		List<MailListItem> mails = new ArrayList<MailListItem>();
		for (String[] m : new String[][] { { "", "10回できたよ！" }, { "何回できましたか？", "" }, { "どう？", "いいよ" } }) {
			MailListItem mail = new MailListItem();
			mail.recive = m[0];
			mail.sent = m[1];
			mails.add(mail);
		}
		MailListItemAdapter adapter = new MailListItemAdapter(app, 0, mails);
		View row = adapter.getView(0, null, null);
		// The adapter reuses the row it is given, so the same view shows all three mails in turn;
		// after the third, both sides are visible and both weights are 1.
		assertSame(row, adapter.getView(1, row, null));
		adapter.getView(2, row, null);
		for (int id : new int[] { R.id.recive, R.id.sent }) {
			assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
		}
		for (int id : new int[] { R.id.recive_layout, R.id.sent_layout }) {
			assertEquals(1f, ((LinearLayout.LayoutParams) row.findViewById(id).getLayoutParams()).weight, 0f);
		}
	}

	@Test
	public void the_tutorial_keeps_its_page_when_the_app_comes_back() {
		MainActivity a = start(story(0));
		Fragment tutlial = null;
		// Up to 30 steps of 1.1 s and a tap, until the tutorial fragment appears.
		for (int i = 0; i < 30 && tutlial == null; i++) {
			play(1100);
			tap(a);
			tutlial = a.getSupportFragmentManager().findFragmentByTag("tutlial_fragment");
		}
		play(1000);
		TextView page = (TextView) tutlial.getView().findViewById(R.id.tutlial);
		assertEquals(a.getString(R.string.tutlial_0), page.getText().toString());
		// A full pause, stop, restart, start and resume cycle must keep page 0; next then moves on
		// to page 1.
		story.pause().stop().restart().start().resume();
		assertEquals(a.getString(R.string.tutlial_0), page.getText().toString());
		tutlial.getView().findViewById(R.id.next_button).performClick();
		assertEquals(a.getString(R.string.tutlial_1), page.getText().toString());
	}
}
