/*
 * Copies saved settings from SharedPreferences files named with load_plist_name into files named
 * with save_plist_name, and writes stored add-on flags into the SQLite add-on tables. Most update_
 * methods first read row keys from a table through A_DB.mDbHelper and close the cursor and
 * database. They then copy the matching preference values. update_point_system and
 * update_timestamp instead walk every entry of their source file. Both name prefixes are static,
 * so set_package_name should run before any save for writes to land in files named after the
 * running package.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class A_NenshoUtil2 {

	/**
	 * Prefix of the files read from; a full preference file name is this prefix, "_", then a
	 * target such as "profile.plist".
	 */
	public static String load_plist_name = "jp.torbetra.nensho";
	/**
	 * Prefix of the files written to; after set_package_name, files are named like
	 * "<package>_profile.plist".
	 */
	public static String save_plist_name = "jp.torbetra.nensho_eng";

	public static void set_package_name(Context context)
	{
		save_plist_name = "" + context.getPackageName();
		MyLog.show(context, "save_plist_name:" + save_plist_name);
	}


	/*** 保存先（save_plist_name）に文字列を保存 ***/
	public static void saveStringData(Context context, String target, String name, String data_name) {
		// Example: target "profile.plist" writes into "jp.torbetra.nensho_eng_profile.plist" until
		// set_package_name changes the prefix. commit writes synchronously before returning.
		SharedPreferences pref = context.getSharedPreferences(save_plist_name + "_" + target, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(name, data_name);
		edit.commit();
	}

	/*** 読み込み元（load_plist_name）から文字列を読み込み ***/
	public static String loadStringData(Context context, String target, String name) {
		String data_path = load_plist_name + "_" + target;
		// A null target reads the bare prefix file rather than one ending in "_null"; a missing
		// key gives "".
		if (target == null) data_path = load_plist_name;

		SharedPreferences pref = context.getSharedPreferences(data_path, Context.MODE_PRIVATE);
		String value = pref.getString(name, "");

		return value;
	}

	public static String loadStringData(Context context, String target, String name, String def) {
		String data_path = load_plist_name + "_" + target;
		if (target == null) data_path = load_plist_name;

		SharedPreferences pref = context.getSharedPreferences(data_path, Context.MODE_PRIVATE);
		// Same lookup as above, but a missing key returns def, which may be null.
		String value = pref.getString(name, def);

		return value;
	}

	/**
	 * [プロファイル] 読み込み：ユーザデータ
	 * 
	 * @param context
	 * @param type
	 * @param def
	 */
	public static String load_profile(Context context, String type, String def) {
		// Reads from the load side, so values copied by update_profile are read back only through
		// loadSavedStringData.
		return loadStringData(context, "profile.plist", type, def);
	}

	// ***********************************************
	// ＊アドオン更新処理ヘルパー
	// ***********************************************
	public static void update_addon_code(Context context, int addon_type) {
		update_addon_code(context, addon_type, load_plist_name);
	}

	// plist：読み込み元（A_NenshoUtilは現在のplist_nameを渡す）
	public static void update_addon_code(Context context, int addon_type, String plist) {
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		// カーソルオブジェクトの取得
		Cursor c = null;

		String table = "addon_" + addon_type;
		String[] columns = new String[] { "addon_code_android" };
		String where = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		c = db.query(table, columns, where, selectionArgs, groupBy, having, orderBy);

		// On an empty table moveToFirst leaves the cursor after the last row, so the loop runs
		// zero times and nothing is updated.
		c.moveToFirst();

		String addon_code = null;

		ArrayList<String> code_arr = new ArrayList<String>();

		while (!c.isAfterLast()) {

			addon_code = c.getString(0);

			// Null codes are skipped. The database is closed before the updates, which go through
			// A_DB.exec_sql.
			if (addon_code != null) {
				code_arr.add(addon_code);
			}
			c.moveToNext();
		} // while
		c.close();
		db.close();

		for (String code : code_arr) {
			String enabled = context.getSharedPreferences(plist + "_addon_" + addon_type
					+ ".plist", Context.MODE_PRIVATE).getString(code, "");
			// Only a non-empty stored value changes the table. Example: addon_type 3 with code
			// "c1" stored as "1" runs: update addon_3 set enabled = 1 where addon_code_android =
			// 'c1'; The value is placed unquoted, so it must be SQL-ready text such as a number.
			if (enabled != null && !enabled.equals("")) {
				A_DB.exec_sql(context, "update addon_" + addon_type
						+ " set enabled = " + enabled
						+ " where addon_code_android = '" + code + "';");
			}
		}
	}

	// ***********************************************
	// * エピソードをセーブ
	// * @ context
	// ***********************************************
	public static void update_episode(Context context) {
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		// カーソルオブジェクトの取得
		Cursor c = null;

		String table = "episode";
		String[] columns = new String[] { "*" };
		String where = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		c = db.query(table, columns, where, selectionArgs, groupBy, having,
				orderBy);

		c.moveToFirst();

		String total_index = null;

		ArrayList<String> total_arr = new ArrayList<String>();

		while (!c.isAfterLast()) {

			// Each non-null total_index becomes the key looked up in the four episode files.
			total_index = c.getString(c.getColumnIndex("total_index"));
			if (total_index != null) {
				total_arr.add(total_index);
			}
			c.moveToNext();
		} // while
		c.close();
		db.close();

		for (String code : total_arr) {
			String enabled = loadStringData(context, "episode_enabled.plist",
					code);
			String point_lock = loadStringData(context,
					"episode_point_lock.plist", code);
			String clear = loadStringData(context, "episode_clear.plist", code);
			String new_flg = loadStringData(context, "episode_new.plist", code);
			// A flag is copied only when the source value is non-empty, so a missing source key
			// leaves any value already on the save side untouched.
			if (enabled != null && !enabled.equals("")) {
				saveStringData(context, "episode_enabled.plist", code, enabled);
			}
			if (point_lock != null && !point_lock.equals("")) {
				saveStringData(context, "episode_point_lock.plist", code,
						point_lock);
			}
			if (clear != null && !clear.equals("")) {
				saveStringData(context, "episode_clear.plist", code, clear);
			}
			if (new_flg != null && !new_flg.equals("")) {
				saveStringData(context, "episode_new.plist", code, new_flg);
			}
		}
	}

	// ***********************************************
	// * ボイスコレクション
	// * @ context
	// ***********************************************
	public static void update_voice_collection(Context context, String type) {
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		// カーソルオブジェクトの取得
		Cursor c = null;

		// The table name uses "voice_collection_" while the preference files use
		// "voicecollection_". For type "a", keys come from table voice_collection_a and values
		// from files ending in voicecollection_a_on_off.plist and the like.
		String table = "voice_collection_" + type;
		String[] columns = new String[] { "*" };
		String where = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		c = db.query(table, columns, where, selectionArgs, groupBy, having,
				orderBy);

		c.moveToFirst();

		String total_index = null;

		ArrayList<String> total_arr = new ArrayList<String>();

		while (!c.isAfterLast()) {

			total_index = c.getString(c.getColumnIndex("total_index"));
			if (total_index != null) {
				total_arr.add(total_index);
			}
			c.moveToNext();
		} // while
		c.close();
		db.close();

		for (String code : total_arr) {
			String on_off = loadStringData(context, "voicecollection_" + type
					+ "_on_off.plist", code);
			String new_flg = loadStringData(context, "voicecollection_" + type
					+ "_new.plist", code);
			String sp_open = loadStringData(context, "voicecollection_" + type
					+ "_sp_open.plist", code);
			// Same rule as update_episode: only non-empty source values overwrite the save side.
			if (on_off != null && !on_off.equals("")) {
				saveStringData(context, "voicecollection_" + type
						+ "_on_off.plist", code, on_off);
			}
			if (new_flg != null && !new_flg.equals("")) {
				saveStringData(context, "voicecollection_" + type + "_new.plist", code, new_flg);
			}
			if (sp_open != null && !sp_open.equals("")) {
				saveStringData(context, "voicecollection_" + type + "_sp_open.plist", code, sp_open);
			}
		}
	}

	// ***********************************************
	// * ポイントシステム
	// * @ context
	// ***********************************************
	public static void update_point_system(Context context) {
		SharedPreferences point = context.getSharedPreferences(load_plist_name + "_point_system.plist", Context.MODE_PRIVATE);
		// Walks every key of the load-side point file rather than a table. Each value is turned
		// into text and must parse as an int, or NumberFormatException ends the loop.
		Map p = point.getAll();
		for (Iterator it = p.entrySet().iterator(); it.hasNext();) {
			Map.Entry m = (Map.Entry) it.next();
			String type = (String) m.getKey();
			String point_data = m.getValue().toString();
			if (point_data == null | type == null) {
				continue;
			}
			// The save-side amount is added only when it is positive. Example: load 30 with save
			// 50 writes 80; load 30 with save 0 or "" writes 30. Each call adds the load amount
			// again, so two calls with load 30, starting from a saved 50, end at 110.
			String str_val = loadSavedStringData(context, "point_system.plist", type);
			int point_val = Integer.parseInt(point_data);
			int point_save = 0;
			if (str_val != null && !str_val.equals("")) {
				point_save = Integer.parseInt(str_val);
				if (point_save > 0) {
					point_val += point_save;
				}
			}
			save_point_system(context, type, point_val + "");
		}
	}

	// ***********************************************
	// * プロファイル
	// * @ context
	// ***********************************************
	public static void update_profile(Context context) {
		// def null makes a missing key return null, which the check below skips.
		String name_str = load_profile(context, "user_name", null);
		if (name_str != null && !name_str.equals("")) {
			save_profile(context, "user_name", name_str);
		}
		String age = load_profile(context, "user_age", null);
		if (age != null && !age.equals("")) {
			save_profile(context, "user_age", age);
		}
		String weight = load_profile(context, "user_weight", null);
		if (weight != null && !weight.equals("")) {
			// Weight must parse as a whole int: "60" is kept, while "60.5" or "abc" is saved as
			// "0".
			if(isNumber(weight)){
				save_profile(context, "user_weight", weight);
			}else{
				save_profile(context, "user_weight", "0");
			}
		}
	}

	/**
	 * Integer.parseInt rejects null, decimals and values outside the int range with
	 * NumberFormatException, so each of these returns false; a signed value such as "-5" passes.
	 */
	public static boolean isNumber(String text) {
	    try {
	        Integer.parseInt(text);
	        return true;
	    }
	    catch (NumberFormatException e) {
	    }
	    return false;
	}

	// ***********************************************
	// ＊データセーブ
	// ***********************************************
	public static void save_profile(Context context, String name, String data) {
		saveStringData(context, "profile.plist", name, data);
	}

	/*** 保存先（save_plist_name）から文字列を読み込み ***/
	public static String loadSavedStringData(Context context, String target, String name) {
		// Same naming rule as loadStringData but on the save side, so it reads back what
		// saveStringData wrote.
		String data_path = save_plist_name + "_" + target;
		if (target == null) data_path = save_plist_name;

		SharedPreferences pref = context.getSharedPreferences(data_path, Context.MODE_PRIVATE);
		String value = pref.getString(name, "");

		return value;
	}
	// ***********************************************
	// ＊データセーブ
	// ***********************************************
	public static void save_point_system(Context context, String type,
			String data) {
		saveStringData(context, "point_system.plist", type, data);
	}
	
	// ***********************************************
	// * タイムスタンプ
	// * @ context
	// ***********************************************
	public static void update_timestamp(Context context) {
		SharedPreferences timestamp = context.getSharedPreferences(load_plist_name + "_traning_timestamp.plist", Context.MODE_PRIVATE);
		Map p = timestamp.getAll();
		for (Iterator it = p.entrySet().iterator(); it.hasNext();) {
			Map.Entry m = (Map.Entry) it.next();
			String type = (String) m.getKey();
			// Any stored value type is saved as text via toString; for example, a stored long 1500
			// becomes the string "1500".
			String command_data = m.getValue().toString();
			if (command_data == null | type == null) {
				continue;
			}
			saveStringData(context, "traning_timestamp.plist", type, command_data);
		}
	}

	/*** LoadDataのInt型対応 ***/
	public static int loadIntData(Context context, String target, String name, int def) {
		String data_path = load_plist_name + "_" + target;
		// Unlike loadStringData, an empty target selects the bare prefix file, and a null target
		// throws. getInt throws ClassCastException if the key holds a non-int value, such as the
		// strings saveStringData writes.
		if (target.equals("")) data_path = load_plist_name;

		SharedPreferences pref = context.getSharedPreferences(data_path, Context.MODE_PRIVATE);
		int value = pref.getInt(name, def);

		return value;
	}
	
}
