package jp.torbetra.nensho;

import android.view.View;

/**
 * 一覧（ショップ、キャラクター、コスチューム）の一行。
 */
public class EpisodeItem {
	public String title = "";
	public String episode = "";
	public String icon_name = "";
	public boolean purchased = false;
	public boolean next = false;
	public int no = 0;
	public View.OnClickListener listener = null;
	public String purchase_code = null;
	public int mode = 0;
	public String price = "";
	public int total_index = 0;
	public int addon_type = 0;
}
