/*
 * Tests A_NenshoUtil's save functions, which keep the player's state in preferences, and its
 * update functions, which write that state into nensho.db. It also tests A_ConvertData's migration
 * of pre-4 settings. rebuild deletes the database file and lets setDatabase copy a new one. It
 * then replays every saved value through the update functions, and the tests check that values
 * survive this step. The db helper returns one column of the rows matched by a where clause as a
 * string.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player's state in preferences, and how it reaches nensho.db. */
@RunWith(RobolectricTestRunner.class)
public class NenshoUtilTest {
	Context ctx;

	@Before
	public void open() {
		ctx = RuntimeEnvironment.getApplication();
		// The static helper is cleared so setDatabase starts from this test's application.
		A_DB.mDbHelper = null;
		A_NenshoUtil.set_package_name(ctx);
		A_DB.setDatabase(ctx);
	}

	String db(String table, String column, String where) {
		return A_DB.return_sql_result(ctx, table, column, where);
	}

	/** LogoActivity: a new database copied over the old one, then the saved state applied. */
	void rebuild() {
		new File(ctx.getFilesDir(), "nensho.db").delete();
		A_DB.setDatabase(ctx);
		// A fresh copy has -1 in episode 1's enabled column, which shows the delete worked before
		// any replay.
		assertEquals("-1", db("episode", "enabled", "total_index = 1"));
		A_NenshoUtil.update_episode(ctx);
		A_NenshoUtil.update_point_system(ctx);
		A_NenshoUtil.update_timestamp(ctx);
		// Replays addon groups 0 to 2 and ten voice tables, six Japanese and four English.
		for (int i = 0; i < 3; i++) A_NenshoUtil.update_addon_code(ctx, i);
		for (String t : new String[] { "0_ja", "1_ja", "2_ja", "3_ja", "4_ja", "5_ja", "0_en", "1_en", "2_en", "3_en" }) {
			A_NenshoUtil.update_voice_collection(ctx, t);
		}
	}

	@Test
	public void first_launch_conversion_writes_defaults_and_keeps_old_progress() {
		// settings of a version before 4, in the preferences named after the package
		SharedPreferences.Editor old = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit();
		// With these inputs, convert_data and the replay give point system 0 a value of 4300 and
		// system 3 a value of 0, as asserted below.
		old.putString("user_name", "たろう").putInt("point_system_0", 5200).putInt("point_system_1", 300);
		old.putInt("clear_scenario0", 1).putBoolean("episode_new_0", false).putBoolean("costume_addon_3", true);
		old.putInt("collection_voice_on_start0", -1).putInt("collection_enabled_sp_success0", 1).commit();
		// Conversion must run before rebuild, because the update functions read the converted
		// preferences.
		A_ConvertData.convert_data(ctx);
		rebuild();

		assertEquals("たろう", A_NenshoUtil.load_profile(ctx, "user_name", null));
		assertNull(A_NenshoUtil.load_profile(ctx, "user_age", null));
		// Each key doubles as the failure message; alarm_time defaults to an empty string rather
		// than null.
		String[][] defaults = { { "language_mode", "0" }, { "dificult_level", "0" }, { "sensor_level", "0" }, { "sensor_flg", "-1" }, { "alarm_flg", "-1" }, { "alarm_time", "" } };
		for (String[] d : defaults) assertEquals(d[0], d[1], A_NenshoUtil.load_profile(ctx, d[0], null));
		assertEquals("4300", db("point_system", "point", "point_system = 0"));
		assertEquals("0", db("point_system", "point", "point_system = 3"));
		// The old int 1 for clear_scenario0 ends up as 0, and the boolean false for episode_new_0
		// ends up as -1.
		assertEquals("0", db("episode", "clear", "total_index = 0"));
		assertEquals("-1", db("episode", "new", "total_index = 0"));
		assertEquals("0", db("episode", "enabled", "total_index = 1"));
		// costume_addon_3 set to true leaves four costume_00_03 rows in addon_2 enabled.
		assertEquals("4", db("addon_2", "count(*)", "addon_code_android = 'costume_00_03' and enabled = 0"));
		// The old voice settings reach both the 0_ja and 0_en tables.
		for (String t : new String[] { "0_ja", "0_en" }) {
			assertEquals("-1", db("voice_collection_" + t, "on_off", "voice = 'cv_m_tv_1'"));
			assertEquals("0", db("voice_collection_" + t, "enabled", "voice = 'cv_m_tv_22'"));
			assertEquals("1", db("voice_collection_" + t, "enabled", "voice = 'cv_m_tv_33'"));
		}
	}

	@Test
	public void screens_saved_values_reach_the_database_and_survive_a_new_copy() {
		// MainActivity: next episode opened, a special line opened, points; CollectionActivity: a line
		// switched off; ShopFragment: a character exchanged; ResultFragment: a training recorded
		A_NenshoUtil.save_episode(ctx, "enabled", "2", "0");
		A_NenshoUtil.update_episode(ctx, "2");
		A_NenshoUtil.save_episode(ctx, "clear", "3", "0");
		// save_episode alone only writes preferences: episode 3's clear is still -1 in the
		// database here and becomes 0 only when rebuild replays it.
		assertEquals("0", db("episode", "enabled", "total_index = 2"));
		assertEquals("-1", db("episode", "clear", "total_index = 3"));
		A_NenshoUtil.save_voice_collection(ctx, "0_ja", "sp_open", "11", "0");
		A_NenshoUtil.update_voice_collection(ctx, "0_ja", "11");
		assertEquals("2", db("voice_collection_0_ja", "count(*)", "enabled = 1 and type like 'sp_%'"));
		A_NenshoUtil.save_voice_collection(ctx, "1_ja", "on_off", "2", "-1");
		A_NenshoUtil.save_voice_collection(ctx, "1_ja", "new", "3", "-1");
		// Called without an index, this applies every saved entry of the 1_ja table.
		A_NenshoUtil.update_voice_collection(ctx, "1_ja");
		assertEquals("-1", db("voice_collection_1_ja", "on_off", "total_index = 2"));
		assertEquals("-1", db("voice_collection_1_ja", "new", "total_index = 3"));
		A_NenshoUtil.save_point_system(ctx, "2", "120");
		A_NenshoUtil.update_point_system(ctx);
		assertEquals("120", db("point_system", "point", "point_system = 2"));
		A_NenshoUtil.save_addon_code(ctx, 1, "chacter_01", "0");
		A_NenshoUtil.update_addon_code(ctx, 1);
		assertTrue(A_DB.check_addon_1_purchase(ctx, 1));
		assertFalse(A_DB.check_addon_1_purchase(ctx, 2));
		// The value lists time_group, timestamp, mode, time, count and cal, in the same order as
		// the insert in the backup test. That makes count 30 and cal 12.5.
		A_NenshoUtil.save_traning_timestamp(ctx, "20240102103000", "20240102,20240102103000,1,60,30,12.5");

		rebuild();
		assertEquals("0", db("episode", "enabled", "total_index = 2"));
		assertEquals("0", db("episode", "clear", "total_index = 3"));
		assertEquals("0", db("voice_collection_0_ja", "enabled", "total_index = 11"));
		assertEquals("-1", db("voice_collection_1_ja", "on_off", "total_index = 2"));
		assertEquals("120", db("point_system", "point", "point_system = 2"));
		assertTrue(A_DB.check_addon_1_purchase(ctx, 1));
		assertEquals("30", db("traning_timestamp", "traning_count", "time_group = '20240102'"));
		assertEquals("12.5", db("traning_timestamp", "traning_cal", "timestamp = 20240102103000"));
	}

	@Test
	public void language_heads_follow_the_profile() {
		// With no language_mode saved the head is ja and the mark empty. Mode 2 switches to en
		// with a single-space mark, and mode 3 gives ja again.
		assertEquals("ja", A_NenshoUtil.use_head(ctx));
		assertEquals("", A_NenshoUtil.use_mark(ctx));
		A_NenshoUtil.save_profile(ctx, "language_mode", "2");
		assertEquals("en", A_NenshoUtil.use_head(ctx));
		assertEquals("en", A_NenshoUtil.get_language_head(ctx));
		assertEquals(" ", A_NenshoUtil.use_mark(ctx));
		A_NenshoUtil.save_profile(ctx, "language_mode", "3");
		assertEquals("ja", A_NenshoUtil.use_head(ctx));
	}
}
