/*
 * Drives TitleActivity's profile, calendar, alarm and debug screens with clicks, touches and key
 * events, then checks what lands in the profile, A_Data and the database. Each test opens a fresh
 * database and title activity. The main looper is idled after every action so that fragment
 * transactions, dialogs and posted work have run before an assertion. Helpers find fragments by
 * tag, list rows by their ProfileItem tag and calendar cells by their calN id. Native graphics
 * mode lets drawn pixels be checked and screens saved as PNG files under target/.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The title menu's profile, its calendar and statistics, the alarm, and the debug screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ProfileTest {
	/**
	 * Profile, A_Data and database calls go through the application context, while views and
	 * started activities go through title.
	 */
	Context ctx = RuntimeEnvironment.getApplication();
	TitleActivity title;

	@Before
	public void open_title() {
		// The language is set from the profile before the title is built, as LogoActivity does in
		// the app.
		A_PointSystem.change_language_mode(ctx);
		A_DB.mDbHelper = null;
		A_DB.setDatabase(ctx);
		title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		idle();
	}

	/**
	 * Runs every task queued on the main looper, so that anything a click posted has finished by
	 * the next line.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(View v) {
		v.performClick();
		idle();
	}

	String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Draws at the view's laid-out size; a view with zero width or height makes createBitmap
	 * throw.
	 */
	static Bitmap draw(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/**
	 * The target directory must already exist, or FileOutputStream throws. No test reads the image
	 * back.
	 */
	static void png(String name, View v) throws Exception {
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		draw(v).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	void png(String name) throws Exception {
		png(name, title.getWindow().getDecorView());
	}

	View screen(String tag) {
		return title.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** The profile from the title menu, as a player who has started the story. */
	View open_profile() {
		A_NenshoUtil.save_profile(ctx, "first_start", "false");
		click(title.findViewById(R.id.profile_button));
		return screen("profile_fragment");
	}

	/**
	 * Looks only at the rows the ListView has laid out as children, and uses each child index as
	 * the adapter position. That holds while the list sits at its top; a row off screen gives
	 * null.
	 */
	View row(String tag) {
		ListView list = (ListView) screen("profile_fragment").findViewById(R.id.profile_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (tag.equals(((ProfileItem) list.getItemAtPosition(i)).tag)) return list.getChildAt(i);
		}
		return null;
	}

	/** A finger's tap on the row (its middle, not its switch). */
	Dialog tap(String tag) {
		View row = row(tag);
		View list = (View) row.getParent();
		// A third of the width keeps the touch clear of the row's on_off switch. y adds the row's
		// top, because the events go to the list and use its coordinates.
		float x = row.getWidth() / 3f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// 500 ms of looper time lets the ListView's delayed press and click handling run, so the
		// item click fires and its dialog is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return ShadowDialog.getLatestDialog();
	}

	void edit(String tag, String value) {
		Dialog d = tap(tag);
		DialogAlertTest.fits(d);
		((TextView) d.findViewById(R.id.dialog_edittext)).setText(value);
		click(d.findViewById(R.id.positive_button));
	}

	String profile(String key) {
		return A_NenshoUtil.load_profile(ctx, key, null);
	}

	@Test
	public void the_first_run_opens_the_profile_and_starts_episode_0_once_name_age_and_weight_are_valid() throws Exception {
		// The "title" extra opens the title in first-run mode, which shows the profile at once
		// with the profile_start button.
		title = Robolectric.buildActivity(TitleActivity.class, new Intent(ctx, TitleActivity.class).putExtra("title", true)).setup().get();
		idle();
		Button start = (Button) screen("profile_fragment").findViewById(R.id.HomeReturn);
		assertEquals(title.getString(R.string.profile_start), start.getText().toString());
		edit("user_age", "30");
		edit("user_weight", "60");
		// A name of only spaces keeps start disabled even with a valid age and weight; a real name
		// enables it.
		edit("user_name", "  ");
		assertFalse(start.isEnabled());
		edit("user_name", "ゆうき");
		assertTrue(start.isEnabled());
		assertEquals("ゆうき", text(row("user_name"), R.id.label));
		png("profile_1_first_run");
		while (shadowOf(title).getNextStartedActivity() != null);
		// episode 0's voices are not there yet: their download is offered instead
		click(start);
		assertEquals(title.getString(R.string.dlc_download), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
		DialogAlertTest.fits(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(title).getNextStartedActivity());
		// Empty files with these two names under voice/ja/story/00 are enough for the second click
		// to go to the story instead of offering the download.
		for (String f : new String[] { "ja_cv_m_00_001.ogg", "ja_cv_m_00_002.ogg" }) {
			File file = new File(title.getFilesDir(), "voice/ja/story/00/" + f);
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		click(start);
		Intent story = shadowOf(title).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), story.getComponent().getClassName());
		assertEquals("scenario", story.getStringExtra("scenario_mode"));
		assertEquals(0, story.getIntExtra("scenario", -1));
		assertEquals("false", profile("first_start"));
		assertTrue(title.isFinishing());
	}

	@Test
	public void a_weight_carried_over_from_the_earlier_version_stays_when_the_profile_opens() {
		// The float left in the old shared preferences goes through convert_data: the profile
		// stores "64", while the row shows "64.0".
		ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit().putFloat("user_weight", 64.0f).commit();
		A_ConvertData.convert_data(ctx);
		open_profile();
		assertEquals("64.0", text(row("user_weight"), R.id.label));
		assertEquals("64", profile("user_weight"));
	}

	@Test
	public void a_weight_typed_with_a_fraction_is_kept() {
		open_profile();
		Dialog d = tap("user_weight");
		TextView field = (TextView) d.findViewById(R.id.dialog_edittext);
		// Key events pass through the field's key listener as a keyboard's would, so the period
		// has to be accepted for 64.5 to arrive.
		for (int key : new int[] { KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5 }) {
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		click(d.findViewById(R.id.positive_button));
		assertEquals("64.5", profile("user_weight"));
		assertEquals("64.5", text(row("user_weight"), R.id.label));
	}

	@Test
	public void the_alarm_switch_schedules_the_service_at_the_chosen_time_and_cancels_it() throws Exception {
		open_profile();
		Dialog d = tap("alarm_person");
		RadioButton yuki = (RadioButton) d.findViewById(R.id.radio1);
		assertFalse(yuki.isEnabled()); // not bought
		assertEquals(title.getString(R.string.not_purchase), yuki.getText().toString());
		TimePicker time = (TimePicker) d.findViewById(R.id.dialog_timer);
		time.setCurrentHour(7);
		time.setCurrentMinute(30);
		png("profile_3_alarm", d.getWindow().getDecorView());
		click(d.findViewById(R.id.positive_button));
		// 7:30 is stored zero-padded, and the row shows the chosen voice's name after two spaces.
		assertEquals("07:30", profile("alarm_time"));
		assertEquals("07:30  まゆ", text(row("alarm_person"), R.id.label));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		// No alarm exists until the switch is turned on. alarm_flg "0" goes with an alarm
		// scheduled and "-1" with none, as the last three lines show.
		assertNull(alarms.getNextScheduledAlarm());
		click(row("alarm_person").findViewById(R.id.on_off));
		assertEquals("0", profile("alarm_flg"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(TimerAlarmService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(alarm.operation).isService());
		long now = System.currentTimeMillis();
		// The first trigger falls within the coming day at 07:30 local time and repeats every
		// INTERVAL_DAY.
		assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(7 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

		click(row("alarm_person").findViewById(R.id.on_off));
		assertEquals("-1", profile("alarm_flg"));
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void the_service_starts_the_alarm_run_inside_its_minute_and_only_tells_of_it_outside() {
		A_NenshoUtil.save_profile(ctx, "alarm_flg", "0");
		A_Data.saveIntData(ctx, "alarm_person", 2);
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		long now = System.currentTimeMillis();
		// A time two minutes back lies outside the current minute, so the service only shows
		// alarm_error as a toast and starts no activity.
		A_NenshoUtil.save_profile(ctx, "alarm_time", hm.format(new Date(now - 2 * 60 * 1000)));
		Robolectric.buildService(TimerAlarmService.class).create().startCommand(0, 1);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(ctx.getString(R.string.alarm_error), ShadowToast.getTextOfLatestToast());

		// With the current minute stored, MainActivity starts in alarm mode, with the saved
		// alarm_person 2 as the scenario.
		A_NenshoUtil.save_profile(ctx, "alarm_time", hm.format(new Date(now)));
		Robolectric.buildService(TimerAlarmService.class).create().startCommand(0, 2);
		Intent run = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), run.getComponent().getClassName());
		assertEquals("alarm", run.getStringExtra("scenario_mode"));
		assertEquals(2, run.getIntExtra("scenario", -1));
	}

	@Test
	public void the_language_chosen_in_the_profile_reaches_the_title_menu() {
		View prof = open_profile();
		ListView items = (ListView) tap("language_mode").findViewById(R.id.list_view);
		// Item 2 stores language_mode "2", and both the title's button and the profile's bar
		// switch to English at once.
		items.performItemClick(items.getChildAt(2), 2, 2);
		idle();
		assertEquals("2", profile("language_mode"));
		assertEquals("Profile", ((Button) title.findViewById(R.id.profile_button)).getText().toString());
		assertEquals("Profile", text(prof, R.id.menu_bar_title));
		// Leaving the profile removes its fragment, and the title still shows the English label
		// afterwards.
		click(prof.findViewById(R.id.HomeReturn));
		assertNull(title.getSupportFragmentManager().findFragmentByTag("profile_fragment"));
		assertEquals("NO", A_Data.loadStringData(ctx, "profile_change", null)); // read by the title
		assertEquals("Profile", ((Button) title.findViewById(R.id.profile_button)).getText().toString());
	}

	/** One training's row as ResultFragment stores it. */
	static void record(String timestamp, int mode, int count, float cal) {
		ContentValues v = new ContentValues();
		// The day is the timestamp's first eight characters, yyyyMMdd.
		v.put("time_group", timestamp.substring(0, 8));
		v.put("timestamp", timestamp);
		v.put("traning_mode", mode);
		v.put("traning_time", 60);
		v.put("traning_count", count);
		v.put("traning_cal", cal);
		// Inserted through A_DB's helper, so the rows are in the database that the screens read.
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		db.insert("traning_timestamp", null, v);
		db.close();
	}

	View cell(View cal, int n) {
		return cal.findViewById(cal.getResources().getIdentifier("cal" + n, "id", ctx.getPackageName()));
	}

	/** The hanamaru (p_001) is drawn across the cell's middle, left of its day number. */
	boolean hanamaru(View cell) {
		// A pixel at a quarter of the width and half the height counts as the hanamaru when its
		// red exceeds its green by more than 60.
		int c = draw(cell).getPixel(cell.getWidth() / 4, cell.getHeight() / 2);
		return Color.red(c) - Color.green(c) > 60;
	}

	/** The graph's pixel at a point of the 640 design is the count line's teal. */
	boolean teal(View cal, int x, int y) {
		Bitmap graph = ((BitmapDrawable) ((ImageView) cal.findViewById(R.id.graph_image)).getDrawable()).getBitmap();
		// Points are given in the 640-wide design's units and scaled by the display width to reach
		// the bitmap's pixels.
		float per = TitleActivity.g_disp_w / 640;
		int px = graph.getPixel((int) (x * per), (int) (y * per));
		return Color.green(px) - Color.red(px) > 60;
	}

	@Test
	public void the_calendar_marks_a_recorded_day_and_sums_the_span_ending_on_the_tapped_day() throws Exception {
		record("20250427093000", 0, 20, 5.5f);
		record("20250427183000", 2, 15, 4.0f);
		record("20250424120000", 0, 10, 2.5f);
		click(open_profile().findViewById(R.id.calendar_button));
		ProfileCalendarFragment f = (ProfileCalendarFragment) title.getSupportFragmentManager().findFragmentByTag("calendar_fragment");
		View cal = f.getView();
		// March 2025 begins on a Saturday (column 5), April on a Tuesday (column 1)
		f.make_calendar("202503");
		click(cell(cal, 5 + 9));
		assertEquals("0回/5日", text(cal, R.id.shosai_kaisu));
		assertTrue(teal(cal, 325, 386)); // no count: the line lies on the grid's bottom line
		click(cal.findViewById(R.id.right_click));
		assertEquals("4", text(cal, R.id.month));
		assertEquals("27", ((TextView) cell(cal, 1 + 26)).getText().toString());
		assertTrue(hanamaru(cell(cal, 1 + 26)));
		// The 26th has no record, so only the 27th of the two carries the mark.
		assertFalse(hanamaru(cell(cal, 1 + 25)));
		// a blank cell after the month's end (March's 27th before) graphs nothing
		click(cell(cal, 31));
		assertEquals("0回/5日", text(cal, R.id.shosai_kaisu));
		click(cell(cal, 1 + 26));
		// The 5 days ending on the 27th hold the 24th and the 27th: 20 + 15 + 10 = 45 repetitions
		// and 5.5 + 4.0 + 2.5 = 12.0 kcal.
		assertEquals("45回/5日", text(cal, R.id.shosai_kaisu));
		assertEquals("12.0kcal/5日", text(cal, R.id.shosai_cal));
		png("profile_2_calendar");
		// sit-ups only, then the 10 days ending on the 27th
		click(cal.findViewById(R.id.type_one));
		assertEquals(View.VISIBLE, cal.findViewById(R.id.excersize_menu).getVisibility());
		assertEquals("30回/5日", text(cal, R.id.shosai_kaisu));
		click(cal.findViewById(R.id.day1));
		assertEquals("30回/10日", text(cal, R.id.shosai_kaisu));
		click(cal.findViewById(R.id.type_all));
		assertEquals("45回/10日", text(cal, R.id.shosai_kaisu));
		// 30 days: the 27th, the last and highest count, is drawn at the grid's right top corner
		click(cal.findViewById(R.id.day2));
		Bitmap graph = ((BitmapDrawable) ((ImageView) cal.findViewById(R.id.graph_image)).getDrawable()).getBitmap();
		float per = TitleActivity.g_disp_w / 640;
		int px = graph.getPixel((int) (565 * per), (int) (86 * per));
		assertTrue(Color.green(px) - Color.red(px) > 60); // the count line's teal
		// back to the title, past the profile
		click(cal.findViewById(R.id.HomeReturn));
		// HomeReturn on the calendar also passes the profile, leaving an empty back stack.
		assertEquals(0, title.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void the_debug_screen_opens_episodes_and_saves_points_on_return() throws Exception {
		assertEquals(View.GONE, title.findViewById(R.id.debug_button).getVisibility()); // a release build
		// debug is called directly because its button is hidden.
		title.debug(null);
		idle();
		View debug = title.getSupportFragmentManager().findFragmentByTag("debug_fragment").getView();
		assertEquals("10000", text(debug, R.id.medal_count));
		png("profile_4_debug");
		// toggle_1 enables episode 11 ("0"), while episode 13 stays "-1".
		click(debug.findViewById(R.id.toggle_1));
		assertEquals("0", A_DB.return_sql_result(ctx, "episode", "enabled", "total_index = 11"));
		assertEquals("-1", A_DB.return_sql_result(ctx, "episode", "enabled", "total_index = 13"));
		((TextView) debug.findViewById(R.id.episode_3)).setText("250");
		// an emptied medal or goal field: nothing is saved and the screen stays
		for (int id : new int[] { R.id.medal_count, R.id.past_text2 }) {
			((TextView) debug.findViewById(id)).setText("");
			// Each pass empties one field while the other holds a value, then refills it with "20"
			// so the next pass starts valid. The 250 typed for episode 3 is not saved either.
			click(debug.findViewById(R.id.HomeReturn));
			assertNotNull(title.getSupportFragmentManager().findFragmentByTag("debug_fragment"));
			assertEquals("10000", profile("medal"));
			assertNotEquals("250", A_DB.return_sql_result(ctx, "point_system", "point", "point_system = 3"));
			((TextView) debug.findViewById(id)).setText("20");
		}
		((TextView) debug.findViewById(R.id.past_text2)).setText("120");
		// With every field valid, the return saves the medals, the goal count and the episode 3
		// points, and closes the screen.
		click(debug.findViewById(R.id.HomeReturn));
		assertEquals("250", A_DB.return_sql_result(ctx, "point_system", "point", "point_system = 3"));
		assertEquals("20", profile("medal"));
		assertEquals("120", A_Data.loadStringData(ctx, "goal_count_2", "0"));
		assertNull(title.getSupportFragmentManager().findFragmentByTag("debug_fragment"));
	}
}
