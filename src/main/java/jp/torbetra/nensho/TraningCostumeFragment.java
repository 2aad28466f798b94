/*
 * Shows the costume choices for the selected training and character as a list, and lets the user
 * wear an unlocked costume or unlock a locked one. Each resume registers a local broadcast
 * receiver, sets the title and back button, draws the header icon from the saved costume, and
 * rebuilds the list from the addon_2 table through TraningItemAdapter. Tapping an unlocked row
 * saves its total_index under a key made from the selected training and character, then redraws
 * the header icon. Tapping a locked row offers to open the shop. The row button's listener
 * dispatches on addon_type, and refresh() re-reads unlock state so the list updates in place.
 */
package jp.torbetra.nensho;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TraningCostumeFragment extends Fragment {
	private View my_view;
	/**
	 * Set in onCreateView by casting the host activity, so this fragment must be hosted by a
	 * TitleActivity; shop, purchase and adapter calls all go through it.
	 */
	private TitleActivity context=null;
	/**
	 * Keeps the latest dialog so the confirm button's listener can dismiss it before opening the
	 * shop.
	 */
	private A_DialogAlert g_dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context=(TitleActivity)getActivity();
		my_view=inflater.inflate(R.layout.shop_layout, container, false);
		return my_view;
	}


	@Override

	public void onResume(){
		super.onResume();
	    // Registered here and unregistered in onPause, so "refresh" commands sent on the
	    // "traning_costume_fragment" action arrive only while the fragment is resumed.
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCommandRecivier,
	    		new IntentFilter("traning_costume_fragment"));
	    // Runs on every resume, so the title, icon and list are rebuilt when the user returns, for
	    // example after a purchase.
	    view_did_load();
	}

	@Override
	public void onPause(){
		    super.onPause();
		    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCommandRecivier);
	
	}

	@Override
	public void onStop() {
		 super.onStop();
	}
	
	private void view_did_load(){

		TextView txtView=(TextView)my_view.findViewById(R.id.menu_bar_title);
		txtView.setText(R.string.traning_costume_change_title);
		Button HomeReturn=(Button) my_view.findViewById(R.id.HomeReturn);
		HomeReturn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Pops the back stack entry that TraningFragment added when it opened this
						// screen.
						getFragmentManager().popBackStack();
					}});
		set_icon();		
		makelistView();
	}
	
   /**
    * Assigned in makelistView; refresh() casts its adapter, so it relies on readListItem having
    * already set one.
    */
   private ListView listView=null;
	
	public void makelistView() {
		listView = (ListView) my_view.findViewById(R.id.shop_category_view);
		listView.setScrollingCacheEnabled(false); // キャッシュを利用しない
		listView.setCacheColorHint(0); // キャッシュカラーは透明にする

		// リスト項目を選択のタイプ
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);// 単一選択
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setSoundEffectsEnabled(false);
		listView.setItemsCanFocus(true);

		// リスナーの登録
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
	                // A purchased value of true means the costume is usable; readListItem derives
	                // it from the enabled column.
	                EpisodeItem item=(EpisodeItem)parent.getItemAtPosition(position);
	                if(item.purchased){
	        			Map<String,String> option = new HashMap<String, String>();
	        			option.put("type", "0.5");
	        			option.put("message_text_align", "center");		

						g_dialog = new A_DialogAlert(getActivity());
						g_dialog.dialog_message(getActivity(),
								getActivity().getString(R.string.traning_costume_change_alert_title),
								item.title,
								getString(R.string.ok),
								null,
								null,
								null,option);
						// The key is built from the stored selections; training "1" with character
						// "2" gives "costume_type_1_2". set_icon reads the same key, so the header
						// icon changes at once.
						String traning=A_Data.loadStringData(getActivity(), "selected_traning", "0");
						String character=A_Data.loadStringData(getActivity(), "selected_traning_character", "0");
                        A_Data.saveIntData(getActivity(), "costume_type_"+traning+"_" + character, item.total_index);						
						set_icon();

	                }else{
						// 確認アラートメッセージ
	        			Map<String,String> option = new HashMap<String, String>();
	        			option.put("type", "0.6");
	        			option.put("message_text_align", "center");
						g_dialog = new A_DialogAlert(getActivity());
						g_dialog.dialog_message(getActivity(),
								getString(R.string.dialog_kakunin),
								getString(R.string.goto_addon),
								getString(R.string.ok),
								getString(R.string.dl_cancel),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									  g_dialog.dismiss();
									  open_shop();
									}
								},
								null,
								option);
	                }
				
			}
		});
		
		
		// The click listener is set first, then the rows are loaded and the adapter is attached.
		readListItem();
		
	}
	

	private void open_shop(){
		context.shop_button();
	}
	
	private void set_icon(){
		String traning=A_Data.loadStringData(getActivity(), "selected_traning", "0");
		String character=A_Data.loadStringData(getActivity(), "selected_traning_character", "0");

		// This is the fallback when no costume was saved for the pair: the total_index that
		// A_DB.return_sql_result gives for this pair's rows ordered by order_index.
		// Integer.parseInt throws if that result is not a number.
		int mode_default=Integer.parseInt(A_DB.return_sql_result(getActivity(), "addon_2", "total_index", "character = "  + character +  " and traning = " + traning + " order by order_index "));
		int mode=A_Data.loadIntData(getActivity(), "costume_type_"+traning+"_" + character, mode_default);
		// The icon column holds a drawable name; getIdentifier returns 0 when no drawable has that
		// name.
		String icon =A_DB.return_sql_result(getActivity(), "addon_2", "icon", "total_index = " + mode);
		ImageView imageView=(ImageView)my_view.findViewById(R.id.header_icon);
		imageView.setImageResource(this.getResources().getIdentifier(icon, "drawable", getActivity().getPackageName()));
		imageView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The adapter wraps this same list object, so refresh() can change items in place and only
	 * needs to notify the adapter.
	 */
	List<EpisodeItem> list=new ArrayList<EpisodeItem>();
	
	private void readListItem() {
		// The field outlives resumes, so it is cleared before refilling to avoid duplicate rows.
		list.clear();
		String character=A_Data.loadStringData(getActivity(), "selected_traning_character", "0");
		String type=A_Data.loadStringData(getActivity(), "selected_traning", "0");

		// 選択画面構築
		SQLiteDatabase mdb = A_DB.mDbHelper.getWritableDatabase();
		// リスト項目をデータベースから取得
		Cursor c = mdb.query("addon_2", new String[]{"*"}, "character = "  + character +  " and traning = " + type, null, null, null, "total_index");
		// カーソルを先頭に移動
		c.moveToFirst();
		// リスト項目をリストに追加
		while (!c.isAfterLast()) {
			EpisodeItem item = new EpisodeItem();
			item.listener=purchase_listener;
			// The sense is inverted: an enabled value of 0 means unlocked. get_purchase_enabled
			// uses the same rule.
			item.purchased=c.getInt(c.getColumnIndex("enabled"))==0;
			item.purchase_code=c.getString(c.getColumnIndex("addon_code_android"));
			// The title and description column names come from string resources, so each language
			// build can read its own columns.
			item.title= c.getString(c.getColumnIndex(getString(R.string.tb_title)));
			item.episode = c.getString(c.getColumnIndex(getString(R.string.tb_description)));
			item.icon_name =c.getString(c.getColumnIndex("icon"));	
			item.total_index =c.getInt(c.getColumnIndex("total_index"));
			
			item.addon_type =c.getInt(c.getColumnIndex("addon_type"));
			// Rows of addon_type 1000 ignore their own enabled column and take their state from
			// the addon_0 entry instead, which is unlocked when its enabled is "0".
			if(item.addon_type==1000){
				item.purchased=A_DB.return_sql_result(getActivity(),"addon_0", "enabled", " addon_code = 'AdditionalEpsode_00_00_00'").equals("0");
			}
			list.add(item);
			c.moveToNext();
		}
		c.close();
		mdb.close();


		// ListViewにAdapterを設定
		TraningItemAdapter adapter = new TraningItemAdapter(context, 0, list);
		listView.setAdapter(adapter);		
	}
	
	/**
	 * Every item gets this listener. The adapter attaches it to the row's button and tags the
	 * button with the item's purchase code.
	 */
	private View.OnClickListener purchase_listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the tag set by TraningItemAdapter, then looks up addon_type in addon_2 again
			// by that code.
			String purchase_code=v.getTag().toString();
 			String addon_type=A_DB.return_sql_result(getActivity(), "addon_2", "addon_type", "addon_code_android = '" + purchase_code +"'");
			// Types 1, 1000, 1100 and any others fall through and do nothing; the adapter disables
			// the button for 1000 and 1100.
			switch(Integer.parseInt(addon_type)){
				case 0:
					purchase(purchase_code);
					break;
				case 2:
					push_review(purchase_code);
					break;
				case 3:
					push_follow(purchase_code);
					break;
				case 4:
					push_goto_google_play("market://details?id=com.example.alarm");
					break;
				case 5:
					// A package name ending in "_eng" selects the second store page.
					if(!context.getPackageName().endsWith("_eng")){
						push_goto_google_play("market://details?id=com.example.cooking");
					}else{
						push_goto_google_play("market://details?id=com.example.cookingen");
					}
					break;

			}
		}
    };

   private void purchase(String purchase_code){
		context.on_app_purchase(purchase_code);
	}

	private void push_review(String code){
		// Stores "0" for the code through A_NenshoUtil, then refresh() re-reads the enabled
		// column. The row updates before the browser opens, without waiting for the review.
		A_NenshoUtil.save_addon_code(context, 2, code,"0");
		A_NenshoUtil.update_addon_code(context, 2);
		refresh();
	    
 		String url=getString(R.string.google_japan_url);
		Uri uri = Uri.parse(url);
	  	Intent i = new Intent(Intent.ACTION_VIEW, uri);
	  	startActivityForResult(i, 0);
	}
	
	private void push_follow(String code){
		// Same unlock-then-open sequence as push_review, but the page comes from the follow_url
		// resource.
		A_NenshoUtil.save_addon_code(context, 2, code,"0");
		A_NenshoUtil.update_addon_code(context, 2);
		refresh();
	    
 		String url=getString(R.string.follow_url);
		Uri uri = Uri.parse(url);
	  	Intent i = new Intent(Intent.ACTION_VIEW, uri);
	  	startActivityForResult(i, 0);
	}
	
	private void push_goto_google_play(String url){
        Uri uri = Uri.parse(url);
     	Intent i = new Intent(Intent.ACTION_VIEW, uri);
    	startActivityForResult(i, 0);
	}
	
	private void refresh(){
		if(list!=null){
			for(EpisodeItem item:list){
				// Only items with a purchase code are rechecked against addon_2; other items keep
				// their flag.
				if(item.purchase_code!=null){
					item.purchased=this.get_purchase_enabled(item.purchase_code);
				}
			}
			
			TraningItemAdapter adapter=(TraningItemAdapter) listView.getAdapter();
			// Notifying the adapter makes it rebind the rows, so each button's visibility follows
			// the new purchased flags.
			adapter.notifyDataSetChanged();
			listView.invalidateViews();
		}
	}
	
	/**
	 * Returns true when at least one addon_2 row has this code and enabled = 0. The code is bound
	 * as a query argument.
	 */
	private boolean get_purchase_enabled(String code){
		boolean flg=false;
		SQLiteDatabase mdb = A_DB.mDbHelper.getWritableDatabase();

		String sql = "select addon_code_android,mode from addon_2  where enabled = 0 and addon_code_android = ?;";
		Cursor c = mdb.rawQuery(sql, new String[]{code});
		c.moveToFirst();
		if(!c.isAfterLast()) flg=true;
		
		c.close();

	    mdb.close();		
	    return flg;
	}

	private BroadcastReceiver mCommandRecivier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast must carry a "command" extra. Any command other than "refresh" is
			// ignored.
			if (intent.getStringExtra("command").equals("refresh")) {
				refresh();
	        } 
			
		}
	};
}
