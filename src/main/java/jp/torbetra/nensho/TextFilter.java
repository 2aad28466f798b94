/*
 * Rewrites typed or set text by inserting line breaks where the view would wrap, measuring each
 * line with the view's own paint. Returning null keeps the input unchanged.
 */
package jp.torbetra.nensho;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * 日本語の禁則処理。折り返しで行頭に句読点や閉じ括弧などが来るときは、直前の一文字と一緒に次の行へ
 * 送るように改行を入れる。TextView の幅が決まる前（0）は何もしない。
 */
public class TextFilter implements InputFilter {

	// 行頭禁則文字
	private static final String NOT_LINE_HEAD = "、。，．・：；？！゛゜ー…‥」』）］｝〉》】〕ぁぃぅぇぉっゃゅょゎァィゥェォッャュョヮヵヶ,.:;?!)]}";

	private TextView g_view;

	public TextFilter(TextView view) {
		g_view = view;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		final int width = g_view.getWidth() - g_view.getCompoundPaddingLeft() - g_view.getCompoundPaddingRight();
		if (width <= 0) {
			return null;
		}
		final TextPaint paint = g_view.getPaint();
		final StringBuilder sb = new StringBuilder();
		boolean changed = false;
		int line_start = 0;
		for (int i = start; i < end; i++) {
			final char c = source.charAt(i);
			sb.append(c);
			if (c == '\n') {
				line_start = sb.length();
			} else if (paint.measureText(sb, line_start, sb.length()) > width && sb.length() - 1 > line_start) {
				// c が次の行の先頭になる。禁則文字なら前の文字ごと送る
				int head = sb.length() - 1;
				// Example: "あいう" fits and "。" overflows, so head moves back one and "う。" starts
				// the next line. Moving back needs at least one character to remain on the current
				// line.
				if (NOT_LINE_HEAD.indexOf(c) >= 0 && head - 1 > line_start) {
					head--;
				}
				sb.insert(head, '\n');
				line_start = head + 1;
				changed = true;
			}
		}
		return changed ? sb.toString() : null;
	}
}
