/*
 * Pins A_PointSystem's point rules, share texts and scenario lookup, and A_Util's goal counters,
 * storage sizes and number format, against the database that A_DB sets up. Each test clears
 * A_DB.mDbHelper before setDatabase, so setDatabase never starts from the previous test's helper.
 * Trainings are added as traning_timestamp rows and logins as dated A_Data keys, both built from
 * A_Util's datestamps. The expected results therefore follow the real current date.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** A_PointSystem's rules and A_Util's goal counts, on the catalogue the app copies. */
@RunWith(RobolectricTestRunner.class)
public class PointSystemTest {
	Context ctx;

	@Before
	public void open() {
		ctx = RuntimeEnvironment.getApplication();
		A_DB.mDbHelper = null;
		A_NenshoUtil.set_package_name(ctx);
		A_DB.setDatabase(ctx);
	}

	@Test
	public void calc_point_by_seconds_per_repetition() {
		// Seconds per repetition map to a weight: 5 gives -1 and 6 gives 0. The weight rises
		// through 0.85 at 7 and 0.95 at 9 to 1 at 20, then falls to 0.5 at 70 and 0 at 150.
		assertEquals(-1f, A_PointSystem.calc_point(5), 0f);
		assertEquals(0f, A_PointSystem.calc_point(6), 0f);
		assertEquals(0.85f, A_PointSystem.calc_point(7), 1e-5f);
		assertEquals(0.95f, A_PointSystem.calc_point(9), 1e-5f);
		assertEquals(1f, A_PointSystem.calc_point(20), 1e-5f);
		assertEquals(0.5f, A_PointSystem.calc_point(70), 1e-5f);
		assertEquals(0f, A_PointSystem.calc_point(150), 0f);
	}

	/** ResultFragment's record of a training on a day. */
	void trained(String day) {
		// The timestamp is the day followed by 120000, a 14-digit value at 12:00:00; the row
		// records 60 of time, 20 repetitions and 8.5 kcal.
		A_DB.execute_sql(ctx, "insert or replace into traning_timestamp(time_group,timestamp,traning_mode,traning_time,traning_count,traning_cal) values("
				+ day + "," + day + "120000,0,60,20,8.5);");
	}

	@Test
	public void day_bonus_needs_yesterday_and_today() {
		// The 0.1 bonus needs rows for both yesterday and today. Either day alone gives 0, and
		// deleting yesterday's row brings it back to 0.
		assertEquals(0f, A_PointSystem.get_day_traning_point(ctx, "traning_day"), 0f);
		trained(A_Util.get_datestamp_yesterday());
		assertEquals(0f, A_PointSystem.get_day_traning_point(ctx, "traning_day"), 0f);
		trained(A_Util.get_datestamp_now());
		assertEquals(0.1f, A_PointSystem.get_day_traning_point(ctx, "traning_day"), 1e-6f);
		A_DB.exec_sql(ctx, "delete from traning_timestamp where time_group = '" + A_Util.get_datestamp_yesterday() + "'");
		assertEquals(0f, A_PointSystem.get_day_traning_point(ctx, "traning_day"), 0f);
	}

	@Test
	public void active_scenario_is_the_last_open_episode_of_a_category() {
		// On the fresh catalogue, category 0 gives 0, 1 gives 8 and 2 gives 12, while 1100 comes
		// back as it is.
		assertEquals(0, A_PointSystem.get_active_senario_no(ctx, 0));
		assertEquals(8, A_PointSystem.get_active_senario_no(ctx, 1));
		assertEquals(12, A_PointSystem.get_active_senario_no(ctx, 2));
		assertEquals(1100, A_PointSystem.get_active_senario_no(ctx, 1100));
		// Once episode 3 is saved as enabled "0" and updated, category 0 answers 3.
		A_NenshoUtil.save_episode(ctx, "enabled", "3", "0");
		A_NenshoUtil.update_episode(ctx, "3");
		assertEquals(3, A_PointSystem.get_active_senario_no(ctx, 0));
	}

	@Test
	public void share_text_by_type_and_training_band() {
		// the language LogoActivity sets from the profile: Japanese by default
		assertFalse(A_PointSystem.change_language_mode(ctx));
		// The texts follow the fifth argument's prefix and the third number: 3 with scenario_3
		// gives the episode clear, 120 a timed training with points, 230 free mode and 400
		// nothing. use_medal_twitter counts medals instead of points.
		assertEquals("燃焼ストーリー「第3話　ごほうびの約束」をクリアしました！", A_PointSystem.use_twitter(ctx, 0, 0, 3, "scenario_3", 0));
		assertEquals("腕立て伏せを60秒で25回やりました！\n12ポイント獲得！", A_PointSystem.use_twitter(ctx, 60, 25, 120, "traning_120", 12));
		assertEquals("フリーモードでスクワットを40回やりました！\n3ポイント獲得！", A_PointSystem.use_twitter(ctx, 90, 40, 230, "free_mode_230", 3));
		assertEquals("", A_PointSystem.use_twitter(ctx, 90, 40, 400, "traning_400", 3));
		assertEquals("背筋を30秒で10回やって、メダルを5枚もらいました！", A_PointSystem.use_medal_twitter(ctx, 30, 10, 301, "traning_301", 5));
		// an English profile shares in English, without "MP earned!" when no point was earned
		A_NenshoUtil.save_profile(ctx, "language_mode", "2");
		assertTrue(A_PointSystem.change_language_mode(ctx));
		// Any positive point gives the fixed "MP earned!" line in place of a number; 0 leaves only
		// the trailing newline.
		assertEquals("I did 25 sit-ups in 60 seconds!\nMP earned!", A_PointSystem.use_twitter(ctx, 60, 25, 10, "traning_10", 2));
		assertEquals("I did 25 sit-ups in 60 seconds!\n", A_PointSystem.use_twitter(ctx, 60, 25, 10, "traning_10", 0));
		// checkDate accepts February 29 in 2024, a leap year, and rejects it in 2023.
		assertTrue(A_PointSystem.checkDate("20240229"));
		assertFalse(A_PointSystem.checkDate("20230229"));
	}

	@Test
	public void goal_counts_and_day_streaks() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// traningCountSet adds to goal_count_2: 30 then 15 gives "45".
		A_Util.traningCountSet(act, 2, 30);
		A_Util.traningCountSet(act, 2, 15);
		assertEquals("45", A_Data.loadStringData(act, "goal_count_2"));
		// first start of the app: a streak of 1, counted once a day
		A_Util.serialDatecheck(act, 4);
		A_Util.serialDatecheck(act, 4);
		assertEquals("1", A_Data.loadStringData(act, "goal_count_4"));
		// started yesterday too: the streak grows, again once a day
		String today = "AppLoginDate%@" + A_Util.get_datestamp_now();
		// A login mark for yesterday and none for today let the next call extend the streak. The
		// second call on the same day changes nothing, so 1 becomes 2 and not 3.
		A_Data.saveStringData(act, "AppLoginDate%@" + A_Util.get_datestamp_yesterday(), "YES");
		A_Data.saveStringData(act, today, null);
		A_Util.serialDatecheck(act, 4);
		A_Util.serialDatecheck(act, 4);
		assertEquals("2", A_Data.loadStringData(act, "goal_count_4"));
		// trainings: no training yesterday starts the streak at 1; a broken app streak restarts at 1
		A_Data.saveStringData(act, "goal_count_5", "6");
		A_Util.serialTraningDatecheck(act);
		assertEquals("1", A_Data.loadStringData(act, "goal_count_5"));
		A_Data.saveStringData(act, "AppLoginDate%@" + A_Util.get_datestamp_yesterday(), null);
		A_Data.saveStringData(act, today, null);
		A_Util.serialDatecheck(act, 4);
		assertEquals("1", A_Data.loadStringData(act, "goal_count_4"));
	}

	@Test
	public void view_alpha_bold_dialog_storage_sizes_and_decimals() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		View v = new View(act);
		// set_aplha gives the view an animation, so the alpha is read from that animation's
		// transformation at time 0.
		A_Util.set_aplha(v, 1f);
		Transformation t = new Transformation();
		v.getAnimation().getTransformation(0, t);
		assertEquals(1f, t.getAlpha(), 0f);
		// a bold dialog: its message and button both in the bold font
		A_Util.g_typeface[0] = Typeface.DEFAULT;
		A_Util.g_typeface[1] = Typeface.DEFAULT_BOLD;
		AlertDialog d = new AlertDialog.Builder(act).setMessage("がんばって").setPositiveButton("OK", null).create();
		A_Util.set_dialog_font(act, d, 1).show();
		ShadowLooper.idleMainLooper();
		assertSame(Typeface.DEFAULT_BOLD, ((TextView) d.findViewById(android.R.id.message)).getTypeface());
		assertSame(Typeface.DEFAULT_BOLD, d.getButton(DialogInterface.BUTTON_POSITIVE).getTypeface());
		// The font slots are cleared so that later tests do not pick up these typefaces.
		A_Util.g_typeface[0] = A_Util.g_typeface[1] = null;
		// 4 GB of storage, 2.8 GB free
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 800000, 700000);
		// The total follows from 4096-byte blocks: 1,000,000 × 4096 = 4,096,000,000. The usable
		// size uses the 700,000 available blocks rather than the 800,000 free ones: 700,000 × 4096
		// = 2,867,200,000.
		assertEquals(4096000000L, A_Util.getInternalTotalMem());
		assertEquals(2867200000L, A_Util.getInternalUseableMem());
		// only the grouping goes, a decimal comma stays
		Locale locale = Locale.getDefault();
		try {
			// The default locale is set process-wide, so the finally block restores it even when
			// an assertion fails.
			Locale.setDefault(Locale.US);
			// "%,.1f" would give "1,234.5" in the US and "1.234,5" in Germany, so the expected
			// strings show A_Util.format removing the grouping separator in both locales.
			assertEquals("1234.5", A_Util.format("%,.1f", 1234.5f));
			Locale.setDefault(Locale.GERMANY);
			assertEquals("1234,5", A_Util.format("%,.1f", 1234.5f));
		} finally {
			Locale.setDefault(locale);
		}
	}
}
