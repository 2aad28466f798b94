/*
 * Splash screen that brings the local database up to date on a background thread, then plays a
 * fade sequence on the front text view before opening TitleActivity. onCreate prepares the window
 * and layout and starts an AsyncTask that runs convert_data. Its onPostExecute, back on the UI
 * thread, calls start_app. Every fade registers this activity as its listener, so onAnimationEnd
 * advances g_animation_no one step per animation. TitleActivity opens only after the data work and
 * three one-second animations have finished.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import java.io.File;

public class LogoActivity extends BaseActivity implements Animation.AnimationListener {
	/**
	 * Step counter read by onAnimationEnd; it changes only in animation callbacks on the UI
	 * thread.
	 */
	int g_animation_no=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		A_NenshoUtil.set_package_name(this);
		A_NenshoUtil2.set_package_name(this);
		A_PointSystem.change_language_mode(this);
		
		A_Data.saveBooleanData(this, "passport", false);
		
        setVolumeControlStream( AudioManager.STREAM_MUSIC ) ;
        // Must come before setContentView; Android throws if a window feature is requested after
        // content has been added.
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.logo);
        System.gc();
        Ansync_readFile();
	}
    /**
     * doInBackground runs convert_data off the UI thread; onPostExecute runs on the UI thread,
     * where start_app can start a view animation.
     */
    private void Ansync_readFile(){
        new AsyncTask<String, Void, String>(){
            @Override
            protected String doInBackground(String... params) {
                // データ変換
            	convert_data();
                return null;
            }
            @Override
            protected void onPostExecute(String result) {
                // すべての処理が終わった後の処理
        		start_app();
            }
            
        }.execute("async_convert"); 
    }
	
    /**
     * Runs up to three rebuild steps; each deletes nensho.db from the files directory, reopens it
     * through A_DB.setDatabase and refills it. Each step's stored flag defaults to true and is
     * saved false once that step ends. Trace for a fresh install: v4_first and v53_verup are
     * unset, so the v4 and v53 steps run, and the v45 step also runs if the two plist names
     * differ.
     */
    private void convert_data(){    //パスポート／verup
    	// A passport run clears v4_first here, so the v4 conversion below is skipped.
    	if( A_Data.loadBooleanData( this, "passport", false) == true ){
    		A_Data.saveBooleanData(this, "v4_first", false);
    		A_Data.saveBooleanData(this, "v406_verup", false);
    	}
    	if( A_Data.loadBooleanData( this, "v4_first", true) == true ){
    		// SQLite check
            MyLog.show(this,"Comvert_v4_first");
            File dbpath = new File(getFilesDir(), "nensho.db");
            dbpath.delete();
            
            A_DB.setDatabase(this);
            A_ConvertData.convert_data(this);
    		
    		A_Data.saveBooleanData(this, "v4_first", false);
    	}
    	
    	// This rebuild goes through A_NenshoUtil2 and loads voice collections 0 to 4 in ja and 0
    	// to 3 in en.
    	if( !A_NenshoUtil2.load_plist_name.equals( A_NenshoUtil2.save_plist_name)  &&   A_Data.loadBooleanData(this, "v45_verup_x1", true) == true ){
            File dbpath = new File(getFilesDir(), "nensho.db");
            dbpath.delete();
            
            A_DB.setDatabase(this);
            A_NenshoUtil2.update_episode(this);
            A_NenshoUtil2.update_point_system(this);
            A_NenshoUtil2.update_timestamp(this);
            
            A_NenshoUtil2.update_addon_code( this, 0);
            A_NenshoUtil2.update_addon_code( this, 1);
            A_NenshoUtil2.update_addon_code( this, 2);
            
            A_NenshoUtil2.update_voice_collection( this ,"0_ja");
            A_NenshoUtil2.update_voice_collection( this ,"1_ja");
            A_NenshoUtil2.update_voice_collection( this ,"2_ja");
            A_NenshoUtil2.update_voice_collection( this ,"3_ja");
            A_NenshoUtil2.update_voice_collection( this ,"4_ja");
            A_NenshoUtil2.update_voice_collection( this ,"0_en");
            A_NenshoUtil2.update_voice_collection( this ,"1_en");
            A_NenshoUtil2.update_voice_collection( this ,"2_en");
            A_NenshoUtil2.update_voice_collection( this ,"3_en");
            A_NenshoUtil2.update_profile(this);
            
            A_Data.saveBooleanData(this, "v45_verup_x1", false);
    	}
    	
    	
    	// This step also runs whenever the episode row with total_index 1100 is missing, so
    	// clearing its flag alone does not stop it. The else branch only opens the existing
    	// database, so either path leaves A_DB set up for the addon calls below.
    	if( A_DB.return_sql_result( this, "episode", "total_index", "total_index=1100") == null || A_Data.loadBooleanData(this, "v53_verup", true) == true ){
    		Log.v( "Comment", "UPDATE" );
    		
            File dbpath = new File(getFilesDir(), "nensho.db");
            dbpath.delete();
            
            A_DB.setDatabase(this);
            A_NenshoUtil.update_episode(this);
            A_NenshoUtil.update_point_system(this);
            A_NenshoUtil.update_timestamp(this);
            
            A_NenshoUtil.update_addon_code( this, 0);
            A_NenshoUtil.update_addon_code( this, 1);
            A_NenshoUtil.update_addon_code( this, 2);
            
            A_NenshoUtil.update_voice_collection( this ,"0_ja");
            A_NenshoUtil.update_voice_collection( this ,"1_ja");
            A_NenshoUtil.update_voice_collection( this ,"2_ja");
            A_NenshoUtil.update_voice_collection( this ,"3_ja");
            A_NenshoUtil.update_voice_collection( this ,"4_ja");
            A_NenshoUtil.update_voice_collection( this ,"5_ja");
            A_NenshoUtil.update_voice_collection( this ,"0_en");
            A_NenshoUtil.update_voice_collection( this ,"1_en");
            A_NenshoUtil.update_voice_collection( this ,"2_en");
            A_NenshoUtil.update_voice_collection( this ,"3_en");
            
            A_Data.saveBooleanData(this, "v53_verup", false);
    	}else{
    		// SQLite check
            A_DB.setDatabase(this);
    	}
    	
    	if( A_Data.loadBooleanData(this, "passport", false) == true ){
    		passport_addon();
    	}
    	// These calls run on every launch, whichever rebuild steps ran.
    	A_ConvertData.convert_addon_parts( this);
    	
    	A_NenshoUtil.update_addon_code( this, 0);
        A_NenshoUtil.update_addon_code( this, 1);
        A_NenshoUtil.update_addon_code( this, 2);
    }
    
    /**
     * Step 0: fades front from opaque to clear over 1000 ms; setFillAfter keeps the end alpha
     * until the next step replaces the animation.
     */
    private void start_app(){
    	TextView front = (TextView)this.findViewById(R.id.front);
        AlphaAnimation animation_front = new AlphaAnimation( 1.0f, 0.0f);
        animation_front.setDuration( 1000);
        animation_front.setFillAfter(true);
        animation_front.setAnimationListener( this);
        front.startAnimation( animation_front);
    }
    
    /**
     * Collects type-0 addon rows that have an Android code from addon_0, addon_1 and addon_2, and
     * saves each lowercased code under its mode with the value "0". UNION drops duplicate (code,
     * mode) pairs, and ORDER BY mode sorts the combined result. On an empty result the cursor is
     * already after the last row, so the loop never runs.
     */
    private void passport_addon(){
        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
        
        Cursor c = db.rawQuery("select addon_code_android,mode from addon_0 where addon_code_android is not null and addon_type == 0 union select addon_code_android,mode from addon_1 where addon_code_android is not null and addon_type == 0 union select addon_code_android,mode from addon_2 where addon_code_android is not null and addon_type == 0 order by mode;", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
        	String code = c.getString(0).toLowerCase();
        	int mode = c.getInt(1);
        	A_NenshoUtil.save_addon_code( this, mode, code, "0");
        	c.moveToNext();
        }
        
        c.close();
        db.close();
    
    }
    
    /**
     * Step 1: an alpha of 0 to 0 keeps front hidden for time ms as a timed pause; the cv_m_circle
     * voice is initialised before the pause starts.
     */
    private void wait_animation( int time){
        A_VoiceController.init_voice(this, "cv_m_circle", null);
        TextView front = (TextView)this.findViewById(R.id.front);
        AlphaAnimation animation_front = new AlphaAnimation( 0.0f, 0.0f);
        animation_front.setDuration( time);
        animation_front.setFillAfter(true);
        animation_front.setAnimationListener( this);
        front.startAnimation( animation_front);
    }
    /**
     * Step 2: fades front back in over 1000 ms.
     */
    private void title_activity(){
        TextView front = (TextView)this.findViewById(R.id.front);
        AlphaAnimation animation_front = new AlphaAnimation( 0.0f, 1.0f);
        animation_front.setDuration( 1000);
        animation_front.setFillAfter(true);
        animation_front.setAnimationListener( this);
        front.startAnimation( animation_front);
    }
    private void disappear_activity(){
        TextView front = (TextView)this.findViewById(R.id.front);
        AlphaAnimation animation_front = new AlphaAnimation( 1.0f, 0.0f);
        animation_front.setDuration( 1000);
        animation_front.setFillAfter(true);
        animation_front.setAnimationListener( this);
        front.startAnimation( animation_front);
    }
	/**
	 * Trace: the start_app fade ends with the counter at 0, so wait_animation(1000) starts and the
	 * counter becomes 1. That end starts title_activity and makes it 2. The next end opens
	 * TitleActivity with title=true and finishes this activity, so Back does not return here.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if( g_animation_no==0){
			wait_animation( 1000);
			g_animation_no++;
		}else if( g_animation_no==1){
		    title_activity();
			g_animation_no++;
		}else{
		    Intent intent = new Intent( this, TitleActivity.class);
		    intent.putExtra("title", true);
		    startActivity( intent);
		    this.finish();
		}
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	private void check_drive(){
		File exdir =
			Environment.getExternalStorageDirectory();
		StringBuilder sb = new StringBuilder();
		sb.append(exdir.getAbsolutePath()).append("/Android/obb/").append(getPackageName()).append("/");
		final StorageManager storageMgr = (StorageManager)getSystemService(Context.STORAGE_SERVICE);
		storageMgr.mountObb( "main.40.jp.torbetra.nensho.obb", "OBB_KEY_PLACEHOLDER", new OnObbStateChangeListener() {
            @Override
            public void onObbStateChange(String path, int state) {
                super.onObbStateChange(path, state);
                if (state == OnObbStateChangeListener.MOUNTED) {
                	
                	final StorageManager storageMgr = (StorageManager)getSystemService(Context.STORAGE_SERVICE);
                	storageMgr.getMountedObbPath(path);
                }
            }
        });
	}

}
