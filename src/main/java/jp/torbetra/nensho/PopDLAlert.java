/*
 * Modal dialog that downloads dl_file plus .zip and shows its progress. show_dialog registers a
 * local broadcast receiver for the PopDLFragment action, builds the layout, shows the dialog and
 * starts A_DownloadAssist with that same action name. Each broadcast's command extra is parsed as
 * an int and passed to download_finish, which updates the label or closes the dialog. dismiss
 * unregisters the receiver through mActivity, so show_dialog must have run first.
 */
package jp.torbetra.nensho;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PopDLAlert extends Dialog{
    /**
     * Integer.parseInt throws on a missing or non-numeric command extra.
     */
    private BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("command");
            download_finish( Integer.parseInt( command ) );
        }
    };
    
    private Activity mActivity;
    /**
     * Must be set before show_dialog, because download_file appends .zip to it.
     */
    public String dl_file;
    
    /**
     * These fields are static, so each show_dialog call replaces them with the latest dialog's
     * views. progress_text and progress_dialog both point to the download_now view.
     */
    public static ProgressBar progress_bar;
    public static TextView progress_text;
    public static View progress_dialog;
    
    public PopDLAlert(Context context ){
    	super( context );
    	Window window = getWindow();
    	window.setBackgroundDrawable( new ColorDrawable( Color.argb(0, 0, 0, 0)) ); //背景透明
    	setCancelable(false);	//戻るキーでの解除不可
    }
    /**
     * dialog表示
     */
    public void show_dialog(Activity context ) {
        
        mActivity = context;
        // リスナーの登録。
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mCommandReceiver, new IntentFilter("PopDLFragment"));
        
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate( R.layout.popup_dl_layout, null );
        progress_bar = (ProgressBar)layout.findViewById(R.id.graph);
        progress_text = (TextView)layout.findViewById(R.id.download_now);
        progress_dialog = layout.findViewById(R.id.download_now);
        
        progress_bar.setProgress( 0);
        progress_bar.setMax( 100);
        //プログレスアニメーション
        ImageView img = (ImageView) layout.findViewById( R.id.image );
        AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground(); 
        frameAnimation.start();
        
        setContentView( layout);
        show();
        download_file();
    }
    @Override
    public void dismiss() {
        // リスナーの削除。
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mCommandReceiver);
        super.dismiss();
    }
    
    /**
     * ファイルダウンロード
     */
    private void download_file(){
    	ArrayList<String> url_list = new ArrayList<String>();
    	ArrayList<String> path_list = new ArrayList<String>();
    	
    	url_list.add( dl_file + ".zip" );
    	path_list.add( null );
    	new A_DownloadAssist( mActivity , "PopDLFragment" , url_list , path_list , true , "" ); //ダウンロード
    }
    /**
     * ファイルダウンロード完了
     */
    public void download_finish( int tag ){
    	// Tag values: 100 switches the label to the extracting text, and -100 closes the dialog
    	// without a message. -200 and -400 show a long toast before closing. Any other negative
    	// value just closes, and other positive values such as 50 change nothing.
    	MyLog.show( this, "did_download" + tag );
    	if( tag == 100 ){	//解凍中
    		progress_text.setText( R.string.dl_extracting );
    	}else if( tag == -100 ){
        	this.dismiss();
    	}else if( tag < 0 ){
    		if( tag == -200 ){
    			Toast.makeText( mActivity, R.string.dl_networkerror , Toast.LENGTH_LONG).show();
    		}else if( tag == -400 ){
    			Toast.makeText( mActivity, R.string.dl_error , Toast.LENGTH_LONG).show();
    		}
    		this.dismiss();
    	}
    }
}
