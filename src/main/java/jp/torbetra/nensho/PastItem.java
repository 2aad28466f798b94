package jp.torbetra.nensho;

/**
 * One row of PastActivity's goal list: a header (type 999, title only) or a goal of past_data.
 */
public class PastItem {
	public int type;	// past_data.type、999 は見出し
	public String title;
	public int index;	// past_index
	public int goal;
	public int medal;
	public int count;	// goal_count_<type> の現在値
}
