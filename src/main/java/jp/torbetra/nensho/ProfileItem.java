package jp.torbetra.nensho;

import android.view.View;

/**
 * ProfileItemAdapter の1行（ProfileFragment.readListItem が作る）
 */
public class ProfileItem {
	public String title;			// 行の見出し
	public String tag;				// 行タップで開くダイアログ（プロフィールのキー）
	public String label_data;		// 表示する値（null の行はリストに入れない）
	public String on_pff;			// トグルが保存するプロフィールのキー（null はトグルなし）
	public String on_pff_def;		// on_pff の既定値
	public boolean switch_flg;		// トグルを表示する
	public boolean next_flg;
	public View.OnClickListener listener;	// トグルを押したとき
}
