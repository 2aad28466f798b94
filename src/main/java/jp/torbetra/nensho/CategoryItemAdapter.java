/*
 * Turns a list of CategoryItem into list rows, choosing a row layout from each item's no. Values
 * below 1000 give a category banner row, 1000 gives one nend ad row and anything higher gives the
 * other. Both ad rows hide the ad view when the stored boolean "amazon" is true.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

public class CategoryItemAdapter extends ArrayAdapter<CategoryItem>{

	private LayoutInflater inflater;
	/**
	 * Kept for the A_Data.loadBooleanData lookups in getView.
	 */
	private Context g_context;
	/**
	 * データをセットアップ
	 * @param context
	 * @param rid
	 * @param list
	 */
	public CategoryItemAdapter(Context context, int rid, List<CategoryItem> list) {
		super(context,rid,list);
		g_context=context;
	    inflater = (LayoutInflater)context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * ビューを追加する
	 * @param position ポジション
	 * @param parent 親
	 * @return ビュー
	 */
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 // convertView is not used, so every call inflates a new row.
		 CategoryItem item = this.getItem(position);
		 View view;
		 if(item.no<1000){
			 view = inflater.inflate(R.layout.episode_category_item, null);
	
			 if (item != null) {
				 ImageView key_view = (ImageView)view.findViewById(R.id.episode_key);
				 ImageView background = (ImageView)view.findViewById(R.id.background);
				 TextView front = (TextView)view.findViewById(R.id.front);
				 // Banners 0, 1 and 2 each set their own image, text visibility and clickability;
				 // any other number below 1000 keeps the layout's defaults.
				 switch(item.no){
				 case 0:
					 front.setVisibility(View.INVISIBLE);
					 key_view.setImageResource(R.drawable.s_014);
					 background.setImageResource(R.drawable.s_bnr_01);
					 view.setClickable(false);
					 break;
				 // Only banner 1 can become clickable: with key_img true it shows the key image
				 // and the front text, otherwise it hides the text and leaves the key image at the
				 // layout default.
				 case 1:
					 background.setImageResource(R.drawable.s_bnr_02);
					 if(item.key_img){
						 key_view.setImageResource(R.drawable.s_014);
						 view.setClickable(true);
						 front.setVisibility(View.VISIBLE);
					 }else{
						 front.setVisibility(View.INVISIBLE);
						 view.setClickable(false);
					 }
					 break;
				 // Banner 2 shows the key image only when key_img is set and is never clickable.
				 case 2:
					 front.setVisibility(View.INVISIBLE);
					 if(item.key_img) key_view.setImageResource(R.drawable.s_014);
					 background.setImageResource(R.drawable.s_bnr_03);
					 view.setClickable(false);
					 break;
				 }
			 }
		 }else if(item.no==1000){
			 view = inflater.inflate(R.layout.episode_nend_category_item_0,null);
			 NendAdView nad = (NendAdView)view.findViewById(R.id.nend);
			 // GONE rather than INVISIBLE, so the hidden ad takes no space in the row.
			 if(A_Data.loadBooleanData(g_context,"amazon"))
				 nad.setVisibility(View.GONE);
			 // Every listener callback is empty, so ad clicks, load results and failures change
			 // nothing here.
			 nad.setListener(new NendAdListener(){
	                @Override
	                public void onClick(NendAdView arg0) {
	                    // 広告をクリックしたときに呼び出されます。
	                }
	
	                @Override
	                public void onDismissScreen(NendAdView arg0) {
	                    // モーダルな Web ブラウザが閉じた際に呼び出されます。
	                }
	
	                @Override
	                public void onFailedToReceiveAd(NendAdView arg0) {
	                    // 広告の取得に失敗した際に呼び出されます。
	
	                }
	
	                @Override
	                public void onReceiveAd(NendAdView arg0) {
	                    // 広告の取得に成功した際に呼び出されます。
	
	                }

				
				
			 });
		 }else{
			 // Any no above 1000 lands here and uses the second ad layout, set up the same way as
			 // the 1000 row.
			 view = inflater.inflate(R.layout.episode_nend_category_item_1,null);
			 NendAdView nad = (NendAdView)view.findViewById(R.id.nend);
			 if(A_Data.loadBooleanData(g_context,"amazon"))
				 nad.setVisibility(View.GONE);
			 nad.setListener(new NendAdListener(){
	                @Override
	                public void onClick(NendAdView arg0) {
	                    // 広告をクリックしたときに呼び出されます。
	                }
	
	                @Override
	                public void onDismissScreen(NendAdView arg0) {
	                    // モーダルな Web ブラウザが閉じた際に呼び出されます。
	                }
	
	                @Override
	                public void onFailedToReceiveAd(NendAdView arg0) {
	                    // 広告の取得に失敗した際に呼び出されます。
	
	                }
	
	                @Override
	                public void onReceiveAd(NendAdView arg0) {
	                    // 広告の取得に成功した際に呼び出されます。
	
	                }

				
				
			 });
		 }

		 return view;
	}
}
