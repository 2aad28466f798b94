/*
 * Runs a share flow with no visible layout of its own. onCreate reads the scene and type extras,
 * builds a share text from A_PointSystem.use_twitter plus a store URL, and shows it in an
 * editable, non-cancelable dialog. The dialog's send methods pass the text to PostMessageSNS for
 * Twitter, Facebook or LINE. A local broadcast on "twitter_set_activity" or the cancel method
 * calls post_end, which for some scenes plays a voice and asks for a store review before returning
 * to TitleActivity, and for others returns directly.
 */
package jp.torbetra.nensho;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.io.IOException;

public class TwitterSetActivity extends BaseActivity{

	/**
	 * Scene number from the starting intent; post_end uses it to decide whether to ask for a
	 * review.
	 */
	private int g_scene=0;
	private String g_type="";
	private MediaPlayer g_player=null;
	private EditText edit_text=null;
	private AlertDialog tw_alertDialog=null;
	/** ブロードキャスト */
	private BroadcastReceiver mCommandRecivier = new BroadcastReceiver()
	{
		
	    // Any command ends the flow, and "twitter_ok" gets no extra handling. The intent must
	    // carry a "command" extra, since equals is called on it.
	    @Override public void onReceive(Context context, Intent intent) {
	    	String command=intent.getStringExtra("command");
	    	if(command.equals("twitter_ok")){
	    		
	    	}
	    	post_end();
	    }
	};

	@Override 
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Volume keys adjust the music stream, which the review voice plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// タイトル非表示とステータスバー非表示＆画面固定
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		
		A_PointSystem.change_language_mode(this);
	  
		setContentView(R.layout.no_view);
		Intent intent=getIntent();
		g_scene=intent.getIntExtra("scene",0);
		g_type=intent.getStringExtra("type");
		check_sns();
	}

	private void check_sns(){
		// The store link is chosen in this order: AU_PASSPORT, then passport, then amazon, and
		// google_url when none of these is set. push_google repeats the same choice.
		String url= getString(R.string.google_url);
		if(A_Data.loadBooleanData(this, "AU_PASSPORT",false)){
			url=getString(R.string.au_pass_url);
		}else if(A_Data.loadBooleanData(this, "passport",false)){
			url=getString(R.string.pass_url);
		}else if(A_Data.loadBooleanData(this, "amazon")){
			url=getString(R.string.amazon_url);	
		}
		String msg=A_PointSystem.use_twitter(this,0, 0, g_scene, g_type, 0);
		msg=msg+" "+url;
		show_dialog(msg);
		
		
	}
	private void show_dialog(String msg){
		LayoutInflater inflater = LayoutInflater.from(this);
        final View customView = inflater.inflate(R.layout.twitter_dialog_edit, null);
        edit_text=(EditText) customView.findViewById(R.id.twitter_edittext);
        // ダイアログを作成する
		tw_alertDialog= new AlertDialog.Builder(this)
		 // アイコン設定
		 .setIcon(R.drawable.ic_launcher)
		 // タイトル
		 .setTitle(R.string.twitter_title)
		 .setView(customView)
		 .setCancelable(false)
		 .create();
		
		// When the text field gains focus, the dialog window asks for the soft keyboard to stay
		// visible.
		edit_text.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if(hasFocus) {
		        	tw_alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		        }
		    }

		});
		edit_text.setText(msg);
		// ダイアログを表示する
		tw_alertDialog.show();
		
	}
	/**
	 * Each send method trims the edited text and closes the dialog before posting. The dialog is
	 * not cancelable, so these methods and push_twitter_cancel_button are the only ways it closes.
	 * edit_text and tw_alertDialog are set in show_dialog, which must have run first.
	 */
	public void push_twitter_send_button(View v){
		String msg = edit_text.getText().toString().trim();
		tw_alertDialog.dismiss();
		push_send(msg);
	}
	/**
	 * Cancel skips posting and goes straight to post_end.
	 */
	public void push_twitter_cancel_button(View v){
		tw_alertDialog.dismiss();
		post_end();
	}
	public void push_facebook_send_button(View v){
		String msg = edit_text.getText().toString().trim();
		tw_alertDialog.dismiss();
		push_send_fb(msg);
	}
	public void push_line_send_button(View v){
		String msg = edit_text.getText().toString().trim();
		tw_alertDialog.dismiss();
		push_send_line(msg);
	}
	public void push_send(String msg){
		PostMessageSNS.message2Twitter(msg," ",this);
	}
	public void push_send_fb(String msg){
		PostMessageSNS.message2Facebook(" ",msg," ","YOUR_FACEBOOK_APP_ID",this);
	}
	
	public void push_send_line(String msg){
		PostMessageSNS.message2LINE(msg," ",this);
	}
	
	private void post_end(){
		// Scenes 8, 11, 15 and 19 ask for a review; any other scene returns to the title.
		if (g_scene==8||g_scene==11||g_scene==15||g_scene==19){
			show_review_dialog();
		}else{
			return_title();
		}
	}
	
	/**
	 * Stops and releases any review voice that is still playing before leaving.
	 */
	private void return_title(){
		if(g_player!=null){
			g_player.release();
			g_player=null;
		}
		
		// finish removes this activity, so going back from the title does not return here.
		Intent intent = new Intent(this,TitleActivity.class);
		startActivity(intent);
		finish();
		
	}
	private void show_review_dialog(){
		// The voice starts before the dialog is built; if it fails to load, the dialog still
		// appears.
		speak_voice("cv_m_review");
		String store_url=getString(R.string.google_review); 
		if(A_Data.loadBooleanData(this, "amazon")){
			store_url=getString(R.string.amazon_review);
		}
		AlertDialog alertDialog = new AlertDialog.Builder(this)
	    // アイコン設定
	    .setIcon(R.drawable.ic_launcher)
	    // タイトル
	    .setTitle(R.string.review_title)
	    // メッセージ
	    .setMessage(getString(R.string.review_message).replace("#n", "\n").replace("####", store_url))
	    // ボタンを設定(OK 側)
	    .setPositiveButton(store_url, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) { 
	            dialog.dismiss();
	            push_google();
	           
	        }
	    })
	    // ボタンを設定(Cancel 側)
	    .setNegativeButton(R.string.back_button, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	 dialog.dismiss();
	        	 return_title();
	        }
	    })
	    .create();
	    // ダイアログの設定終了
	
	    // ダイアログを表示する
	    alertDialog.show();
	}   
	/**
	 * Opens the link chosen in the same order as check_sns. When the opened activity returns,
	 * onActivityResult goes back to the title whatever the result.
	 */
	public void push_google(){
		String url= getString(R.string.google_url);
		if(A_Data.loadBooleanData(this, "AU_PASSPORT",false)){
			url=getString(R.string.au_pass_url);
		}else if(A_Data.loadBooleanData(this, "passport",false)){
			url=getString(R.string.pass_url);
		}else if(A_Data.loadBooleanData(this, "amazon")){
			url=getString(R.string.amazon_url);	
		}
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivityForResult(i,0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		return_title();
	}
	@Override 
	public boolean dispatchKeyEvent(KeyEvent event) {
	 // Home and Back key-down events are consumed so they do nothing here; their key-up events and
	 // all other keys get the default handling.
	 switch (event.getAction()) {
	 case KeyEvent.ACTION_DOWN:
	   switch (event.getKeyCode()) {
	   case KeyEvent.KEYCODE_HOME: 
		   return true;
	   case KeyEvent.KEYCODE_BACK: 
		   return true;
	   }
	 }
	 return super.dispatchKeyEvent(event);
	}	
	
	/**
	 * Looks up a raw resource named by the language prefix plus name and plays it once at full
	 * volume. Any of the listed exceptions is printed and ignored. The player stays in g_player
	 * until return_title or onDestroy releases it.
	 */
	private void speak_voice(String name){
		String language_head=A_NenshoUtil.use_head(this);
		  name=language_head+name;
		  Resources res = getResources();
	      int resId = res.getIdentifier(name,
	           "raw", getPackageName());
	      Uri uri=Uri.parse("android.resource://"+getPackageName()+"/"+resId);
	      try {
	    	  g_player=new MediaPlayer();
	    	  g_player.setDataSource(getApplicationContext(), uri);
	    	  g_player.prepare();
	    	  g_player.seekTo(0);
	    	  g_player.setVolume(1.0f, 1.0f);
	    	  g_player.setLooping(false);
	    	  g_player.start();
	       
	      } catch (IllegalArgumentException e) {
	         e.printStackTrace();
	      } catch (SecurityException e) {
	         e.printStackTrace();
	      } catch (IllegalStateException e) {
	         e.printStackTrace();
	      } catch (IOException e) {
	         e.printStackTrace();
	      }
	}

	@Override
	public void onResume() {
	 super.onResume();
	 // Registered only while resumed, so broadcasts sent while this activity is paused are not
	 // received.
	 LocalBroadcastManager.getInstance(this)
     .registerReceiver(mCommandRecivier,new IntentFilter("twitter_set_activity"));
	}
	@Override
	public void onPause() {
	 super.onPause();
	 LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommandRecivier);
	}
	
	@Override 
	public void onDestroy(){
		super.onDestroy();
		if(g_player!=null){
			g_player.release();
			g_player=null;
		}
	}
	
}
