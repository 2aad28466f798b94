package jp.torbetra.nensho;

/**
 * カテゴリ一覧の一行。no は行の番号（1000 以上は広告行）、key_img は鍵付き、enable_next は次の画面あり。
 */
public class CategoryItem {
	public int no = 0;
	public boolean key_img = false;
	public String title = "";
	public boolean enable_next = false;
}
