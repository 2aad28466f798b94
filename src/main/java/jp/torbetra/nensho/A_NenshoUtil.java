/*
 * Stores the player's progress as string values in per-topic preference files and copies those
 * values into the matching rows of the local database. The save_* methods write one key per file;
 * the update_* methods read whole files back and issue one UPDATE or INSERT per entry inside a
 * single transaction. The language helpers derive folder and spacing choices from the profile.
 * Every file name starts with plist_name, so set_package_name must run before any save or load for
 * the names to match.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Map;

/**
 * The player's state, kept in the SharedPreferences files named plist_name + "_" + target (every
 * value a String: "0" on / open / cleared / owned, "-1" off), and the update_* members that apply
 * it to the rows of nensho.db the screens query, e.g. after the database has been copied again.
 * A_NenshoUtil2 is the v4.5 migration helper with the same file naming.
 */
public final class A_NenshoUtil {

	public static String plist_name = "jp.torbetra.nensho";

	public static void set_package_name(Context context) {
		// This changes every file name built afterwards, so values saved under the default name
		// are no longer read once it differs.
		plist_name = "" + context.getPackageName();
		MyLog.show(context, "plist_name:" + plist_name);
	}

	// 空のtargetは基本ファイル（plist_name）
	private static SharedPreferences pref(Context context, String target) {
		String data_path = plist_name + "_" + target;
		// Example with the default plist_name: target "profile.plist" opens
		// "jp.torbetra.nensho_profile.plist", while a null or empty target opens
		// "jp.torbetra.nensho".
		if (target == null || target.equals("")) data_path = plist_name;
		return context.getSharedPreferences(data_path, Context.MODE_PRIVATE);
	}

	private static void saveStringData(Context context, String target, String name, String data) {
		SharedPreferences.Editor edit = pref(context, target).edit();
		edit.putString(name, data);
		// commit blocks until the file is written, so the value is on disk before this returns.
		edit.commit();
	}

	// ***********************************************
	// ＊プロファイル
	// ***********************************************
	public static String load_profile(Context context, String type, String def) {
		return pref(context, "profile.plist").getString(type, def);
	}

	public static void save_profile(Context context, String name, String data) {
		saveStringData(context, "profile.plist", name, data);
	}

	// ***********************************************
	// ＊データセーブ（type = point_system, field = enabled / clear / new / point_lock,
	//   voice field = on_off / new / sp_open, code = addon_code_android）
	// ***********************************************
	public static void save_point_system(Context context, String type, String data) {
		saveStringData(context, "point_system.plist", type, data);
	}

	public static void save_episode(Context context, String field, String total_index, String data) {
		// Example: field "clear" and index "12" store key "12" in episode_clear.plist, which
		// update_episode maps to the clear column.
		saveStringData(context, "episode_" + field + ".plist", total_index, data);
	}

	public static void save_voice_collection(Context context, String type, String field, String total_index, String data) {
		saveStringData(context, "voicecollection_" + type + "_" + field + ".plist", total_index, data);
	}

	public static void save_addon_code(Context context, int mode, String code, String data) {
		saveStringData(context, "addon_" + mode + ".plist", code, data);
	}

	// data = "time_group,timestamp,traning_mode,traning_time,traning_count,traning_cal"
	public static void save_traning_timestamp(Context context, String timestamp, String data) {
		saveStringData(context, "traning_timestamp.plist", timestamp, data);
	}

	// ***********************************************
	// ＊DB更新：保存した値を行に反映
	// ***********************************************
	public static void update_point_system(Context context) {
		update_rows(context, "point_system", "point_system", null, new String[] { "point_system.plist" }, new String[] { "point" });
	}

	public static void update_episode(Context context) {
		update_episode(context, null);
	}

	public static void update_episode(Context context, String total_index) {
		update_rows(context, "episode", "total_index", total_index,
				new String[] { "episode_enabled.plist", "episode_clear.plist", "episode_new.plist", "episode_point_lock.plist" },
				new String[] { "enabled", "clear", "new", "point_lock" });
	}

	public static void update_voice_collection(Context context, String type) {
		update_voice_collection(context, type, null);
	}

	// sp_open（特別ボイスの開放）はenabled列
	public static void update_voice_collection(Context context, String type, String total_index) {
		String head = "voicecollection_" + type;
		update_rows(context, "voice_collection_" + type, "total_index", total_index,
				new String[] { head + "_on_off.plist", head + "_new.plist", head + "_sp_open.plist" },
				new String[] { "on_off", "new", "enabled" });
	}

	public static void update_addon_code(Context context, int mode) {
		A_DB.check_db(context);
		// Passes plist_name so the helper opens files named like these.
		A_NenshoUtil2.update_addon_code(context, mode, plist_name);
	}

	public static void update_timestamp(Context context) {
		A_DB.check_db(context);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		db.beginTransaction();
		// Each stored value is a six-field comma list. split gives the bind arguments in the
		// column order of the insert, and "or replace" overwrites instead of failing when the
		// table's constraints find an existing row.
		for (Object csv : pref(context, "traning_timestamp.plist").getAll().values()) {
			exec(db, "insert or replace into traning_timestamp(time_group,timestamp,traning_mode,traning_time,traning_count,traning_cal) values(?,?,?,?,?,?);",
					csv.toString().split(","));
		}
		// SQL errors are swallowed by exec, so the transaction is committed even if some rows
		// failed.
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * For each target file, sets columns[i] of the row whose key column equals the saved key; only
	 * the row key when it is given, every saved key otherwise. Empty values are skipped.
	 */
	private static void update_rows(Context context, String table, String key_column, String key, String[] targets, String[] columns) {
		A_DB.check_db(context);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		db.beginTransaction();
		for (int i = 0; i < targets.length; i++) {
			for (Map.Entry<String, ?> m : pref(context, targets[i]).getAll().entrySet()) {
				String value = "" + m.getValue();
				// Example: update_episode(context, "12") with "12" = "0" in episode_clear.plist
				// runs update episode set clear = "0" where total_index = "12". Other keys and
				// empty values are skipped; with key null, every entry of every file is applied.
				if ((key == null || key.equals(m.getKey())) && !value.equals("")) {
					exec(db, "update " + table + " set " + columns[i] + " = ? where " + key_column + " = ?;", new String[] { value, m.getKey() });
				}
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	// SQLエラーはログのみ（A_DB.exec_sqlと同じ）
	private static void exec(SQLiteDatabase db, String sql, String[] args) {
		try {
			// Catching here keeps one failing statement from ending the loop or the transaction in
			// the caller.
			db.execSQL(sql, args);
		} catch (SQLException e) {
			Log.e("ERROR", e.toString());
		}
	}

	// ***********************************************
	// ＊言語
	// ***********************************************
	// アセット・ボイスのフォルダとvoice_collection_<n>_<head>の言語：language_mode 2 は "en"、他は "ja"
	public static String use_head(Context context) {
		// Mode 2 gives "en"; 0, 1 and any other number give "ja".
		return language_mode(context) == 2 ? "en" : "ja";
	}

	// ダウンロードファイル・テーブル名の言語（use_headと同じ）
	public static String get_language_head(Context context) {
		return use_head(context);
	}

	// 名前と括弧の間：日本語はなし、他は空白
	public static String use_mark(Context context) {
		// Only mode 0 drops the space, so mode 1 uses "ja" folders yet spaced names.
		return language_mode(context) == 0 ? "" : " ";
	}

	private static int language_mode(Context context) {
		// A saved profile value wins, and A_PointSystem's mode is only the default when none is
		// saved. A non-numeric saved value throws NumberFormatException.
		return Integer.parseInt(load_profile(context, "language_mode", "" + A_PointSystem.get_language_mode(context)));
	}

	public static boolean check_and_write_addon_flg(Context context, String findname) {
		return A_Util.check_and_write_addon_flg(context, findname);
	}
}
