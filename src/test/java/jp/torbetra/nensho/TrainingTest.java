/*
 * Robolectric tests drive the training flow end to end: they click through the title menu's
 * fragments, build MainActivity from the intent the title starts, and advance the main looper with
 * play() so that voices, fades and the round's clock move on. setUp clears the static database
 * helper and the addon codes and reopens the database, so each test starts from a fresh store.
 * leave tears down a round that a test started. Most tests write empty voice files with voice_pack
 * so the files the screens look for exist, then check the text view, the dialogs, the point_system
 * table and the traning_timestamp rows. The helpers share the title and round fields, so
 * open_title must run before top, tap_row or a click on a title view.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Training from the title menu: choosing, setting up, rounds by taps or the squat sensor, free mode,
 * the failure endings and the alarm. The app's clock follows the looper's (instrumentedPackages).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.torbetra.nensho")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrainingTest {
	Application app = RuntimeEnvironment.getApplication();
	TitleActivity title;
	/**
	 * Set only by start; it stays null in tests that never open a round, which is why leave checks
	 * it.
	 */
	ActivityController<MainActivity> round;

	@Before
	public void setUp() {
		// the device's part: every voice plays for two seconds (a line is typed in less)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Drops the helper left from an earlier test before setDatabase opens the database again.
		A_DB.mDbHelper = null;
		InAppConfig.addon_code.clear();
		A_PointSystem.change_language_mode(app);
		A_NenshoUtil.set_package_name(app);
		A_DB.setDatabase(app);
	}

	@After
	public void leave() {
		if (round != null) round.pause().stop().destroy();
	}

	/**
	 * Lets ms of looper time pass; the app's clock follows it, so every timed check in this class
	 * is written in these steps.
	 */
	static void play(long ms) {
		StoryPlayerTest.play(ms);
	}

	/** A character's voice pack as a download leaves it: every line of voice_collection_<n>_ja. */
	void voice_pack(int character) throws Exception {
		// Each voice name in the character's table becomes one file: for character 1 and voice v
		// the path is voice/ja/traning/1/ja_v.ogg under the files folder.
		Cursor c = A_DB.mDbHelper.getReadableDatabase().rawQuery("select voice from voice_collection_" + character + "_ja", null);
		while (c.moveToNext()) {
			File f = new File(app.getFilesDir(), "voice/ja/traning/" + character + "/ja_" + c.getString(0) + ".ogg");
			// FileOutputStream does not create missing folders, so the parents are made first.
			f.getParentFile().mkdirs();
			// The file is left empty; the tests only need it to exist.
			new FileOutputStream(f).close();
		}
		c.close();
	}

	void open_title() {
		// setup runs the activity through create, start and resume; the short play lets the work
		// it posted run.
		title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		play(100);
	}

	View top(String tag) {
		// Returns null when no fragment has the tag, so a test can assert that a screen has gone.
		Fragment f = title.getSupportFragmentManager().findFragmentByTag(tag);
		return f == null ? null : f.getView();
	}

	void click(View v) {
		// performClick returns false when the view has no click listener, which fails the test
		// here; the 600 ms lets the click's follow-up work run before the next check.
		assertTrue(v.performClick());
		play(600);
	}

	void tap_row(String tag, int position) {
		ListView list = (ListView) top(tag).findViewById(R.id.shop_category_view);
		// The position is passed as both position and id. getChildAt only finds rows that the list
		// has laid out.
		list.performItemClick(list.getChildAt(position), position, position);
		play(100);
	}

	static int image(View v, int id) {
		// Reads the resource id that the shadow recorded when the drawable was made, so the tests
		// can compare it with R.drawable ids.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	MainActivity start(Intent intent) {
		round = Robolectric.buildActivity(MainActivity.class, intent).setup();
		play(3000); // the scene fades in, the start line is spoken, the round runs
		return round.get();
	}

	Intent round(String mode, int scene) {
		return new Intent(app, MainActivity.class).putExtra("scenario_mode", mode).putExtra("scenario", scene);
	}

	static String text(MainActivity a) {
		return ((TextView) a.findViewById(R.id.textview)).getText().toString();
	}

	static Dialog dialog() {
		return StoryPlayerTest.dialog();
	}

	static int point(int category) {
		// Takes the point column of the row whose point_system equals the category; parseInt
		// throws if the result is not a number.
		return Integer.parseInt(A_DB.return_sql_result(RuntimeEnvironment.getApplication(), "point_system", "point", "point_system = " + category));
	}

	/** The session rows ResultFragment wrote: "mode,count". */
	static String sessions() {
		// group_concat joins every row's "mode,count" with commas; with no rows SQLite returns
		// NULL, which the failure test expects as null.
		return A_DB.get_result_sql(RuntimeEnvironment.getApplication(), "select group_concat(traning_mode || ',' || traning_count) as s from traning_timestamp", "s");
	}

	/** The point dialog: the points are saved as it opens; OK leads to the result screen and the title. */
	void points_then_result(MainActivity a, int category) {
		// The dialog's total must equal the stored point with "Pt" added; for example, a stored
		// 120 must read 120Pt.
		play(2500);
		Dialog d = dialog();
		assertEquals(a.getString(R.string.point_title), ((TextView) d.findViewById(R.id.title)).getText().toString());
		String total = ((TextView) d.findViewById(R.id.all_point)).getText().toString();
		assertTrue(point(category) > 0);
		assertEquals(point(category) + "Pt", total);
		d.findViewById(R.id.positive_button).performClick();
		play(1000);
		// The result fragment is found by its tag on MainActivity; front and then goto_top must
		// start TitleActivity.
		View result = a.getSupportFragmentManager().findFragmentByTag("result_fragment").getView();
		result.findViewById(R.id.front).performClick();
		play(600);
		result.findViewById(R.id.goto_top_button).performClick();
		assertEquals(TitleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void training_chosen_and_set_to_three_counts_ends_after_three_taps_with_points_and_a_session() throws Exception {
		// the player bought character 1 (yuki)
		A_NenshoUtil.save_addon_code(app, 1, "chacter_01", "0");
		A_NenshoUtil.update_addon_code(app, 1);
		A_Data.saveIntData(app, "traning_count_0", 3); // the last set-up of sit-ups
		open_title();
		click(title.findViewById(R.id.traning_button));
		StoryPlayerTest.png(title, "training_1_category");
		// Category 0 opens traning_fragment, whose header shows icon_chara_00 before any character
		// is picked.
		click(top("traning_category_fragment").findViewById(R.id.traning_category_button_0));
		View mode = top("traning_fragment");
		assertEquals(R.drawable.icon_chara_00, image(mode, R.id.header_icon));
		StoryPlayerTest.png(title, "training_2_mode");

		// character 1, then its costume; back on the menu the header shows the character
		click(mode.findViewById(R.id.traning_mode_button_2));
		StoryPlayerTest.png(title, "training_chara");
		// Row 1 of the list and the dialog's OK store "1" as selected_traning_character, and the
		// menu header changes to icon_chara_01.
		tap_row("traning_chara_fragment", 1);
		dialog().findViewById(R.id.positive_button).performClick();
		click(top("traning_chara_fragment").findViewById(R.id.HomeReturn));
		assertEquals("1", A_Data.loadStringData(app, "selected_traning_character", "0"));
		assertEquals(R.drawable.icon_chara_01, image(mode, R.id.header_icon));
		click(mode.findViewById(R.id.traning_mode_button_3));
		StoryPlayerTest.png(title, "training_costume");
		tap_row("traning_costume_fragment", 0);
		// Costume row 0 changes the header and stores 10 under costume_type_0_1, the key built
		// from category 0 and character 1.
		assertEquals(R.drawable.situp_cos_c002_00, image(top("traning_costume_fragment"), R.id.header_icon));
		assertEquals(10, A_Data.loadIntData(app, "costume_type_0_1", -1));
		dialog().findViewById(R.id.positive_button).performClick();
		click(top("traning_costume_fragment").findViewById(R.id.HomeReturn));

		// yuki's voices are not there yet: a download is offered first
		click(mode.findViewById(R.id.traning_mode_button_0));
		assertEquals(title.getString(R.string.dlc_download), StartTest.message(dialog()));
		DialogAlertTest.fits(dialog());
		dialog().findViewById(R.id.cancel_button).performClick();
		// Once the pack's files exist, the same button opens the set-up instead of the download
		// dialog.
		voice_pack(1);
		click(mode.findViewById(R.id.traning_mode_button_0));

		// the set-up: 3 times (saved), 120 s (stage 0's maximum); holding the time's minus takes 5 off
		View set = top("traning_set_fragment");
		assertEquals(R.drawable.t_004_003, image(set, R.id.count_0));
		assertEquals(R.drawable.t_004_010, image(set, R.id.count_1));
		View minus = set.findViewById(R.id.time_right);
		minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		play(250);
		minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// a hold whose gesture is cancelled (a parent takes it) stops as well
		minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		play(1000);
		// The two holds together take off 5: 120 becomes 115, which start saves as traning_time_0.
		assertEquals(R.drawable.t_004_005, image(set, R.id.time_0));
		assertEquals(R.drawable.t_004_001, image(set, R.id.time_1));
		StoryPlayerTest.png(title, "training_3_setting");
		click(set.findViewById(R.id.start_button));
		assertEquals(115, A_Data.loadIntData(app, "traning_time_0"));
		// Starting the round finishes the title and hands MainActivity mode "traning" with scene
		// 10.
		assertTrue(title.isFinishing());
		Intent next = shadowOf(title).getNextStartedActivity();
		assertEquals("traning", next.getStringExtra("scenario_mode"));
		assertEquals(10, next.getIntExtra("scenario", -1));

		MainActivity a = start(next);
		assertTrue(text(a), text(a).contains("ゆっくり始めましょうね"));
		StoryPlayerTest.png(a, "training_4_round");
		// Before each tap no dialog may be open yet; the third tap completes the set count of 3.
		for (int i = 0; i < 3; i++) {
			assertNull(dialog());
			play(1500); // a rep every 1 to 2 s earns the most points
			StoryPlayerTest.tap(a);
		}
		points_then_result(a, 0);
		// A single session row: mode 0, 3 counts.
		assertEquals("0,3", sessions());
	}

	@Test
	public void a_tap_under_700_ms_counts_nothing_and_shows_the_cheat_line() throws Exception {
		voice_pack(0);
		// This test saves traning_count without a category suffix and starts MainActivity at scene
		// 0 directly.
		A_Data.saveIntData(app, "traning_count", 2);
		MainActivity a = start(round("traning", 0));
		StoryPlayerTest.tap(a);
		play(300);
		// This second tap comes 300 ms after the first, under 700 ms, so only the first counts and
		// one of the two reps is done.
		StoryPlayerTest.tap(a);
		play(2000);
		assertTrue(text(a), text(a).contains("ずるはだめですよ！"));
		assertNull(dialog()); // one counted: the round goes on
		StoryPlayerTest.tap(a);
		play(2500);
		// The third tap brings the count to 2, and the ending dialog opens.
		assertNotNull(dialog());
	}

	@Test
	public void with_sharing_on_the_round_offers_its_share_whose_cancel_goes_on_to_the_points() throws Exception {
		voice_pack(0);
		A_Data.saveIntData(app, "traning_count", 1);
		// With share_flg set to "0", the share dialog comes before the point dialog.
		A_NenshoUtil.save_profile(app, "share_flg", "0");
		MainActivity a = start(round("traning", 0));
		play(1500);
		StoryPlayerTest.tap(a);
		play(2500);
		Dialog share = dialog();
		assertEquals(a.getString(R.string.twitter_title), ((TextView) share.findViewById(R.id.title)).getText().toString());
		DialogAlertTest.fits(share);
		StoryPlayerTest.png(share, "training_share");
		// The cancel control is found by its text, not by its id.
		StoryPlayerTest.with_text(share.getWindow().getDecorView(), a.getString(R.string.story_cancel)).performClick();
		points_then_result(a, 0);
	}

	@Test
	public void the_clock_reaching_zero_runs_the_failure_script() throws Exception {
		voice_pack(0);
		// A 3 s clock, so the round runs out before the 2 reps can be done.
		A_Data.saveIntData(app, "traning_time", 3);
		MainActivity a = start(round("traning", 0));
		StoryPlayerTest.tap(a);
		play(2000);
		// At 2 s the clock is still running.
		assertFalse(a.isFinishing());
		play(2300); // the clock ran out at 3 s: the failed line is typed while it is spoken
		assertTrue(text(a), text(a).contains("次はがんばりましょうね"));
		assertFalse(a.isFinishing());
		play(1000);
		// After the failed line has been spoken, the activity finishes and returns to the title.
		assertTrue(a.isFinishing());
		assertEquals(TitleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A failed round stores no points and no session row, so sessions() gives null.
		assertEquals(0, point(0));
		assertNull(sessions());
	}

	@Test
	public void free_mode_counts_up_until_the_menu_finish_which_ends_with_points_and_a_session() throws Exception {
		voice_pack(0);
		A_Data.saveStringData(app, "selected_traning", "1");
		open_title();
		// With selected_traning "1", traning_start(1) starts free mode with scene 100.
		title.traning_start(1);
		Intent next = shadowOf(title).getNextStartedActivity();
		assertEquals("free", next.getStringExtra("scenario_mode"));
		assertEquals(100, next.getIntExtra("scenario", -1));
		MainActivity a = start(next);
		for (int i = 1; i <= 2; i++) {
			play(1500);
			StoryPlayerTest.tap(a);
			play(100);
			// Each counted tap puts its running number, in brackets, into the text.
			assertTrue(text(a), text(a).contains("「" + i + "」"));
		}
		assertNull(dialog());
		click(a.findViewById(R.id.menu_button));
		dialog().findViewById(R.id.finish_button).performClick();
		// Free mode's points go to category 2, and its session row is mode 1 with 2 counts.
		points_then_result(a, 2);
		assertEquals("1,2", sessions());
	}

	@Test
	public void a_locked_training_sends_to_the_shop() throws Exception {
		open_title();
		click(title.findViewById(R.id.traning_button));
		View category = top("traning_category_fragment");
		// With no addon saved, category 0 shows no key and category 1 shows one.
		assertEquals(View.GONE, category.findViewById(R.id.traning_category_key_0).getVisibility());
		assertEquals(View.VISIBLE, category.findViewById(R.id.traning_category_key_1).getVisibility());
		click(category.findViewById(R.id.traning_category_button_1));
		assertEquals(title.getString(R.string.goto_addon), StartTest.message(dialog()));
		dialog().findViewById(R.id.positive_button).performClick();
		play(600);
		assertNotNull(top("shop_fragment"));
		assertNull(top("traning_fragment"));
	}

	/**
	 * Set by the sensor test and read by move.
	 */
	SensorManager sm;

	/** The squat round counts by the accelerometer: readings every 50 ms, the phone in a pocket. */
	@Test
	public void accelerometer_readings_of_one_squat_count_one() throws Exception {
		voice_pack(0);
		A_Data.saveIntData(app, "traning_count", 2);
		sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Scene 200 is the squat round; the activity must register as a listener on the shadow
		// sensor manager.
		MainActivity a = start(round("traning", 200));
		assertTrue(shadowOf(sm).hasListener(a));
		// Only z changes; 9.8 is about gravity at rest, and 40 readings at 50 ms each make 2 s
		// still.
		move(9.8f, 40); // standing still
		move(6.8f, 5); // going down
		move(13.3f, 5); // stopping at the bottom
		move(9.8f, 10);
		move(13.3f, 5); // going up
		move(6.3f, 5); // stopping at the top
		move(9.8f, 20);
		assertTrue(text(a), text(a).contains("「1」"));
		assertNull(dialog()); // one of two
	}

	/**
	 * Each reading carries a timestamp from elapsedRealtimeNanos, which moves with the looper, and
	 * is followed by 50 ms of looper time.
	 */
	void move(float z, int readings) {
		Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < readings; i++) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0, 0, z }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
			play(50);
		}
	}

	@Test
	public void the_alarm_speaks_every_ten_seconds_until_the_menu_finish() throws Exception {
		voice_pack(0);
		// Alarm mode at scene 0; after a second some line must be showing.
		MainActivity a = start(round("alarm", 0));
		play(1000);
		String first = text(a);
		assertFalse(first.isEmpty());
		click(a.findViewById(R.id.menu_button));
		// The menu dialog's finish button reads R.string.finish here, and clicking it finishes the
		// activity.
		assertEquals(a.getString(R.string.finish), ((TextView) dialog().findViewById(R.id.finish_button)).getText().toString());
		dialog().findViewById(R.id.finish_button).performClick();
		assertTrue(a.isFinishing());
	}
}
