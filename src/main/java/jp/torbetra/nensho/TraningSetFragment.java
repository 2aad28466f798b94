/*
 * Lets the user pick a repetition count and a time for a training set and then starts it. On each
 * resume, view_did_load wires the start and cancel buttons and four arrow buttons, reads the upper
 * limits for count and time from a difficulty plist, restores the last values saved for the
 * current category (or falls back to the limits), and draws both numbers as digit images. Holding
 * an arrow posts a repeating 20 ms task that calls count_up, which changes the value by 5 at an
 * interval that shortens the longer the press lasts. Start saves the values and hands control to
 * the activity, and pausing stops any repeat.
 */
package jp.torbetra.nensho;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Map;

public class TraningSetFragment extends Fragment{
	
	private View my_view;
	/**
	 * Category index; it keys the saved values and picks the scenario type in view_did_load.
	 */
	public int g_select_cateogry=0;

	private TitleActivity context=null;
	public int g_time=0;
	public int g_count=0;
	/**
	 * Upper limits; view_did_load replaces them from the plist, and set_count and set_time clamp
	 * to them.
	 */
	private int g_max_count=120;
	private int g_max_time=180;
	private Handler count_handler=new Handler();
	private Runnable count_runnable=null;
	/**
	 * Ticks between changes while an arrow is held; once a press has lasted INTERVAL_DATA ticks it
	 * counts down from SKIP_DATA to 1.
	 */
	private int g_interval_skip=10;
	private final int SKIP_DATA=10;
	private final int INTERVAL_DATA=50;
	private int g_interval_skip_count=0;
	private int g_interval_count=0;
    public TraningSetFragment(){
    	
    }
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        context=(TitleActivity)getActivity();
    	this.my_view=inflater.inflate(R.layout.traning_setting, container, false);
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
    	push_leave(null);
    }
    @Override
    public void onStop(){
    	super.onStop();
    }
    private void view_did_load(){
    	button_enabled(true);
    	set_touch();//ボタンのタッチ設定
    	
    	
    	// Stored level 1 selects the "soft" table; any other number selects "hard".
    	int mode = Integer.parseInt( A_NenshoUtil.load_profile(context,"dificult_level","0") );
    	String difficulty="hard";
    	if(mode==1){
    		difficulty="soft";
    	}
    	
    	
    	int active_no=A_PointSystem.get_active_senario_no(context,0);
    	int type=0;
    	// Category 0 uses scenario type 0, or type 1 when type 0's active scenario is 8; category
    	// n uses type n+1, so category 2 reads type 3.
    	if(g_select_cateogry==0){
    		if(active_no==8){
    			type=1;
    		}
    	}
    	else{
    		type=g_select_cateogry+1;
    	}
    	
    	active_no=A_PointSystem.get_active_senario_no(context,type);
    	// Capped at 23 so it stays a row index of the plist table.
    	if(active_no > 23){
    		active_no=23;
    	}
    	   	
    	String language_head=A_NenshoUtil.use_head(getActivity());
    	
    	
    	String path=language_head + "_p_difficultyinformation.plist";
    	
    	Map<String, Object> g_dificult_plist = A_Plist.read_plist_xml(getActivity(), language_head, path,false);
    	
    	ArrayList<ArrayList<Map<String, String>>> plist=(ArrayList<ArrayList<Map<String, String>>>)g_dificult_plist.get(difficulty);
    	
    	ArrayList<Map<String, String>> stage_arr=plist.get(active_no);
    	
    	MyLog.show(this,"active_no"+active_no+"  g_select_cateogry"+g_select_cateogry);
    	Map<String, String> dic=stage_arr.get(0);
    	
    	// The first map of the stage row holds the limits. Each entry is a string or a list, and
    	// from a list index 1 is taken.
    	g_max_count=Integer.parseInt(arr_or_str(dic,"count",1));
    	g_max_time=Integer.parseInt(arr_or_str(dic,"time",1));
    	// The fallback is the current field, so when nothing is stored and the field is zero the
    	// value ends up at the maximum.
    	int   count=A_Data.loadIntData(context, "traning_count_"+g_select_cateogry, g_count);
    	int   time=A_Data.loadIntData(context, "traning_time_"+g_select_cateogry, g_time);
    	if(count>0){
    		g_count=count;
    	}else{
    		g_count=g_max_count;	
    	}
    	if(time>0){
    		g_time=time;
    	}else{
    		g_time=g_max_time;
    	}
    	
    	// Both setters clamp the restored value to the new limits before drawing it.
    	set_time();
    	set_count();
	}
    /**
     * Returns the value itself when it is a String, otherwise the element at index of it as a
     * list. The key must be present, since getClass is called on the value.
     */
    private String arr_or_str(Map<String, ?> command_dic,String key,int index) {
    	Object value = command_dic.get(key);
    	MyLog.show(this, value.getClass().getSimpleName());
    	String str = null;
    	if(value.getClass().getSimpleName().equals("String")){
    		str=(String) value;
    	}else{
    		str = (String) ((ArrayList<?>) value).get(index); 
    	}
		return str;
	}
	/**
	 * Passing false removes the click listeners from start and cancel, so taps do nothing until
	 * the next view_did_load re-enables them.
	 */
	private void button_enabled(boolean flg){
    		 int ids[]={
    				 R.id.start_button,
    				 R.id.cancel_button
    		 };
    		 ImageButton btn=null;
    		 for (int id : ids) {
    			 btn = (ImageButton)my_view.findViewById(id);
    			 if(flg){
    				 btn.setOnClickListener(new View.OnClickListener() {
    						
    						@Override
    						public void onClick(View v) {
    							click_button(v);
    						}
    					});
    			 }else{
    				 btn.setOnClickListener(null);
    			 }
    		 }
	}
    private void set_touch() {
    	int ids[]={
			 R.id.count_left,
			 R.id.count_right,
			 R.id.time_left,
			 R.id.time_right
	    };
	    ImageButton btn=null;
		 for (int id : ids) {
			 btn = (ImageButton)my_view.findViewById(id);
			 btn.setOnTouchListener(new View.OnTouchListener() {
				 public boolean onTouch(View view, MotionEvent event) {
					 // Down starts the repeat; up or cancel stops it and resets the acceleration.
					 // Returning true keeps the rest of the gesture coming to this listener.
					 if ( event.getAction() == MotionEvent.ACTION_DOWN ){
						 push_enter(view);
					 }else if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ){
						 push_leave(view);
					 }
					 return true;
				 	}
				});
		 }
	}

	/**
	 * The task re-posts itself every 20 ms until push_leave removes it through the shared
	 * count_runnable field.
	 */
	private void push_enter(final View v){
				count_runnable=new Runnable() {
				@Override
				public void run() {
					count_up(v);
					count_handler.postDelayed(count_runnable, 20);
				}
			};
			count_handler.postDelayed(count_runnable, 20);
	}
	private void push_leave(View v){
		if(count_runnable!=null){
			count_handler.removeCallbacks(count_runnable);
			count_runnable=null;
		}
		// With skip_count set to skip-1, the first tick of the next press wraps to 0 and changes
		// the value at once, then every 10th tick (200 ms).
		g_interval_count=0;
		g_interval_skip=SKIP_DATA;
		g_interval_skip_count=g_interval_skip-1;
	}
	private void count_up(View v){
        /** 押し続けている間、間引き間隔を縮めながら回数・時間を5ずつ増減する */
			if(g_interval_count==INTERVAL_DATA){
				if(g_interval_skip>1){
					g_interval_skip--;
				}
			}else{
				if(g_interval_skip>2){
					g_interval_count=(g_interval_count+1)%51;
				}
			}
			g_interval_skip_count=(g_interval_skip_count+1)%g_interval_skip;
			if(g_interval_skip_count<=0){
				// count_left and time_left add 5, and the right buttons subtract 5. A value at 5
				// or below is not lowered, and raises stop at 200 for count and 9990 for time
				// before set_count and set_time clamp them to the plist limits.
				if(v.getId()==R.id.count_left){
					g_count=g_count<200?g_count+5:g_count;
					
					set_count();
				}else if(v.getId()==R.id.count_right){
					g_count=g_count>5?g_count-5:g_count;
					set_count();
				}else if(v.getId()==R.id.time_left){
					g_time=g_time<9990?g_time+5:g_time;
					set_time();
				}else if(v.getId()==R.id.time_right){
					g_time=g_time>5?g_time-5:g_time;
					set_time();
				}
			}
	}
    private void click_button(View v)
    {
    	MyLog.show(this,"  tag"+v.getTag());
	    // Buttons are told apart by their tags, not by their ids.
	    if(v.getTag().equals("start_button"))
	    {
	    	// Disabling first keeps a second tap from saving again and calling traning_start
	    	// again.
	    	button_enabled(false);
	    	// Saved under a per-category key, which view_did_load reads back, and under a shared
	    	// key.
	    	A_Data.saveIntData(context, "traning_count_"+g_select_cateogry, g_count);
			A_Data.saveIntData(context, "traning_time_"+g_select_cateogry, g_time);
			A_Data.saveIntData(context, "traning_count", g_count);
			A_Data.saveIntData(context, "traning_time", g_time);
	    	context.traning_start(0);
	    	
 	    }else if(v.getTag().equals("cancel_button"))
	    {
	    	getFragmentManager().popBackStack();
	    }
    }
    private void set_time(){
    	// Draws four right-aligned digit images, with a blank shown as image 10. For 75 the text
    	// is "  75", giving t_004_010, t_004_010, t_004_007 and t_004_005; time_3 is the leftmost
    	// slot and time_0 holds the ones digit.
    	g_time=g_time>g_max_time?g_max_time:g_time;
    	String time=str_right(g_time+"",4);
    	String str="";
    	int val=0;
    	int resId=0;
    	ImageView image_view;
    	for(int j=0;j<4;j++){
    		str=time.substring(j, j+1);
    		if( str.equals(" ")){
    			val=10;
    		}else{
    			val=Integer.parseInt(str);
    		}
    		resId=getResources().getIdentifier(String.format("t_004_0%02d",val) ,
                    "drawable", context.getPackageName());
    		image_view=(ImageView)my_view.findViewById(getResources().getIdentifier(String.format("time_%d",3-j) ,
                    "id", context.getPackageName()));
    		image_view.setImageResource(resId);
    	}
    }
    private void set_count(){
    	g_count=g_count>g_max_count?g_max_count:g_count;
    	
    	// Same scheme as set_time with three slots, count_2 leftmost.
    	String count=str_right(g_count+"",3);
    	String str="";
    	int val=0;
    	int resId=0;
    	ImageView image_view;
    	for(int j=0;j<3;j++){
    		str=count.substring(j, j+1);
    		if( str.equals(" ")){
    			val=10;
    		}else{
    			val=Integer.parseInt(str);
    		}
    		resId=getResources().getIdentifier(String.format("t_004_0%02d",val) ,
                    "drawable", context.getPackageName());
    		
    		image_view=(ImageView)my_view.findViewById(getResources().getIdentifier(String.format("count_%d",2-j), 
                    "id", context.getPackageName()));
    		image_view.setImageResource(resId);
    	}
    }
    /**
     * Left-pads with num spaces and keeps the last num characters, so ("75", 3) gives " 75". A
     * longer string keeps only its tail: ("12345", 4) gives "2345".
     */
    private String str_right(String str,int num){
    	String ret="";
    	for(int i=0;i<num;i++){
    		ret+=" ";
    	}
    	ret=ret+str;
    	ret=ret.substring(ret.length()-num, ret.length());
    	return ret;
    }
}
