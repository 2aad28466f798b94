/*
 * Lists the shop's add-on categories from the addon_category table and routes taps on them. The
 * entry with index 3 asks to restore purchases, and every other entry opens a ShopFragment for
 * that category on the back stack. While resumed, the fragment listens for local broadcasts whose
 * command "refresh" updates the medal count. After a restore started here, the same broadcast
 * shows a success dialog once. The host activity must be a TitleActivity, which runs the restore
 * itself.
 */
package jp.torbetra.nensho;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

public class ShopCategoryFragment extends Fragment
{
	/**
	 * Passed to readListItem when the list is built.
	 */
	public int g_select_cateogry = 0;
	/**
	 * Cast in onCreateView, so a host that is not a TitleActivity fails there with
	 * ClassCastException.
	 */
	private TitleActivity context = null;
	private View my_view;
	private ListView listView = null;
	private A_DialogAlert g_dialog;
	/**
	 * Set when the user confirms a restore and cleared by the first refresh that follows, so the
	 * success dialog shows once.
	 */
	private boolean g_restore_flg = false;
	/**
	 * Copied into each ShopFragment opened from this list.
	 */
	public boolean g_shop_purchase = true;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = (TitleActivity)getActivity();
		my_view = inflater.inflate(R.layout.shop_layout, container, false);
		return my_view;
	}
    
    @Override
	public void onResume() {
		super.onResume();
		MyLog.show(this, "onResume");
		
        // Registered on every resume and unregistered in onPause, so the receiver is active only
        // while the fragment is in the foreground.
        LocalBroadcastManager.getInstance( getActivity() ).registerReceiver( mCommandRecivier,  new IntentFilter("shop_category_fragment") );
		
		// Rebuilds the title, the listeners and the list on every resume, so the list is re-read
		// after returning from a ShopFragment.
		view_did_load();
	}
    
    @Override
	public void onPause() {
    	super.onPause();
    	LocalBroadcastManager.getInstance( getActivity() ).unregisterReceiver( mCommandRecivier );
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	private void view_did_load() {
		//text
		TextView menu_bar_title = (TextView) my_view.findViewById(R.id.menu_bar_title);
		menu_bar_title.setText(R.string.shop_category_title);
		
		//btn
		Button HomeReturn = (Button) my_view.findViewById(R.id.HomeReturn);
		HomeReturn.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View view) {
	    		// Pops the top back stack entry, which removes this fragment when it is the last
	    		// one added.
	    		ShopCategoryFragment.this.getFragmentManager().popBackStack();
			}
        });
		
		update_coint_text();
		
		makelistView();
	}
	
	public void makelistView()
	{
		listView = (ListView) my_view.findViewById(R.id.shop_category_view);
		listView.setScrollingCacheEnabled(false);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE); // 一つだけアイテムが選択できるモード
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setSoundEffectsEnabled(false); // 音なし
		listView.setItemsCanFocus(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EpisodeItem item = (EpisodeItem)parent.getAdapter().getItem(position);
				// The row with category index 3 is the restore entry and does not open a shop
				// page.
				if (item.no == 3) {
					restore_purchase();
				}else{
					click_cateogry(item.no);
				}
			}
		});
		readListItem(g_select_cateogry);
	}

	
	public void readListItem(int category_no)
	{
		String where = null;
		// With AU_PASSPORT only categories 1 and 2 are listed; otherwise there is no filter.
		if (A_Data.loadBooleanData(getActivity(), "AU_PASSPORT", false)) {
			where = " category_index > 0 and category_index < 3 ";
		}

		List<EpisodeItem> list = new ArrayList<EpisodeItem>();
		EpisodeItem item;
		// The database is opened and closed within this call, and the cursor is closed before the
		// database.
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		// The name column comes from a string resource, so the title column can differ by build or
		// language; rows are ordered by category_index.
		Cursor c = db.query("addon_category", new String[] { getString(R.string.tb_category), "category_index" }, where, null, null, null, "category_index");
    	for (c.moveToFirst();!c.isAfterLast();c.moveToNext()) {
			item = new EpisodeItem();
			item.title = c.getString(c.getColumnIndex(getString(R.string.tb_category)));
			// The restore row, index 3, gets no arrow because it opens a dialog, not a page.
			item.next = c.getInt(c.getColumnIndex("category_index")) != 3;
			item.no = c.getInt(c.getColumnIndex("category_index"));
			list.add(item);
		}
		c.close();
    	db.close();
		// アダプター設定
		ShopCategoryItemAdapter adapter = new ShopCategoryItemAdapter(context, 0, list);
		listView.setAdapter(adapter);
	}
	
	public void click_cateogry(int tag){
		
		FragmentManager manager = getFragmentManager();
		ShopFragment shop_fragment = new ShopFragment();
		shop_fragment.g_select_cateogry = tag;
		shop_fragment.g_shop_purchase = g_shop_purchase;
		// Adds the shop page over android.R.id.content instead of replacing this fragment, and
		// puts it on the back stack so that Back returns here.
		manager.beginTransaction()
				.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
				.addToBackStack(null)
				.add(android.R.id.content, shop_fragment, "shop_fragment").commit();
	}
	private void restore_purchase() {
		Map<String, String> option = new HashMap<String, String>();
		option.put("type", "0.5");
		option.put("message_text_align", "center");
		
		g_dialog = new A_DialogAlert(getActivity());
		g_dialog.dialog_message(getActivity(), getString(R.string.restore_purchase), getString(R.string.restore_purchase_message), getString(R.string.yes), getString(R.string.no), new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if (g_dialog != null) {
					g_dialog.dismiss();
				}
				// Set when the restore starts so that the next refresh broadcast shows the
				// success dialog once.
				g_restore_flg = true;
				context.init_purchase();
			}
		}, null, option);
	}
	private void refresh() {
		// Without a pending restore, a refresh does nothing here, and the caller still updates the
		// coin text.
		if (g_restore_flg) {
			g_restore_flg = false;
			update_coint_text();
			Map<String, String> option = new HashMap<String, String>();
			option.put("type", "0.5");
			option.put("message_text_align", "center");
			
			g_dialog = new A_DialogAlert(getActivity());
			g_dialog.dialog_message(getActivity(), getString(R.string.restore_purchase), getString(R.string.restore_successful), getString(R.string.yes)
					, null, null, null, option);
		}
	}

	
	private void update_coint_text() {
		// Only AU_PASSPORT users see the medal count; otherwise coin_text is left as the layout
		// defines it.
		if (A_Data.loadBooleanData(getActivity(), "AU_PASSPORT", false)) {
			int all_medal = Integer.parseInt( A_NenshoUtil.load_profile(getActivity(), "medal","0"));
	
			TextView coin_text = (TextView) my_view.findViewById(R.id.coin_text);
			coin_text.setVisibility(View.VISIBLE);
			coin_text.setText(getString(R.string.medal_su) + all_medal + getString(R.string.medal_count));
		}
	}
	
    // ブロードキャスト受信時の処理
	private BroadcastReceiver mCommandRecivier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String cmd = intent.getStringExtra("command");
			// Only the "refresh" command is handled; any other command is ignored.
			if(cmd.equals("refresh")) {
				refresh();
				update_coint_text();
			}
		}
	};
	
}
