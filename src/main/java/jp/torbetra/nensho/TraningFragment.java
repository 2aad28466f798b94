/*
 * A training-mode menu for the selected character. It sets the header icon from addon_1 and wires
 * four mode buttons, each identified by an integer view tag. Tags 0 and 1 first check that every
 * voice file listed in the character's voice table exists under the app's files directory. If any
 * file is missing, a download is offered through PopDLAlert when a network is present; otherwise
 * tag 0 opens settings and tag 1 starts training through the activity. Tags 2 and 3 add the
 * character and costume fragments on the back stack. The stored "selected_traning_character" value
 * indexes two parallel arrays, so it must be 0 to 5.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class TraningFragment extends Fragment {


	private View my_view;
	private TitleActivity context=null;
	/**
	 * Passed to the activity when the settings mode is chosen; it defaults to 0.
	 */
	public int g_select_cateogry=0;
	private A_DialogAlert g_dialog;

	
	/**
	 * dl_dbs and dl_files are parallel arrays indexed by character number. Entries starting with
	 * "ja_" are pinned to Japanese whatever the device language.
	 */
	private final String[] dl_dbs={"voice_collection_0","voice_collection_1","voice_collection_2","voice_collection_3","voice_collection_4","voice_collection_5"};
	private final String[] dl_files={"_traning_0","_traning_1","_traning_2","_traning_3","ja_traning_4","ja_traning_5"};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context=(TitleActivity)getActivity();
		my_view=inflater.inflate(R.layout.traning_mode_layout, container, false);
            
		return my_view;
	}


	@Override

	public void onResume(){

		super.onResume();
	    MyLog.show(this,"onRsume");
	    // Rebinding on each resume re-attaches the button listeners and redraws the header icon.
	    view_did_load();
	}

	@Override
	public void onPause(){
		    super.onPause();
	
	}

	@Override
	public void onStop() {
		 super.onStop();
	}
	
	private void view_did_load(){

		TextView txtView=(TextView)my_view.findViewById(R.id.menu_bar_title);
		txtView.setText(R.string.traning_mode_title);
		Button HomeReturn=(Button) my_view.findViewById(R.id.HomeReturn);
		HomeReturn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						getFragmentManager().popBackStack();
					}});
		
		button_enabled(true);
		set_icon();
		
		// When this stored flag is true, the free-mode description is replaced with the
		// medal_get_au text.
		if(A_Data.loadBooleanData(getActivity(), "AU_PASSPORT", false)){
			TextView freemode_description=(TextView) my_view.findViewById(R.id.freemode_description);
			freemode_description.setText(this.getString(R.string.medal_get_au));
		}
	}

	public void set_icon(){

		String character=A_Data.loadStringData(getActivity(), "selected_traning_character", "0");
		// The character number doubles as the addon_1 total_index whose icon column names the
		// drawable.
		String icon=A_DB.return_sql_result(getActivity(), "addon_1", "icon", "total_index = " + character);
	    ImageView imageView=(ImageView)my_view.findViewById(R.id.header_icon);
	    imageView.setImageResource(this.getResources().getIdentifier(icon, "drawable", getActivity().getPackageName()));
		imageView.setVisibility(View.VISIBLE);
	}
	public void button_enabled(boolean flg) {
	    // Each button's tag, parsed as an int, picks the branch in the listener below and in
	    // tarning_mode_click.
	    int[] buttons={R.id.traning_mode_button_0,R.id.traning_mode_button_1,R.id.traning_mode_button_2,R.id.traning_mode_button_3};
	    for(int buttons_id:buttons){
			Button button = (Button) my_view.findViewById(buttons_id);
				if (flg) {
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							int tag=Integer.parseInt(v.getTag().toString());
							if(tag<2){
								String head=A_NenshoUtil.get_language_head(getActivity());
								int character=Integer.parseInt(A_Data.loadStringData(getActivity(), "selected_traning_character", "0"));
								// With a language head of "en" and character 2, dl_file is
								// "en_traning_2" and the table is "voice_collection_2_en".
								// Character 4 instead gives "ja_traning_4",
								// "voice_collection_4_ja" and head "ja".
								String dl_file=head+dl_files[character];
								String dl_table=dl_dbs[character]+"_"+head;
								if(dl_files[character].startsWith("ja_")){
									dl_file=dl_files[character];
									dl_table=dl_dbs[character]+"_"+"ja";
									head="ja";
								}

								if(!check_file_data(dl_table,head,character)){
									show_pop_dl(dl_file);
								}else{
									tarning_mode_click(tag);
								}
							}else{
								tarning_mode_click(tag);
							}
						}
					});

				} else {
					// Passing false removes the listeners, so the buttons stop reacting.
					button.setOnClickListener(null);
				}

		}
	}

	private void tarning_mode_click(int tag){
		switch(tag){
			case 0:
				MyLog.show(this,"g_select_cateogry"+g_select_cateogry);
				context.runOnUiThread( new Runnable() {
						@Override
						public void run() {
							// Reads g_select_cateogry when the runnable runs, not when it is
							// posted.
							context.replace_setting_fragment(g_select_cateogry);
						}});
				break;
			case 1:
				context.traning_start(1);
				break;
			case 2:
				click_traning_chara();
				break;
			case 3:
				click_traning_costume();
				break;
			default:
				break;
		}
	}

	private void click_traning_chara(){
		FragmentManager manager = getFragmentManager();
	    	 TraningCharaFragment traning_fragment = new TraningCharaFragment();
		    // The fragment is added over the content view and pushed onto the back stack, so the
		    // child's HomeReturn popBackStack removes it. The same fade animations play on entry,
		    // exit and pop.
		    manager.beginTransaction().setCustomAnimations(R.anim.fade_in,
		        			R.anim.fade_out,R.anim.fade_in,R.anim.fade_out).addToBackStack(null).add(android.R.id.content, traning_fragment,"traning_chara_fragment").commit();
		
	}

	private void click_traning_costume(){
		FragmentManager manager = getFragmentManager();
	    	 TraningCostumeFragment traning_fragment = new TraningCostumeFragment();
		    manager.beginTransaction().setCustomAnimations(R.anim.fade_in,
		        			R.anim.fade_out,R.anim.fade_in,R.anim.fade_out).addToBackStack(null).add(android.R.id.content, traning_fragment,"traning_costume_fragment").commit();
		   
	}

	private void show_pop_dl(final String filename){
		
		ConnectivityManager   connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
 		NetworkInfo info   = connectivityManager.getActiveNetworkInfo ();
 		// With no active network, only a toast is shown and no dialog opens.
 		if ( info == null ) {
 			Toast  toast = Toast.makeText(
 					getActivity(),
 					R.string.netrowktrouble, 
 					Toast.LENGTH_LONG
 				);
 			toast.show();
 		}else{
 			Map<String,String> option = new HashMap<String, String>();
 			option.put("type", "0.5");
 			option.put("message_text_align", "left");
 			g_dialog = new A_DialogAlert(getActivity());
 			g_dialog.dialog_message(getActivity(),
 					getString(R.string.dialog_kakunin),
 					getString(R.string.dlc_download),
 					getString(R.string.ok),
 					getString(R.string.dialog_no),
 					new View.OnClickListener() {
 						@Override
 						public void onClick(View v) {
 							if(g_dialog!=null){
 								g_dialog.dismiss();
 							}
 							// The chosen file name is passed to PopDLAlert through its dl_file
 							// field.
 							pop_dl_fragment(filename);
 						}
 					},
 					null,option);
 		}
	}
	private void pop_dl_fragment(String filename){
		PopDLAlert m_dialog = new PopDLAlert(getActivity());
		 m_dialog.dl_file=filename;
		 m_dialog.show_dialog(getActivity());
	}

	/**
	 * Returns true only when every row in the table maps to an existing file, and stops at the
	 * first missing one; an empty table returns true. For head "ja", collection 4 and voice "abc",
	 * the path is files dir + "/voice/ja/traning/4/ja_abc.ogg".
	 */
	private boolean check_file_data(String data_table,String head,int collection){
		MyLog.show(this,"table:"+data_table);
		
		// A_DB.check_db runs before mDbHelper is used.
		A_DB.check_db(getActivity());
		SQLiteDatabase mSdb = A_DB.mDbHelper.getWritableDatabase();	

		Cursor c = mSdb.query(data_table, new String[]{"voice"}, null, null, null, null, null);
 		c.moveToFirst();
 		int error=0;
 		while(!c.isAfterLast()){
          	String voice_path="voice"+"/"+
          			 head+
    		         "/traning/"+
          			 collection +"/"+
    		         head+"_"+c.getString(0)+".ogg";	

          	if(!A_File.returnFile(getActivity().getFilesDir()+"/"+voice_path)){
          		error++;
          		MyLog.show(this, "File not Found:"+voice_path);
           		break;
          	}

 		    c.moveToNext();
 		}
 		c.close();
 		mSdb.close();
 		return error==0;
	}
}
