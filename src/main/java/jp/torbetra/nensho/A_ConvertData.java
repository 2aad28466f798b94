/*
 * Copies game data from the old SharedPreferences file, named after the package, into the new
 * stores written through A_NenshoUtil. convert_data runs five passes in turn: add-on ownership,
 * profile, points, scenario progress and voice collection. Each pass reads old keys with the load
 * helpers at the end of the class and saves through A_NenshoUtil; some values are saved only when
 * the old data has something to carry over. The new stores encode true as "0" and false as "-1",
 * so booleans read from the old file are mapped that way before saving. convert_addon_parts is a
 * public pass that re-checks add-on ownership from the product ids alone.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class A_ConvertData {

	public static void convert_data(Context context) {
		
		convert_addon(context);
		
		convert_profile(context);
		
		convert_point(context);
		
		convert_scenario(context);
		
		convert_voice_collection(context);
	}
	
	/**
	 * Marks an add-on as owned when any of three sources says so: the old key, the already
	 * converted new key, or check_and_write_addon_flg for the add-on's product id. The four arrays
	 * below are read by the same index and must keep the same length and order. Several old keys
	 * share one new key: costume_00_00 is granted by either "follow" or "costume_addon_0", so it
	 * may be saved twice with the same value.
	 */
	private static void convert_addon(Context context){
		
		//変換前のキー
		String[] old_addon = {
				"follow",
				"review",
				"costume_addon_0",
				"costume_addon_1",
				"costume_addon_2",
				"costume_addon_3",
				"episode_addon_1",
				"episode_addon_2",
				"episode_addon_3",				
		};
		
		//変換先のキー
		String[] new_addon = {
				"costume_00_00",
				"costume_00_01",
				"costume_00_00",
				"costume_00_01",
				"costume_00_02",
				"costume_00_03",
				"epsode_00_00",
				"epsode_01_00",
				"epsode_02_00",
		};
		
		//変換前のキー
		String[] other_addon = {
				"jp.torbetra.nensho_costume0",
				"jp.torbetra.nensho_costume1",
				"jp.torbetra.nensho_costume0",
				"jp.torbetra.nensho_costume1",
				"jp.torbetra.nensho_costume2",
				"jp.torbetra.nensho_costume3",
				"jp.torbetra.nensho_addon1",
				"jp.torbetra.nensho_addon2",
				"jp.torbetra.nensho_addon3",
		};
		
		//追加されたファイルのグループ
		int[] mode = {
				2,
				2,
				2,
				2,
				2,
				2,
				0,
				0,
				0,
				
		};
		
		boolean flg = false;
		String name = context.getPackageName();
		
		// All four arrays hold 9 entries; for example i=6 reads old "episode_addon_1", new
		// "epsode_00_00", product "jp.torbetra.nensho_addon1" and saves in group 0.
		for(int i=0;i<new_addon.length;i++){
			flg = loadBooleanData(context, old_addon[i], name);
			flg = flg || loadBooleanData(context, new_addon[i], name);
			// The || short-circuits, so check_and_write_addon_flg is called only when neither
			// preference key is set.
			flg = flg || A_NenshoUtil.check_and_write_addon_flg(context, other_addon[i]);
			if(flg == true){
				// flg is true inside this branch, so the saved code is "0"; mode picks the group,
				// 2 for costumes and 0 for episodes.
				A_NenshoUtil.save_addon_code(context, mode[i], new_addon[i], flg?"0":"-1");
			}
		}		
	}
	
	/**
	 * Checks only the product ids, saving "0" in the matching group for each one owned. Both
	 * "jp.torbetra.nensho_costume2" and "jp.torbetra.nensho_xmas" map to costume_00_02, so owning
	 * either grants it. The three arrays are indexed together and hold 8 entries each.
	 */
	public static void convert_addon_parts(Context context){
		
		//使っているグループキー
		String[] new_addon = {
			"costume_00_00",
			"costume_00_01",
			"costume_00_02",
			"costume_00_02",
			"costume_00_03",
			"epsode_00_00",
			"epsode_01_00",
			"epsode_02_00",
		};
		
		//変換前のキー
		String[] other_addon = {
				"jp.torbetra.nensho_costume0",
				"jp.torbetra.nensho_costume1",
				"jp.torbetra.nensho_costume2",
				"jp.torbetra.nensho_xmas",
				"jp.torbetra.nensho_costume3",
				"jp.torbetra.nensho_addon1",
				"jp.torbetra.nensho_addon2",
				"jp.torbetra.nensho_addon3",
		};
		
		//追加されたファイルのグループ
		int[] mode = {
				2,
				2,
				2,
				2,
				2,
				0,
				0,
				0,				
		};
		
		boolean flg = false;
		context.getPackageName();
		
		for(int i=0;i<other_addon.length;i++){
			flg = A_NenshoUtil.check_and_write_addon_flg(context, other_addon[i]);
			if(flg == true){
				A_NenshoUtil.save_addon_code(context, mode[i], new_addon[i], flg?"0":"-1");
			}
		}		
	}
	
	private static void convert_profile(Context context){

		int temp;
		String str;
		String name = context.getPackageName();
		
		String user_name = loadStringData(context, "user_name", name);
		if(user_name!=null)A_NenshoUtil.save_profile(context, "user_name", user_name);
		
		// A missing int or float reads as 0, so age and weight are copied only when positive. A
		// missing name reads as null and is skipped. The weight is rounded to the whole number the
		// profile reads.
		int user_age = loadIntData(context, "user_age", name);
		if(user_age>0)A_NenshoUtil.save_profile(context, "user_age", ""+user_age);
		float tempF = loadFloatData(context, "user_weight", name);
		if(tempF>0f)A_NenshoUtil.save_profile(context, "user_weight", ""+Math.round(tempF));
		
		// When the old file lacks language_mode, the fallback is the integer in the language_mode
		// string resource; Integer.parseInt throws NumberFormatException if that resource is not a
		// plain integer.
		temp = loadIntData(context, "language_mode", name, Integer.parseInt(context.getApplicationContext().getString(R.string.language_mode)));
		// Every profile value is saved as its decimal string.
		A_NenshoUtil.save_profile(context, "language_mode", ""+temp);
		
		// Difficulty and sensor level are always written, as "0" when the old key is missing.
		temp = loadIntData(context, "dificult_level", name);
		A_NenshoUtil.save_profile(context, "dificult_level", ""+temp);
		
		temp = loadIntData(context, "sensor_level", name);
		A_NenshoUtil.save_profile(context, "sensor_level", ""+temp);
		
		boolean bTemp = loadBooleanData(context, "sensor_flg", name);
		// A missing sensor_flg reads as false and is saved as "-1".
		A_NenshoUtil.save_profile(context, "sensor_flg", ""+(bTemp?0:-1));
		
		bTemp = loadBooleanData(context, "alarm_flg", name);
		str=loadStringData(context, "alarm_time", name);
		// Without a stored alarm time the alarm is saved off with an empty time, even if alarm_flg
		// was true.
		if(str==null){
			str="";
			bTemp=false;
		}
		A_NenshoUtil.save_profile(context, "alarm_flg", ""+(bTemp?0:-1));
		A_NenshoUtil.save_profile(context, "alarm_time", ""+str);
		
		MyLog.show(context, "user_name:"+user_name);
		
		
		MyLog.show(context, "user_age:"+user_age);
	}
	
/**
 * Old slot 0 is capped at 4000 before old slot 1 is added into it; for example 5000 and 300 give
 * 4000 + 300 = 4300, saved in new slot 0. Slot 1 is not written on its own, and slots 2 and 3 are
 * copied as read, 0 when missing.
 */
public static void convert_point(Context context){
		
		String name = context.getPackageName();
		
		int quick = loadIntData(context, "point_system_0", name);
		if(quick > 4000)quick = 4000;
		int follow = loadIntData(context, "point_system_1", name);
		int total = quick + follow;
		int review = loadIntData(context, "point_system_2", name);
		int quiz = loadIntData(context, "point_system_3", name);
		
		A_NenshoUtil.save_point_system(context, "0", ""+total);
		A_NenshoUtil.save_point_system(context, "2", ""+review);
		A_NenshoUtil.save_point_system(context, "3", ""+quiz);
	}
public static void convert_scenario(Context context){

	//シナリオクリアのデータを引き継ぐ
	String name = context.getPackageName();
	
	// Walks old scenarios 0 to 19; only a stored value of exactly 1 counts as cleared, so a
	// missing key (0) changes nothing.
	for(int i=0;i<20;i++){
		int temp = loadIntData(context, "clear_scenario"+i, name);
		if(temp==1){
			A_NenshoUtil.save_episode(context, "clear", i+"", "0");
			// A cleared episode i unlocks episode i+1 except after 11, 15 and 19; clearing 3
			// enables 4, while clearing 11 enables nothing.
			if(i!=11 && i!=15 && i!=19){
				A_NenshoUtil.save_episode(context, "enabled", (i+1)+"", "0");
			}
			// The old new-mark defaults to true when absent, so only an explicit false clears the
			// "new" flag.
			boolean bTemp = loadBooleanData(context, "episode_new_"+ i, name, true);
			if(!bTemp){
				A_NenshoUtil.save_episode(context, "new", i+"", "-1");
			}
		}
	}
}

/**
 * Each key of the first map is an old per-voice state key and each value a voice file name; the
 * new index for a voice is the total_index column of voice_collection_0_ja for that name. The same
 * index is written to both the "0_ja" and "0_en" tables. HashMap order is unspecified, but each
 * entry is handled on its own, so order has no effect.
 */
private static void convert_voice_collection(Context context){

	//ボイスコレクションのデータを引き継ぐ
	Map<String, String> on_off = new HashMap<String, String>();
	on_off.put("collection_voice_on_start0", "cv_m_tv_1");
	on_off.put("collection_voice_on_start1", "cv_m_tv_2");
	on_off.put("collection_voice_on_start2", "cv_m_tv_3");
	on_off.put("collection_voice_on_start3", "cv_m_tv_4");
	on_off.put("collection_voice_on_start4", "cv_m_tv_5");
	on_off.put("collection_voice_on_start5", "cv_m_tv_6");
	
	on_off.put("collection_voice_on_sp_start0", "cv_m_tv_29b");
	on_off.put("collection_voice_on_sp_start1", "cv_m_tv_67");
	on_off.put("collection_voice_on_sp_start2", "cv_m_tv_72");
	on_off.put("collection_voice_on_start6", "cv_m_tv_90");
	
	on_off.put("collection_voice_on_addon_maid_start1", "cv_m_tv_81");
	on_off.put("collection_voice_on_addon_miko_start1", "cv_m_tv_86");
	on_off.put("collection_voice_on_addon_miko_start2", "cv_m_tv_87");
	
	on_off.put("collection_voice_on_scenario0", "cv_m_tv_19");
	on_off.put("collection_voice_on_scenario1", "cv_m_tv_20");
	on_off.put("collection_voice_on_scenario2", "cv_m_tv_18");
	on_off.put("collection_voice_on_scenario3", "cv_m_tv_17");
	on_off.put("collection_voice_on_scenario4", "cv_m_tv_16");
	on_off.put("collection_voice_on_scenario5", "cv_m_tv_21");
	on_off.put("collection_voice_on_scenario6", "cv_m_tv_23");
	on_off.put("collection_voice_on_scenario7", "cv_m_tv_27");
	on_off.put("collection_voice_on_scenario8", "cv_m_tv_28");
	on_off.put("collection_voice_on_scenario9", "cv_m_tv_24");
	on_off.put("collection_voice_on_scenario10", "cv_m_tv_26");
	on_off.put("collection_voice_on_scenario11", "cv_m_tv_25");
	on_off.put("collection_voice_on_scenario12", "cv_m_tv_40");
	on_off.put("collection_voice_on_scenario13", "cv_m_tv_41");
	on_off.put("collection_voice_on_scenario14", "cv_m_tv_42");
	on_off.put("collection_voice_on_scenario15", "cv_m_tv_46");
	on_off.put("collection_voice_on_scenario16", "cv_m_tv_47");
	on_off.put("collection_voice_on_scenario17", "cv_m_tv_48");
	on_off.put("collection_voice_on_scenario18", "cv_m_tv_43");
	on_off.put("collection_voice_on_scenario19", "cv_m_tv_44");
	on_off.put("collection_voice_on_scenario20", "cv_m_tv_45");
	on_off.put("collection_voice_on_scenario21", "cv_m_tv_49");
	on_off.put("collection_voice_on_scenario22", "cv_m_tv_50");
	on_off.put("collection_voice_on_scenario23", "cv_m_tv_51");
	on_off.put("collection_voice_on_scenario24", "cv_m_tv_55");
	on_off.put("collection_voice_on_scenario25", "cv_m_tv_56");
	on_off.put("collection_voice_on_scenario26", "cv_m_tv_57");
	on_off.put("collection_voice_on_scenario27", "cv_m_tv_58");
	on_off.put("collection_voice_on_scenario28", "cv_m_tv_59");
	on_off.put("collection_voice_on_scenario29", "cv_m_tv_60");
	
	on_off.put("collection_voice_on_sp_scenario0", "cv_m_tv_7");
	on_off.put("collection_voice_on_sp_scenario1", "cv_m_tv_38");
	on_off.put("collection_voice_on_sp_scenario2", "cv_m_tv_69");
	on_off.put("collection_voice_on_sp_scenario3", "cv_m_tv_70");
	on_off.put("collection_voice_on_sp_scenario4", "cv_m_tv_73");
	on_off.put("collection_voice_on_scenario30", "cv_m_tv_88");
	on_off.put("collection_voice_on_scenario31", "cv_m_tv_89");
	on_off.put("collection_voice_on_scenario32", "cv_m_tv_91");
	on_off.put("collection_voice_on_scenario33", "cv_m_tv_93");
	on_off.put("collection_voice_on_scenario34", "cv_m_tv_94");
	on_off.put("collection_voice_on_scenario35", "cv_m_tv_95");
	on_off.put("collection_voice_on_scenario36", "cv_m_tv_96");

	on_off.put("collection_voice_on_addon_maid_scenario1", "cv_m_tv_80");
	on_off.put("collection_voice_on_addon_neko_scenario1", "cv_m_tv_83");
	on_off.put("collection_voice_on_addon_santa_scenario1", "cv_m_tv_84");
	on_off.put("collection_voice_on_addon_santa_scenario2", "cv_m_tv_85");
	
	on_off.put("collection_voice_on_wait0", "cv_m_tv_35");
	on_off.put("collection_voice_on_wait1", "cv_m_tv_9");
	on_off.put("collection_voice_on_wait2", "cv_m_tv_10");
	on_off.put("collection_voice_on_wait3", "cv_m_tv_11");
	on_off.put("collection_voice_on_wait4", "cv_m_tv_12");
	on_off.put("collection_voice_on_wait5", "cv_m_tv_13");
	on_off.put("collection_voice_on_wait6", "cv_m_tv_14");
	
	on_off.put("collection_voice_on_sp_wait0", "cv_m_tv_15");
	on_off.put("collection_voice_on_sp_wait1", "cv_m_tv_66");
	on_off.put("collection_voice_on_sp_wait2", "cv_m_tv_75");

	
	on_off.put("collection_voice_on_success0", "cv_m_tv_36");
	on_off.put("collection_voice_on_success1", "cv_m_tv_37");
	on_off.put("collection_voice_on_success2", "cv_m_tv_30");
	on_off.put("collection_voice_on_success3", "cv_m_tv_31");
	on_off.put("collection_voice_on_success4", "cv_m_tv_32");
	
	on_off.put("collection_voice_on_sp_success0", "cv_m_tv_22");
	on_off.put("collection_voice_on_sp_success1", "cv_m_tv_76");
	on_off.put("collection_voice_on_sp_success2", "cv_m_tv_71");
	
	on_off.put("collection_voice_on_cheat0", "cv_m_tv_52");
	on_off.put("collection_voice_on_cheat1", "cv_m_tv_53");
	on_off.put("collection_voice_on_cheat2", "cv_m_tv_54");
	
	on_off.put("collection_voice_on_end0", "cv_m_tv_34");
	on_off.put("collection_voice_on_end1", "cv_m_11_020");
	on_off.put("collection_voice_on_end2", "cv_m_10_014");
	on_off.put("collection_voice_on_end3", "cv_m_tv_77");
	on_off.put("collection_voice_on_end4", "cv_m_tv_78");
	on_off.put("collection_voice_on_end5", "cv_m_tv_79");
	
	on_off.put("collection_voice_on_sp_end0", "cv_m_tv_33");
	on_off.put("collection_voice_on_sp_end1", "cv_m_tv_68");
	on_off.put("collection_voice_on_sp_end2", "cv_m_tv_74");
	on_off.put("collection_voice_on_end6", "cv_m_tv_92");
	
	on_off.put("collection_voice_on_addon_neko_end1", "cv_m_tv_82");
	
	
	
	String name = context.getPackageName();
	for(String key:on_off.keySet()){
		int status = loadIntData(context, key, name);
		String index = A_DB.return_sql_result(context, "voice_collection_0_ja", "total_index", "voice = '"+on_off.get(key)+"'");
		
		// Only an old status of -1 is carried over, as on_off "-1"; any other value, including 0
		// for a missing key, writes nothing.
		if(status==-1){
			A_NenshoUtil.save_voice_collection(context, "0_ja", "on_off", index, "-1");
			A_NenshoUtil.save_voice_collection(context, "0_en", "on_off", index, "-1");
		}
		
		// The old new-mark key is built from the new index, so index 12 reads
		// collection_voice_new12. The -1 default keeps missing keys from matching, so only a
		// stored 0 clears the new mark.
		status = loadIntData(context, "collection_voice_new"+index, name, -1);
		if(status==0){
			A_NenshoUtil.save_voice_collection(context, "0_ja", "new", index, "-1");
			A_NenshoUtil.save_voice_collection(context, "0_en", "new", index, "-1");
		}
	}
	
	Map<String, String> enabled = new HashMap<String, String>();
	enabled.put("collection_enabled_sp_start0", "cv_m_tv_29b");
	enabled.put("collection_enabled_sp_start1", "cv_m_tv_67");
	enabled.put("collection_enabled_sp_start2", "cv_m_tv_72");
	enabled.put("collection_enabled_sp_scenario0", "cv_m_tv_7");
	enabled.put("collection_enabled_sp_scenario1", "cv_m_tv_38");
	enabled.put("collection_enabled_sp_scenario2", "cv_m_tv_69");
	enabled.put("collection_enabled_sp_scenario3", "cv_m_tv_70");
	enabled.put("collection_enabled_sp_scenario4", "cv_m_tv_73");
	enabled.put("collection_enabled_sp_wait0", "cv_m_tv_15");
	enabled.put("collection_enabled_sp_wait1", "cv_m_tv_66");
	enabled.put("collection_enabled_sp_wait2", "cv_m_tv_75");
	enabled.put("collection_enabled_sp_success0", "cv_m_tv_22");
	enabled.put("collection_enabled_sp_success1", "cv_m_tv_76");
	enabled.put("collection_enabled_sp_success2", "cv_m_tv_71");
	enabled.put("collection_enabled_sp_end0", "cv_m_tv_33");
	enabled.put("collection_enabled_sp_end1", "cv_m_tv_68");
	enabled.put("collection_enabled_sp_end2", "cv_m_tv_74");
	
	// Special voices whose old enabled flag is exactly 1 are opened with sp_open "0" in both
	// tables; the database lookup runs only for those keys.
	for(String key:enabled.keySet()){
		int status = loadIntData(context, key, name);
		if(status==1){
			String index = A_DB.return_sql_result(context, "voice_collection_0_ja", "total_index", "voice = '"+enabled.get(key)+"'");
			A_NenshoUtil.save_voice_collection(context, "0_ja", "sp_open", index, "0");
			A_NenshoUtil.save_voice_collection(context, "0_en", "sp_open", index, "0");
		}
	}

	
}
	
	//変換前のデータ読み込み
	public static int loadIntData(Context context, String target, String package_name) {
		// 呼び出し
		SharedPreferences preferences = context.getSharedPreferences(package_name, Context.MODE_PRIVATE);
		// Opens the old preferences file named package_name and returns 0 for an absent key. The
		// loaders below open the same file and differ only in type and default: df in the
		// overloads, false for booleans, 0f for floats, null for strings. A key stored with
		// another type makes SharedPreferences throw ClassCastException.
		int temp;
		// データ読み出し
		temp = preferences.getInt(target, 0);
		
		return temp;
	}
	public static int loadIntData(Context context, String target, String package_name, int df) {
		// 呼び出し
		SharedPreferences preferences = context.getSharedPreferences(package_name, Context.MODE_PRIVATE);
		int temp;
		// データ読み出し
		temp = preferences.getInt(target, df);
		
		return temp;
	}
	public static boolean loadBooleanData(Context context, String target, String package_name) {
		// 呼び出し
		SharedPreferences preferences = context.getSharedPreferences(package_name, Context.MODE_PRIVATE);
		boolean temp;
		// データ読み出し　デフォルトはfalse
		temp = preferences.getBoolean(target, false);
		
		return temp;
	}
	public static boolean loadBooleanData(Context context, String target, String package_name, boolean df) {
		// 呼び出し
		SharedPreferences preferences = context.getSharedPreferences(package_name, Context.MODE_PRIVATE);
		boolean temp;
		// データ読み出し
		temp = preferences.getBoolean(target, df);
		
		return temp;
	}
	public static float loadFloatData(Context context, String target, String package_name) {
		// 呼び出し
		SharedPreferences preferences = context.getSharedPreferences(package_name, Context.MODE_PRIVATE);
		float temp;
		// データ読み出し
		temp = preferences.getFloat(target, 0);
		
		return temp;
	}
	
	public static String loadStringData(Context context, String target, String package_name) {
		// 呼び出し
		SharedPreferences preferences = context.getSharedPreferences(package_name, Context.MODE_PRIVATE);
		String temp;
		// データ読み出し
		temp = preferences.getString(target, null);
		
		return temp;
	}
}
