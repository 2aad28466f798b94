/*
 * A TextView that reveals a string one character more per tick, driven by a Handler that reposts a
 * single Runnable kept in a field. Starting a new text or calling stop_text removes the pending
 * tick, and each constructor installs a TextFilter on the view itself.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;

public class CustomTextView extends TextView {
	private TextView g_textview; // 文字を表示するTextView
	private Handler g_text_handler = new Handler(); // ハンドラ
	private Runnable g_text_runnable; // ランナブル
	private boolean g_stop_flg = false; // 表示中断フラグ

	/**
	 * コンストラクタ
	 * @param context	コンテキスト
	 */
	public CustomTextView(Context context) {
		super(context);
		setFilters(new InputFilter[] {new TextFilter(this)});
		g_textview = this;
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context,attrs);
		setFilters(new InputFilter[] {new TextFilter(this)});
		g_textview = this;
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		setFilters(new InputFilter[] {new TextFilter(this)});
		g_textview = this;
	}

	/**
	 * 1文字ずつ浮き出す関数
	 * @param text:表示文字列
	 * @param intervaltime:間隔（ms）
	 */
	public void textview_text(final String text,final int intervaltime){
		final int startpoint = 0;// 開始地点
		// A text still being revealed is dropped, so only one chain of ticks runs.
		g_text_handler.removeCallbacks(g_text_runnable);
		g_text_runnable = new Runnable() {
			private int count = startpoint;

			@Override
			public void run() {
				// count runs from 0 up to the length, so "abc" shows "", "a", "ab" and "abc" on
				// four ticks, and a fifth tick takes the else branch, sets the full text again and
				// stops reposting.
				if (text.length() > (count - 1) && !g_stop_flg) {
					g_textview.setText(text.substring(0, count));
					count++;
					g_text_handler.postDelayed(g_text_runnable, intervaltime);
				} else {
					g_textview.setText(text);
					// Clearing the flag lets the next text run fully; while it is set, the next
					// tick jumps straight to the whole text.
					g_stop_flg = false;
					g_text_handler.removeCallbacks(g_text_runnable);
				}
			}
		};
		g_text_handler.postDelayed(g_text_runnable, intervaltime);
	}

	/**
	 * テキスト表示で、スクロール位置を最下部まで移動
	 */
	private void scroll_bottom() {
		ScrollView scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		scroll_view.smoothScrollTo(0, findViewById(R.id.textview).getHeight());
	}

	/**
	 * Cancels the pending tick and leaves whatever prefix is already shown; the full text is not
	 * set.
	 */
	public void stop_text(){
		if(g_text_runnable != null){
			g_stop_flg = false;
			g_text_handler.removeCallbacks(g_text_runnable);
			g_text_runnable = null;			
		}

	}

}
