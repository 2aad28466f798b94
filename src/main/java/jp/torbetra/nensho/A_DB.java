/*
 * Wraps one SQLite database behind static helpers that use the shared DataBaseHelper to open a
 * connection, run one query or statement, close the cursor and connection, and return a plain
 * value. setDatabase is meant to run first. It creates the helper and prepares the database. When
 * no db_version table is found, it deletes nensho.db from the files directory and runs
 * createEmptyDataBase again. Most query methods call check_db, so they still work while the helper
 * is null. Flags are stored as text, and the check and boolean reads treat "0" as true.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class A_DB {
	/**
	 * Shared by every method here; created by setDatabase or lazily by check_db.
	 */
	static public DataBaseHelper mDbHelper;
	/**
	 * Assigned by setDatabase and exec_sql only; the other query methods open a local connection
	 * of the same name, so close_db closes only the last one assigned here.
	 */
	static public SQLiteDatabase db;

	/**
	 * データベース(SQLite)の準備
	 * 失敗したときはExceptionをthrowする
	 */
	static public void setDatabase(Context context) {
		mDbHelper = new DataBaseHelper(context);
		try {
			// アプリ接続DBとして利用可能にする
			mDbHelper.createEmptyDataBase();
			check_db(context);
			db = mDbHelper.getWritableDatabase();
			// flg stays true only when sqlite_master lists no table named db_version; COUNT(*)
			// always yields exactly one row, so moveToFirst alone is enough before reading it.
			boolean flg = true;
			Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='db_version';", null);
			c.moveToFirst();
			if(c.getInt(0) != 0) {
				flg = false;
			}
			c.close();
			db.close();
			// Missing db_version: the file nensho.db under getFilesDir is deleted and
			// createEmptyDataBase runs a second time.
			if ( flg == true ) {
				File file = new File ( context.getFilesDir(), "nensho.db");
				file.delete();
				mDbHelper.createEmptyDataBase();
			}
		} catch (IOException e) {
			// An IOException from the helper becomes an unchecked Error, which callers catching
			// Exception will not catch; SQLException is rethrown unchanged.
			throw new Error("Unable to create database");
		} catch(SQLException sqle){
			throw sqle;
		}

	}

	/**
	 * Recreates the helper only when it is null, so any method here can run even if setDatabase
	 * was never called in this process.
	 */
	static public void check_db(Context context) {
		if ( mDbHelper == null ) {
			mDbHelper = new DataBaseHelper(context);
		}		
	}
	static public void execute_sql(Context context, String sql) {
		exec_sql(context, sql);
	}
    // SQL実行(検索系以外)
    static public void exec_sql( Context context, String sql ){
    	check_db(context);
    	db = mDbHelper.getWritableDatabase();
        try{
        	db.execSQL(sql);
        } catch(SQLException e){
        	Log.e("ERROR",e.toString());
        }
	    db.close();
    }
    //データベースクローズ
    static public void close_db() {
	    if ( db != null ) {
	    	db.close();
	    }
    }
    // profileのデータを読み込み
    static public String read_profile(Context context, String keyname){
    	check_db(context);
    	SQLiteDatabase db = mDbHelper.getWritableDatabase();
    	Cursor c = db.query("profile_data",new String[]{"profile_value"},"profile_name = ?",new String[]{String.valueOf(keyname)},null,null,null);
    	String data = "";
        c.moveToFirst();
        if( ! c.isAfterLast() ){
			data = c.getString(0);
        	if ( data == null ) {
        		data = "";
        	}
        }
        c.close();
        db.close();
    	return data;
    }
	// addon_1の購入有無チェック
	static public boolean check_addon_1_purchase(Context context, int total_index) {
		boolean flg = false;
		check_db(context);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		Cursor c = db.query("addon_1",new String[]{"enabled","total_index","addon_code"},"total_index = "+total_index,null,null,null,null);
		c.moveToFirst();
		if( ! c.isAfterLast() ){
			if(c.getString(0).equals("0")) {
				flg = true;
			}
		}
		c.close();
		db.close();
		return flg;
	}
	//エピソード終了チェック clearが0ならtrue
	static public boolean check_episode_end(Context context, int total_index) {
		boolean flg = false;
		check_db(context);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		Cursor c = db.query("episode",new String[]{"clear"},"total_index = "+total_index,null,null,null,null);
		c.moveToFirst();
		if( ! c.isAfterLast() ){
			if(c.getString(0).equals("0")) {
				flg = true;
			}
		}
		c.close();
		db.close();
		return flg;
	}
	/**
	 * Looks up addon_0 by addon_code_android and returns the title of the first match, or "" when
	 * nothing matches.
	 */
	static public String get_episode_title(Context context, String addon_code) {
		String title = "";
		check_db(context);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		Cursor c = db.query("addon_0",new String[]{"title"},"addon_code_android = ?",new String[]{String.valueOf(addon_code)},null,null,null);
		c.moveToFirst();
		if( ! c.isAfterLast() ){
			title = c.getString(0);
		}
		c.close();
		db.close();
		return title;
	}	
	// ボイス購入有無チェック
	static public boolean check_voice_purchase(Context context, int total_index) {
		check_db(context);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		boolean flg = false;
		Cursor c = db.query("addon_0",new String[]{"enabled","total_index","addon_code"},"total_index = "+total_index,null,null,null,null);
		c.moveToFirst();
		if( ! c.isAfterLast() ){
			if(c.getString(0).equals("0")) {
				flg = true;
			}
		}
		c.close();
		db.close();
		return flg;
	}

	// 広告の表示有無チェック
	static public boolean check_advertise_appear(Context context) {
		check_db(context);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String sql = "select addon_code,total_index,mode from addon_0 where addon_code is not null and enabled <> '-1' union select addon_code,total_index,mode from addon_1" +
				" where addon_code is not null and enabled <> '-1' union select addon_code,total_index,mode from addon_2 where addon_code is not null and enabled <> '-1'" +
				" order by mode,total_index;";	
		Cursor c = db.rawQuery(sql,null);
		c.moveToFirst();
		if( c.isAfterLast() == false ){
			c.close();
			db.close();
			return false;
		}else {
			c.close();
			db.close();
			return true;
		}
	}
	// 常に空文字を返す
	static public String aread_profile(Context context, String keyname){
		return "";
	}		
    // profile_dataのデータをInt型で取得
    static public int aread_profile_int(Context context, String keyname){
    	String data = read_profile(context, keyname);
    	int int_data = 0;
    	if(data.isEmpty() == false){
    		int_data = Integer.parseInt(data);
    	}
    	return int_data;
    }	
    // profile_dataのデータをFloat型で取得
    static public float aread_profile_float(Context context, String keyname){
    	String data = read_profile(context, keyname);
    	float float_data = 0;
    	if(data.isEmpty() == false){
    		float_data = Float.parseFloat(data);
    	}
    	return float_data;
    }
	// profile_dataのデータをbooleanで取得
	static public boolean aread_profile_boolean(Context context, String keyname){
		String data = read_profile(context, keyname);
		boolean bool_data = false;
		if(data.isEmpty() == false){
			if(data.equals("0")){
				bool_data = true;
			}
		}		
		return bool_data;
	}
	// sql実行結果の取得
	static public String return_sql_result( Context context, String tablename, String column, String where ) {
        String sql = "select "+column+" from "+ tablename + " where " + where;
        check_db(context);
    	SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        String str = null;
        if( ! c.isAfterLast()){
        	str = c.getString( c.getColumnIndexOrThrow(column));
        }
        c.close();
        db.close();
        return str;
    }
    
	// sql実行結果の取得
	static public String get_result_sql(Context context, String sql, String column) {
        check_db(context);
    	SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        String str = null;
        if( ! c.isAfterLast()){
        	str = c.getString( c.getColumnIndexOrThrow(column));
        }
        c.close();
        db.close();
        return str;
    }   	

	// テーブル名からテーブルが作成されているかどうかチェック
	static public boolean check_table_enabled(Context context, String tablename){
		// The alias ct lets the count be read by name; a missing row or a count of "0" both give
		// false.
		String sql = "select COUNT(*) as ct from sqlite_master where  type='table' AND name=?";
        check_db(context);
    	SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(tablename)});
        c.moveToFirst();
		String ct = null;
		if( ! c.isAfterLast()){
			ct = c.getString( c.getColumnIndexOrThrow("ct"));
		}
		c.close();
		db.close();
		if(ct == null || ct.equals("0")){
			return false;
		}
		return true;
	}

	// assets内のsqlファイルを実行してDBに反映
	static public void execFileSql(Context context, String fileName) throws IOException{
		AssetManager as = context.getResources().getAssets();
		check_db(context);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		try{
			for(String sql : readFile(as.open(fileName)).replace("\n", "").replace("\n","").split(";")){
				db.execSQL(sql);
				Log.v("Comment", "sql:" + sql);
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
		db.close();
	}

	// ファイルの読み込みメソッド
	static public String readFile(InputStream is)throws IOException{
		BufferedReader br = null;
		try{
			br = new BufferedReader(new InputStreamReader(is, "UTF8"));
			StringBuilder sb = new StringBuilder();
			String str;
			while ((str = br.readLine()) != null) {
				sb.append(str + "\n");
			}
			return sb.toString();
		}finally{
			if (br != null) {
				br.close();
			}
		}
	}	 	   
}
