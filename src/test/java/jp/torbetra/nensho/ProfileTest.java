package jp.torbetra.nensho;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The title menu's profile, its calendar and statistics, the alarm, and the debug screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
	Context ctx = RuntimeEnvironment.getApplication();
	TitleActivity title;

	@Before
	public void open_title() {
		A_PointSystem.change_language_mode(ctx);
		A_DB.mDbHelper = null;
		A_DB.setDatabase(ctx);
		title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		idle();
	}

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

	static Bitmap draw(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	void png(String name) throws Exception {
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		draw(title.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** One training's row as ResultFragment stores it. */
	static void record(String timestamp, int mode, int count, float cal) {
		ContentValues v = new ContentValues();
		v.put("time_group", timestamp.substring(0, 8));
		v.put("timestamp", timestamp);
		v.put("traning_mode", mode);
		v.put("traning_time", 60);
		v.put("traning_count", count);
		v.put("traning_cal", cal);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		db.insert("traning_timestamp", null, v);
		db.close();
	}

	View cell(View cal, int n) {
		return cal.findViewById(cal.getResources().getIdentifier("cal" + n, "id", ctx.getPackageName()));
	}

	/** The hanamaru (p_001) is drawn across the cell's middle, left of its day number. */
	boolean hanamaru(View cell) {
		int c = draw(cell).getPixel(cell.getWidth() / 4, cell.getHeight() / 2);
		return Color.red(c) - Color.green(c) > 60;
	}

	@Test
	public void the_calendar_marks_a_recorded_day_and_sums_the_span_ending_on_the_tapped_day() throws Exception {
		record("20250427093000", 0, 20, 5.5f);
		record("20250427183000", 2, 15, 4.0f);
		record("20250424120000", 0, 10, 2.5f);
		ProfileCalendarFragment f = new ProfileCalendarFragment();
		title.getSupportFragmentManager().beginTransaction().addToBackStack(null).add(android.R.id.content, f, "calendar_fragment").commit();
		idle();
		View cal = f.getView();
		// March 2025 begins on a Saturday (column 5), April on a Tuesday (column 1)
		f.make_calendar("202503");
		click(cell(cal, 5 + 9));
		assertEquals("0回/5日", text(cal, R.id.shosai_kaisu));
		click(cal.findViewById(R.id.right_click));
		assertEquals("4", text(cal, R.id.month));
		assertEquals("27", ((TextView) cell(cal, 1 + 26)).getText().toString());
		assertTrue(hanamaru(cell(cal, 1 + 26)));
		assertFalse(hanamaru(cell(cal, 1 + 25)));
		// a blank cell after the month's end (March's 27th before) graphs nothing
		click(cell(cal, 31));
		assertEquals("0回/5日", text(cal, R.id.shosai_kaisu));
		click(cell(cal, 1 + 26));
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
	}

	@Test
	public void the_debug_screen_opens_episodes_and_saves_points_on_return() throws Exception {
		assertEquals(View.GONE, title.findViewById(R.id.debug_button).getVisibility()); // a release build
		title.debug(null);
		idle();
		View debug = title.getSupportFragmentManager().findFragmentByTag("debug_fragment").getView();
		assertEquals("10000", text(debug, R.id.medal_count));
		png("profile_4_debug");
		click(debug.findViewById(R.id.toggle_1));
		assertEquals("0", A_DB.return_sql_result(ctx, "episode", "enabled", "total_index = 11"));
		assertEquals("-1", A_DB.return_sql_result(ctx, "episode", "enabled", "total_index = 13"));
		((TextView) debug.findViewById(R.id.episode_3)).setText("250");
		((TextView) debug.findViewById(R.id.past_text2)).setText("120");
		click(debug.findViewById(R.id.HomeReturn));
		assertEquals("250", A_DB.return_sql_result(ctx, "point_system", "point", "point_system = 3"));
		assertEquals("120", A_Data.loadStringData(ctx, "goal_count_2", "0"));
		assertNull(title.getSupportFragmentManager().findFragmentByTag("debug_fragment"));
	}
}
