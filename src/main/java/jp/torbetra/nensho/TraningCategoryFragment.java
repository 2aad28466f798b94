/*
 * Shows four training-category image buttons and routes each tap according to that category's
 * add-on state. Every resume rebuilds the bindings. For button i, the enabled value of the addon_0
 * row with total_index i is read. A value of "0" hides the key image and opens TraningFragment for
 * that category. Any other value shows the key and, unless the "AU_PASSPORT" flag is set, opens a
 * purchase prompt that leads to ShopFragment. New fragments are added over android.R.id.content
 * and pushed on the back stack, so the home button's popBackStack returns here.
 */
package jp.torbetra.nensho;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TraningCategoryFragment extends Fragment {
	private View my_view;
	public int g_select_cateogry = 0;
	private TitleActivity context = null;
	/**
	 * Parallel to keys: index i pairs a button with its key image and is also the total_index
	 * queried for it, so both arrays must keep the same length and order.
	 */
	final private int[] buttons = {R.id.traning_category_button_0,
								   R.id.traning_category_button_1,
								   R.id.traning_category_button_2,
								   R.id.traning_category_button_3};
	final private int[] keys = {R.id.traning_category_key_0,
								   R.id.traning_category_key_1,
								   R.id.traning_category_key_2,
								   R.id.traning_category_key_3};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState)
	{
		// The hosting activity must be a TitleActivity, otherwise this cast throws.
		context  = (TitleActivity)getActivity();
		my_view =inflater.inflate(R.layout.traning_category_layout, container, false);
		return  my_view;
	}
	 
	@Override
	public void onResume() { 
		super.onResume();
		MyLog.show(this, "onRsume");
		// Rebinding on every resume refreshes the lock state, for example after returning from the
		// shop.
		view_did_load();	
	}
	 
	@Override
	public void onPause () { 
		super.onPause();
		
	}

	@Override
	public void onStop() { 
		super.onStop();
	}
	
	private void view_did_load(){
	
		// タイトル
    	TextView title = (TextView)my_view.findViewById(R.id.menu_bar_title);
		title.setText(R.string.traning_cateogory_title);
    	Button button = (Button)my_view.findViewById(R.id.HomeReturn);
    	button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			} 	
	    });
		for (int i = 0;i < buttons.length;i++){
			final ImageButton target = (ImageButton)my_view.findViewById(buttons[i]);
			final ImageView key = (ImageView)my_view.findViewById(keys[i]);
			A_Util.set_image_size(context, target, 100, 0.3125f);
			// The CASE expression forces row 0 to 0, so the first category is always unlocked
			// whatever its enabled column holds.
			if (A_DB.get_result_sql(getActivity(),"select case when total_index = 0 then 0 else enabled end as enable from addon_0 where total_index = " + i,"enable").equals("0")){
				key.setVisibility(View.GONE);
				target.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						click_cateogry(v);
					} 	
				}); 
			}else{
				key.setVisibility(View.VISIBLE);
				// パスポート所持している場合は購入させない。
				if(!A_Data.loadBooleanData(getActivity(), "AU_PASSPORT", false)) {
					target.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							goto_story_purchase();
						} 	
					}); 
				}
				
			}
			
		}
	}
	
	public void click_cateogry(View v){
		// The button's tag must parse as an int. That value is both saved as "selected_traning"
		// and passed as the category to open.
		int tag = Integer.parseInt(v.getTag().toString());
		A_Data.saveStringData(getActivity(), "selected_traning",""+tag);
		FragmentManager manager = getFragmentManager();
		TraningFragment traning_fragment = new TraningFragment(); 
		traning_fragment.g_select_cateogry = tag;
		FragmentTransaction transaction = manager.beginTransaction(); 
		// The four animations cover enter, exit, pop-enter and pop-exit, so going back also fades.
		transaction.setCustomAnimations(R.anim.fade_in,R.anim.fade_out,R.anim.fade_in,R.anim.fade_out);
    	transaction.addToBackStack(null);
		// add rather than replace keeps this fragment underneath. The back-stack entry lets
		// TraningFragment's back navigation remove the new fragment again.
		transaction.add(android.R.id.content, traning_fragment,"traning_fragment");
		transaction.commit();
	}
	
	 /**
	  * Kept in a field so the OK listener can dismiss the dialog it belongs to.
	  */
	 private A_DialogAlert g_dialog;
	// アプリ購入画面に飛ばす
	private void goto_story_purchase(){
		Map<String, String> option = new HashMap<String, String>();
		option.put( "type", "0.5" );
		option.put( "message_text_align", "left"); 
		g_dialog = new A_DialogAlert(getActivity());
		g_dialog.dialog_message(getActivity(),getString(R.string.dialog_kakunin),
				getString(R.string.goto_addon),getString(R.string.ok),getString(R.string.dialog_no),new View.OnClickListener() {
           	public void onClick(View v) {
           		// The null check protects the OK handler in case the field has not been set.
           		if (g_dialog !=null) g_dialog.dismiss();
           		shop_fragment();

           	}
        },
           null,option
         );
	}
	
	private void shop_fragment(){
		FragmentManager manager = getFragmentManager();
			ShopFragment shop_fragment = new ShopFragment(); 
			// The shop always opens on category 0.
			shop_fragment.g_select_cateogry = 0;
			FragmentTransaction transaction = manager.beginTransaction(); 
			transaction.setCustomAnimations(R.anim.fade_in,R.anim.fade_out,R.anim.fade_in,R.anim.fade_out);
	    	transaction.addToBackStack(null);
			transaction.add(android.R.id.content, shop_fragment,"shop_fragment");
			transaction.commit();
		
	}
	
	
	
}
