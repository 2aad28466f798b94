/*
 * Each test starts with A_DB's static helper cleared, so setDatabase builds it afresh on the
 * Robolectric file system. The first test checks when setDatabase keeps an existing copy and when
 * it replaces it, and that the start scripts can run twice in a row. The second replays the
 * queries screens make and checks that the shipped data answers them. Queries go through A_DB's
 * helpers or through col, which opens the helper's database, reads the first column and closes it
 * again.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** nensho.db as the app copies it out of the assets, and the screens' own queries on it. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	Context ctx;

	@Before
	public void open() {
		ctx = RuntimeEnvironment.getApplication();
		// Nulling the static helper makes setDatabase create one for this test's context instead
		// of reusing one from an earlier test.
		A_DB.mDbHelper = null;
		A_DB.setDatabase(ctx);
	}

	/** First column of every row, as strings. */
	List<String> col(String sql) {
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		Cursor c = db.rawQuery(sql, null);
		List<String> l = new ArrayList<String>();
		// Each first column is read as text, so numbers come back as decimal strings. The list's
		// toString, such as "[5]", is what the tests compare against.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) l.add(c.getString(0));
		c.close();
		// The database is closed after each query, and the next call opens it again through the
		// helper.
		db.close();
		return l;
	}

	@Test
	public void copies_the_catalogue_keeps_it_and_replaces_an_old_one() throws Exception {
		// A non-empty file under the app's files directory shows that the copy was written.
		assertTrue(ctx.getFileStreamPath("nensho.db").length() > 0);
		A_DB.exec_sql(ctx, "update point_system set point = 5 where point_system = 0");
		// With db_version present, a second setDatabase must keep the edited copy, so the point is
		// still 5.
		A_DB.setDatabase(ctx);
		assertEquals("[5]", col("select point from point_system where point_system = 0").toString());
		// a copy from before db_version is copied again
		A_DB.exec_sql(ctx, "drop table db_version");
		// Without db_version the file counts as old and is copied again from the assets, which
		// resets the point to 0.
		A_DB.setDatabase(ctx);
		assertEquals("[0]", col("select point from point_system where point_system = 0").toString());
		// the start scripts run on every cold start, so twice in a row too
		for (int i = 0; i < 2; i++) {
			// Both scripts must succeed when run a second time. Afterwards types 0 to 5 and
			// episode 1100 must still be present.
			A_DB.execFileSql(ctx, "db_sql/past_data.sql");
			A_DB.execFileSql(ctx, "db_sql/set_medal_param.sql");
		}
		assertEquals("[0, 1, 2, 3, 4, 5]", col("select distinct type from past_data order by type").toString());
		assertEquals("[1100]", col("select total_index from episode where total_index=1100").toString());
	}

	@Test
	public void screens_queries_find_their_rows() {
		// InAppConfig: the store SKUs, lowercase, bought add-ons only
		List<String> sku = col("select addon_code_android,mode from addon_0 where addon_code_android is not null and addon_type == 0"
				+ " union select addon_code_android,mode from addon_1 where addon_code_android is not null and addon_type == 0"
				+ " union select addon_code_android,mode from addon_2 where addon_code_android is not null and addon_type == 0 order by mode;");
		// Codes from all three add-on tables must appear, and costume_00_00 must not pass the
		// filters.
		assertTrue(sku.containsAll(java.util.Arrays.asList("epsode_00_00", "additionalchacter_05", "chacter_03", "costume_00_03")));
		assertFalse(sku.contains("costume_00_00"));
		// Every SKU must be stored in lower case.
		for (String s : sku) assertEquals(s.toLowerCase(), s);
		// TraningCategoryFragment: sit-up open, the other trainings locked
		for (int i = 0; i < 4; i++) {
			// The case expression opens index 0 whatever its stored flag. Indexes 1 to 3 must show
			// their stored enabled value, -1.
			assertEquals(i == 0 ? "0" : "-1", A_DB.get_result_sql(ctx, "select case when total_index = 0 then 0 else enabled end as enable from addon_0 where total_index = " + i, "enable"));
		}
		// TraningCharaFragment, ProfileFragment
		assertEquals("-1", A_DB.get_result_sql(ctx, "select * from addon_0 where addon_code = 'AdditionalChacter_05'", "enabled"));
		// TraningCostumeFragment.set_icon for every character and training: a costume in the training's band
		for (int chara = 0; chara < 6; chara++) {
			for (int t = 0; t < 4; t++) {
				// A costume's total_index carries its training in the hundreds: training 2, for
				// example, must give an index from 200 to 299, and that costume must have an icon.
				int mode = Integer.parseInt(A_DB.return_sql_result(ctx, "addon_2", "total_index", "character = " + chara + " and traning = " + t + " order by order_index "));
				assertEquals(t, mode / 100);
				assertNotNull(A_DB.return_sql_result(ctx, "addon_2", "icon", "total_index = " + mode));
			}
			assertNotNull(A_DB.return_sql_result(ctx, "addon_1", "icon", "total_index = " + chara));
		}
		// ShopFragment costumes for medals: priced
		assertEquals("[200, 200]", col("select coin from addon_2 where addon_type==0 and addon_code_android is not null and traning = 1 and character = 0").toString());
		// Voice tables are named by training and language: six Japanese sets and four English
		// ones.
		String[] tables = { "0_ja", "1_ja", "2_ja", "3_ja", "4_ja", "5_ja", "0_en", "1_en", "2_en", "3_en" };
		for (String t : tables) {
			// CollectionActivity's list, MainActivity's line for a training start, the voice-pack list
			assertTrue(col("select vc.* ,ep.clear from voice_collection_" + t + " as vc left join episode as ep on vc.level = ep.total_index where vc.voice_index < 999 order by total_index").size() > 3);
			SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
			// The start-line query must return a row, and none of the columns the line is shown
			// with may be null.
			Cursor c = db.rawQuery("select * from voice_collection_" + t + " where (type = 'start' or type = 'sp_start') and enabled = 0 and on_off = 0 and level in (select total_index from episode  where clear = 0 or level = 0) ORDER BY RANDOM() LIMIT 1 ", null);
			assertTrue(c.moveToFirst());
			for (String k : new String[] { "serifu", "voice", "mayu", "eye", "cheek", "mouth", "type_name", "type_name_kr" }) {
				assertNotNull(t + k, c.getString(c.getColumnIndex(k)));
			}
			c.close();
			db.close();
			// Each voice table must have as many rows as the pack table of the same language and
			// training. The name is built from the suffix, so 0_ja gives ja_traning_0.
			assertEquals(col("select count(*) from voice_collection_" + t), col("select count(*) from " + t.substring(2) + "_traning_" + t.charAt(0)));
		}
		// MainActivity.check_bonus: closed special lines
		assertEquals("[3]", col("select count(*) from voice_collection_0_ja where enabled = 1 and type in ( 'sp_start','sp_scenario','sp_wait','sp_success','sp_end')").toString());
		// MainActivity.check_voice_release, s_count_voice, points of every category
		assertEquals("1000", A_DB.return_sql_result(ctx, "voice_collection_4_ja", "level", "level=1000"));
		assertEquals("[count_]", col("select voicename from traning_count_voice where mode = 5").toString());
		// Point categories are 0 to 4, plus 1000 and 1100.
		assertEquals("[0, 1, 2, 3, 4, 1000, 1100]", col("select point_system from point_system order by point_system").toString());
		// GallaryActivity: every still has its episode
		for (String level : col("select level from still_collection")) {
			// Every still's level must name an episode row that has a clear value.
			assertNotNull(A_DB.return_sql_result(ctx, "episode", "clear", "total_index=" + level));
		}
		// ProfileFragment, ShopCategoryFragment, the first story's voice pack
		assertEquals("[0, 1, 2, 3, 400, 500, 600, 700]", col("select profile_index from profile order by profile_index").toString());
		assertEquals("[0, 1, 2, 3]", col("select category_index from addon_category order by category_index").toString());
		// The first story's pack lists two files.
		assertEquals(2, col("select file from ja_episode_0").size());
	}
}
