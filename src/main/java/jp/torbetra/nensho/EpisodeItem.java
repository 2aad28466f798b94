package jp.torbetra.nensho;

import android.view.View;

//*************************************
//　ショップ・トレーニング選択のリスト1行分
//　（ShopItemAdapter, ShopCategoryItemAdapter, TraningItemAdapter が表示）
//*************************************
public class EpisodeItem {
	public String title;
	public String episode;            // 説明（#n は改行）
	public String icon_name;          // drawable 名
	public boolean purchased;         // 購入済み
	public boolean next;              // 次の階層あり（矢印）
	public int no;                    // addon_category の category_index
	public View.OnClickListener listener; // 購入ボタン
	public String purchase_code;      // addon_code_android（null あり）
	public int mode;                  // addon_<mode> の表番号
	public String price;              // 価格（課金: ストアの価格、メダル: coin）
	public int total_index;
	public int addon_type;
}
