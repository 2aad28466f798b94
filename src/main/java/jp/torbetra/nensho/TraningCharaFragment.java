/*
 * Lists training characters from the addon_1 table and lets the user choose one or buy one. On
 * resume the fragment registers a local receiver for "traning_chara_fragment" and rebuilds the
 * list. On pause it unregisters. Tapping a purchased row saves "selected_traning_character" and
 * shows a confirmation. Tapping an unpurchased row offers to open the shop through TitleActivity.
 * Row purchase buttons hand their tag code to TitleActivity.on_app_purchase. A later "refresh"
 * broadcast rechecks each row's purchased state in the database and redraws in place. The back
 * button calls set_icon on the TraningFragment underneath before popping.
 */
package jp.torbetra.nensho;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Training character selection screen
public class TraningCharaFragment extends Fragment {
	private View my_view;
	private TitleActivity context = null;
	private ListView listView = null;
	private A_DialogAlert g_dialog;
	/**
	 * Shared with the adapter. readListItem clears and refills it, while refresh changes its items
	 * in place.
	 */
	List<EpisodeItem> list = new ArrayList<EpisodeItem>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState)
	{
		context  = (TitleActivity)getActivity();
		my_view =inflater.inflate(R.layout.shop_layout, container, false);
		return  my_view;
	}
	 
	@Override
	public void onResume() { 
		super.onResume();
		// Paired with the unregister in onPause, so refresh broadcasts reach the list only while
		// this screen is in front.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCommandRecivier, new IntentFilter("traning_chara_fragment"));
		view_did_load();	
	}
	
	 
	@Override
	public void onPause () { 
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCommandRecivier);
	}

	@Override
	public void onStop() { 
		super.onStop();
		
	}
	private void view_did_load(){
		TextView title_text = (TextView)my_view.findViewById(R.id.menu_bar_title);
		title_text.setText(R.string.traning_character_change_title);
    	Button button = (Button)my_view.findViewById(R.id.HomeReturn);
    	button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Refresh the icon of the training fragment before going back
				List<Fragment> fr_list = getFragmentManager().getFragments();
				for (Fragment fr : fr_list){
					if (fr != null){
						String tag =  fr.getTag();
						if ( (tag != null) && (tag.equals("traning_fragment"))){
							((TraningFragment)fr).set_icon();
						}
					}
				}
				// The underlying fragment's icon is updated before popping, so it already shows
				// the new choice when it reappears.
				getFragmentManager().popBackStack();
				
			} 	
	    });
		makelistView();
	}
	public void makelistView(){
		
    	listView  = (ListView)my_view.findViewById(R.id.shop_category_view);
    	 listView.setScrollingCacheEnabled(false);
    	 listView.setCacheColorHint(0);
    	listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	 listView.setClickable(true);
    	 listView.setFocusable(true);
    	 listView.setFocusableInTouchMode(true);
    	 listView.setSoundEffectsEnabled(false);
    	 listView.setItemsCanFocus(true);
    	 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 		     @Override
 		     public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
 		        EpisodeItem item = (EpisodeItem) adapterView.getItemAtPosition(position);
 		        if (item.purchased){
 		        	String mes = item.title;
 		        	Map<String, String> option = new HashMap<String, String>();
 		        	// Characters 5 and 4 get an extra alert line appended and use dialog type
 		        	// "0.7". All others use "0.5".
 		        	if (item.total_index == 5){
 		        		mes += "\n" + getString(R.string.continuous_sakura_alert);
 		        		option.put( "type", "0.7" );
 		        	}else if (item.total_index == 4){
 		        		mes += "\n" + getString(R.string.continuous_alert);
 		        		option.put( "type", "0.7" );
 		        	}else{
 		        		option.put( "type", "0.5" );
 		        	}
 		        	option.put( "message_text_align", "center");
 		 
 	        		g_dialog  = new A_DialogAlert(getActivity());
 	        		g_dialog.dialog_message(getActivity(),getActivity().getString(R.string.traning_chara_change_alert_title),mes,getString(R.string.ok),null,
 	        		null,null,option);
 		        	// The choice is saved as soon as the dialog is shown, not when OK is pressed.
 		        	A_Data.saveStringData(getActivity(), "selected_traning_character","" + item.total_index);
 		        }else{
 		        	// Not purchased: offer to open the shop
 		        	Map<String, String> option = new HashMap<String, String>();
 		        	option.put( "type", "0.6" );
 		        	option.put( "message_text_align", "center");
 		        	g_dialog  = new A_DialogAlert(getActivity());
 	        		g_dialog.dialog_message(getActivity(),getString(R.string.dialog_kakunin),getString(R.string.goto_addon),
 	        				getString(R.string.ok),getString(R.string.dl_cancel),
 	        			new View.OnClickListener() {
 	                  	public void onClick(View v) {
 	                  		g_dialog.dismiss();
 	                  		open_shop();
 	                  		
 	                  	}
 	        		},
 	        		  null,option
 	                );
 		        	
 		        }
 		     }
 		  });
    	 readListItem();
    	
	}
	
	private void open_shop(){
		context.shop_button();
	}
	
	private void readListItem(){
		list.clear();
		SQLiteDatabase db;
		Cursor c;
		EpisodeItem item;
		TraningItemAdapter adapter;
		String where = null;
		// Falls back to A_PointSystem's language mode when no profile value exists. Mode 2 selects
		// the title_eng_cv column below.
		int select_lng = Integer.parseInt(A_NenshoUtil.load_profile(context,"language_mode",""+ A_PointSystem.get_language_mode(context)));
		// True when the addon_0 row for that code has enabled "0". If both are false the filter
		// excludes 4 and 5; if both are true, where stays null and every row is read.
		boolean enabled_4 = A_DB.get_result_sql(context, "select * from addon_0 where addon_code = 'AdditionalChacter_04'","enabled").equals("0");
		boolean enabled_5 = A_DB.get_result_sql(context, "select * from addon_0 where addon_code = 'AdditionalChacter_05'","enabled").equals("0");
		// Hide characters 4 and 5 unless their add-ons are enabled
		if (!enabled_4 && !enabled_5){
			where = " total_index <> " + 4 + " and total_index <> " + 5 + " ";
		}else if (!enabled_4){
			where = " total_index <> " + 4 + " ";
		}else if (!enabled_5){
			where = " total_index <> " + 5 + " ";
		}
		db = A_DB.mDbHelper.getWritableDatabase();
		// Rows come back ordered by total_index, which sets the list order.
		c = db.query("addon_1",new String[] { "*"},where,null,null,null,"total_index");
		// On an empty result isAfterLast is already true, so the loop is skipped and the adapter
		// gets an empty list.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			item = new EpisodeItem();
			// The column names come from string resources, so the description and title columns
			// follow the resource configuration.
			item.episode = c.getString(c.getColumnIndex(getString(R.string.tb_description)));
			item.icon_name = c.getString(c.getColumnIndex("icon"));
			item.total_index = c.getInt(c.getColumnIndex("total_index"));
			item.listener = purchase_listener;
			// Rows 4 and 5 count as purchased whenever they are present, because the filter above
			// has already removed them when their add-on is not enabled.
			if (item.total_index == 5){
				item.purchased = true;
			}else if (item.total_index == 4){
				item.purchased = true;
			}else{
				// In addon_1, enabled equal to 0 means owned.
				item.purchased = (c.getInt(c.getColumnIndex("enabled")) == 0);
			}
			item.purchase_code = c.getString(c.getColumnIndex("addon_code_android"));
			if (select_lng == 2){
				item.title = c.getString(c.getColumnIndex("title_eng_cv"));
			}else{
				item.title = c.getString(c.getColumnIndex(getString(R.string.tb_title)));
			}
			list.add(item);
			c.moveToNext();
		}
		c.close();
		// The database is closed after each read; get_purchase_enabled does the same.
		db.close();
		
		adapter = new TraningItemAdapter(context, 0, list);
		listView.setAdapter(adapter);
		
		
	}
	private View.OnClickListener purchase_listener = new View.OnClickListener() {
 		public void onClick(View v) {
 			// The clicked view's tag carries the addon_code_android value passed on to the
 			// purchase flow.
 			String purchase_code = v.getTag().toString();
	        purchase(purchase_code);
 		}
	};
	
	private void purchase(String code){
		context.on_app_purchase(code);
	}
	
	private void refresh(){
		if (list != null){
			for (EpisodeItem item : list){
				if (item.purchase_code != null){
					// Each coded item's flag is recomputed from the database. notifyDataSetChanged
					// then redraws the same adapter without rereading the list.
					item.purchased = get_purchase_enabled(item.purchase_code);
				}
			}
			TraningItemAdapter adapter = (TraningItemAdapter)listView.getAdapter();
			adapter.notifyDataSetChanged();
		    listView.invalidateViews(); 
		}
	}
	
	private boolean get_purchase_enabled(String code){
		boolean flg = false;
		
		SQLiteDatabase db = null;
		Cursor c;
		db = A_DB.mDbHelper.getWritableDatabase();
		StringBuilder sb = new StringBuilder();
		sb.append("select addon_code_android,mode from addon_1 ");
		sb.append(" where enabled = 0 and addon_code_android = ?;");		
		c = db.rawQuery(sb.toString(), new String[] { code });
		c.moveToFirst();
		// True when at least one addon_1 row with this code has enabled 0. The code is bound as a
		// query argument rather than concatenated.
		if (!c.isAfterLast()) {
			flg = true;
		}
		c.close();
		db.close();
		return flg;
	}
	
	// Receive the refresh command.
	private BroadcastReceiver mCommandRecivier = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "refresh" command triggers work; any other command value is ignored.
			if (intent.getStringExtra("command").equals("refresh")){
				refresh();
			}
		}
	};
	
}
