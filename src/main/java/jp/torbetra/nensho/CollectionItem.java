package jp.torbetra.nensho;

import android.view.View;

/**
 * One voice line of CollectionActivity's list (voice_collection_<mode>_<lang>), shown by
 * CollectionItemAdapter.
 */
public class CollectionItem {
	public int voice_num;		// voice_index
	public String title;		// セリフ（$$$$ はユーザー名に置換済み）
	public String type;			// voice（"sp_" で始まる特別ボイスは 0 番でもトグルあり）
	public int voice_total_num;	// total_index
	public boolean enabled;		// 再生できる（エピソードクリア済み・購入済み）
	public boolean new_img;		// new マーク
	public boolean on_off;		// トレーニングで使う
	public View.OnClickListener listener;	// トグルのリスナー
}
