/*
 * Stores and loads app settings in one private SharedPreferences file named by
 * A_NenshoUtil.plist_name, so every method here shares one key space. Each save opens an editor,
 * puts one value or a group of keys, and commits. Each load reads one key, with either a fixed
 * default or one the caller passes. Lists are spread over several keys, and objects are kept as a
 * Gson JSON string under a single key.
 */
package jp.torbetra.nensho;

import Util.ArrayHash;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class A_Data {

	// int値の保存
	public static void saveIntData(Context context, String data_name, int value){
		SharedPreferences.Editor prefs = context.getSharedPreferences(A_NenshoUtil.plist_name, Context.MODE_PRIVATE).edit();
		prefs.putInt(data_name, value);
		// commit writes to storage synchronously on the calling thread and returns a success flag,
		// which is ignored here.
		prefs.commit();
	}

	// boolean値の保存
	public static void saveBooleanData(Context context, String data_name, boolean flg){
		SharedPreferences.Editor prefs = context.getSharedPreferences(A_NenshoUtil.plist_name, Context.MODE_PRIVATE).edit();
		prefs.putBoolean(data_name, flg);
		prefs.commit();
	}

	// int値の読み取り
	public static int loadIntData(Context context, String data_name){
		SharedPreferences prefs = context.getSharedPreferences(A_NenshoUtil.plist_name, Context.MODE_PRIVATE);
		// A missing key gives 0, which cannot be told apart from a stored 0; the overload taking a
		// default avoids that.
		int value = prefs.getInt(data_name, 0);
		return value;
	}

	// boolean値の読み取り
	public static boolean loadBooleanData(Context context, String data_name){
		SharedPreferences prefs = context.getSharedPreferences(A_NenshoUtil.plist_name, Context.MODE_PRIVATE);
		// A missing key gives false.
		boolean value = prefs.getBoolean(data_name, false);
		return value;
	}
	// boolean値の読み取りvalue指定
	public static boolean loadBooleanData(Context context, String data_name, boolean value){
		SharedPreferences prefs = context.getSharedPreferences(A_NenshoUtil.plist_name, Context.MODE_PRIVATE);
		boolean flg  = prefs.getBoolean(data_name, value);
		return flg;
	}
	// int値の読み取りvalue指定
	public static int loadIntData(Context context, String data_name, int value){
		SharedPreferences prefs = context.getSharedPreferences(A_NenshoUtil.plist_name, Context.MODE_PRIVATE);
		int data = prefs.getInt(data_name, value);
		return data;
	}

	// Float値の保存
	public static void saveFloatData(Context context, String data_name, float value){
		SharedPreferences.Editor prefs = context.getSharedPreferences(A_NenshoUtil.plist_name, Context.MODE_PRIVATE).edit();
		prefs.putFloat(data_name, value);
		prefs.commit();
	}

	// Float値の読み取り
	public static float loadFloatData(Context context, String data_name){
		SharedPreferences prefs = context.getSharedPreferences(A_NenshoUtil.plist_name, Context.MODE_PRIVATE);
		// A missing key gives 0f.
		float value = prefs.getFloat(data_name, 0);
		return value;
	}

	// String値の保存
	public static void saveStringData(Context context, String data_name, String value){
		SharedPreferences.Editor prefs = context.getSharedPreferences(A_NenshoUtil.plist_name, Context.MODE_PRIVATE).edit();
		prefs.putString(data_name, value);
		prefs.commit();
	}

	// String値の読み取り
	public static String loadStringData(Context context, String data_name){
		SharedPreferences prefs = context.getSharedPreferences(A_NenshoUtil.plist_name, Context.MODE_PRIVATE);
		// A missing key gives "", so this overload never returns null.
		String value = prefs.getString(data_name, "");
		return value;
	}
	// String値の取得
	public static String loadStringData(Context context, String data_name, String value){
		SharedPreferences prefs = context.getSharedPreferences(A_NenshoUtil.plist_name, Context.MODE_PRIVATE);
		String data = prefs.getString(data_name, value);
		return data;
	}

	// Arraylist保存
	public static void save_arraylist(Context context,ArrayList<String> arr,String listname){
		SharedPreferences.Editor prefs = context.getSharedPreferences(A_NenshoUtil.plist_name, Context.MODE_PRIVATE).edit();
		prefs.putInt("sizeofdata_"+listname,arr.size());
		for(int i = 0; i < arr.size(); i++){
			prefs.putString(listname+i,arr.get(i));
		}
		prefs.commit();
	}
	// ArrayList読み取り
	public static ArrayList<String> load_arraylist(Context context,String listname){
		SharedPreferences prefs = context.getSharedPreferences(A_NenshoUtil.plist_name, Context.MODE_PRIVATE);
		int size = prefs.getInt("sizeofdata_"+listname, -1);
		ArrayList<String> return_list = new ArrayList<String>();
		if( 1 > size){
			return_list = null;
		}else{
			for(int i = 0; i < size; i++){
				return_list.add(prefs.getString(listname+i,""));
			}
		}
		return return_list;
	}
	//jsonデータオブジェクトを保存
	public static void save_arraylist_data(Context context, String data_name, ArrayHash arr_data){
		Gson gson = new Gson();
		SharedPreferences.Editor prefs = context.getSharedPreferences(A_NenshoUtil.plist_name, Context.MODE_PRIVATE).edit();
		prefs.putString(data_name, gson.toJson(arr_data));
		prefs.commit();
	}
	//jsonデータオブジェクトを読み取る
	public static ArrayHash load_arraylist_data(Context context, String data_name){
		SharedPreferences prefs = context.getSharedPreferences(A_NenshoUtil.plist_name, Context.MODE_PRIVATE);
		Gson gson = new Gson();
		ArrayHash arr_hash = gson.fromJson(prefs.getString(data_name,""), ArrayHash.class);
		return arr_hash;
	}

	//jsonデータオブジェクトを保存
	public static void save_hashmap_data(Context context, String data_name, HashMap<String,String> arr_data){
		Gson gson = new Gson();
		SharedPreferences.Editor prefs = context.getSharedPreferences(A_NenshoUtil.plist_name, Context.MODE_PRIVATE).edit();
		prefs.putString(data_name, gson.toJson(arr_data));
		prefs.commit();
	}

	//jsonデータオブジェクトを読み取る
	public static HashMap<String,String> load_hashmap_data(Context context, String data_name){
		SharedPreferences prefs = context.getSharedPreferences(A_NenshoUtil.plist_name, Context.MODE_PRIVATE);
		Gson gson = new Gson();
		// The raw HashMap.class lets Gson pick value types from the JSON; values written by
		// save_hashmap_data are JSON strings, so they come back as String.
		HashMap<String,String> hash = gson.fromJson(prefs.getString(data_name,""), HashMap.class);
		return hash;
	}


}
