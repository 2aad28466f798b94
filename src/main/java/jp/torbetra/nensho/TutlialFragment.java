/*
 * Shows a short illustrated tutorial, one page per tap of the next button. g_type picks the set of
 * pages, and g_count is the index of the page the next click_next call shows. Each resume fades
 * the "front" text out and, on the first visit, shows page 0 right away. After the last page, a
 * further tap broadcasts "tutlial_end" on the "main_activity" action and pops this fragment off
 * the back stack.
 */
package jp.torbetra.nensho;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class TutlialFragment extends Fragment{
	
	private View my_view;
	public float r_width=640;
	public float r_height=960;
    /**
     * Page set: types 0 to 2 have three pages and type 3 has four; other values show nothing.
     */
    public int g_type=0;
    public int g_disp_w;
    public int g_disp_h;
    private MainActivity context=null;
    /**
     * Number of click_next calls so far, which is also the index of the next page.
     */
    private  int g_count=0;
    public TutlialFragment(){
    	
    }
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
    	context=(MainActivity)getActivity();
        this.my_view=inflater.inflate(R.layout.tutlial, container, false);
        return my_view;         
    }
    @Override
    public void onResume(){
    	super.onResume();
    	this.view_did_load();
    }
    @Override
    public void onPause(){
    	super.onPause();
    }
    @Override
    public void onStop(){
    	super.onStop();
    }
    private void view_did_load(){
    	// Fades from fully opaque to transparent over 1 s, and fill-after keeps the text hidden
    	// when the fade ends.
    	AlphaAnimation anim =  new AlphaAnimation(1.0f, 0.0f); 
        anim.setDuration(1000);
        anim.setFillAfter(true);
		 
		TextView text = (TextView) my_view.findViewById(R.id.front);
		text.setAnimation(anim);
		 
    	
    	Button btn = (Button) my_view.findViewById(R.id.next_button);
    	// Set again on each resume, replacing the earlier listener.
    	btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click_next();
			}
		});
    	// The first page is shown immediately. A later onResume keeps the page that is shown.
    	if(g_count == 0){
    		click_next();
    	}
	}

    /**
     * Shows the page at g_count, or ends the tutorial when g_count equals the page count, then
     * advances g_count. For type 0 the call at resume shows h_004, and later taps show h_005, then
     * h_006, then end.
     */
    private void click_next() {
    	ImageView img = (ImageView) my_view.findViewById(R.id.tran_view_over);
    	TextView tv = (TextView)my_view.findViewById(R.id.tutlial);
    	switch (g_type) {
		case 0:
			if(g_count==0){
				img.setImageResource(R.drawable.h_004);
				tv.setText(R.string.tutlial_0);
			}else  if(g_count==1){
				img.setImageResource(R.drawable.h_005);
				tv.setText(R.string.tutlial_1);
			}else  if(g_count==2){
				img.setImageResource(R.drawable.h_006);
				tv.setText(R.string.tutlial_2);
			}else  if(g_count==3){
				// Sent through LocalBroadcastManager, so only receivers registered there for
				// "main_activity" get it.
				Intent intent = new Intent("main_activity");
				intent.putExtra("command","tutlial_end");
				//インテントを発行
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				getFragmentManager().popBackStack();
			}
			break;
		case 1:
			if(g_count==0){
				img.setImageResource(R.drawable.h_007);
				tv.setText(R.string.tutlial_udetate_0);
			}else  if(g_count==1){
				img.setImageResource(R.drawable.h_008);
				tv.setText(R.string.tutlial_udetate_1);
			}else  if(g_count==2){
				img.setImageResource(R.drawable.h_009);
				tv.setText(R.string.tutlial_udetate_2);
			}else  if(g_count==3){
				Intent intent = new Intent("main_activity");
				intent.putExtra("command","tutlial_end");
				//インテントを発行
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				getFragmentManager().popBackStack();
			}
			break;
		case 2://下半身
			if(g_count==0){
				img.setImageResource(R.drawable.h_010);
				tv.setText(R.string.tutlial_squat_0);
			}else if(g_count==1){
				img.setImageResource(R.drawable.h_011);
				tv.setText(R.string.tutlial_squat_1);
			}else if(g_count==2){
				img.setImageResource(R.drawable.h_012);
				tv.setText(R.string.tutlial_squat_2);
			}else  if(g_count==3){
				Intent intent = new Intent("main_activity");
				intent.putExtra("command","tutlial_end");
				//インテントを発行
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				getFragmentManager().popBackStack();
			}
			break;
		case 3://腹筋
			if(g_count==0){
				img.setImageResource(R.drawable.h_014);
				tv.setText(R.string.tutlial_haikin_0);
			}else if(g_count==1){
				img.setImageResource(R.drawable.h_014_1);
				tv.setText(R.string.tutlial_haikin_1);
			}else if(g_count==2){
				img.setImageResource(R.drawable.h_014_2);
				tv.setText(R.string.tutlial_haikin_2);
			}else if(g_count==3){
				img.setImageResource(R.drawable.h_014_3);
				tv.setText(R.string.tutlial_haikin_3);
			}else  if(g_count==4){
				Intent intent = new Intent("main_activity");
				intent.putExtra("command","tutlial_end");
				//インテントを発行
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				getFragmentManager().popBackStack();
			}
			break;
		// An unknown type draws nothing, yet g_count still advances below.
		default:
			break;
		}

    	g_count++;
	}
}
