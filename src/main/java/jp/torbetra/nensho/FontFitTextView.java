/*
 * Fits text to the view's width by measuring it with a copy of the view's paint and lowering the
 * pixel size, starting from the size set at construction, until it fits or reaches 8px. It reruns
 * whenever the text or the view's size changes, so shorter text can grow back up to that first
 * size.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size, down from the size it was given, until the text fits its
 * width.
 */
public class FontFitTextView extends TextView {
	private float g_max_size;

	public FontFitTextView(Context context) {
		this(context, null);
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public FontFitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		g_max_size = getTextSize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		fit_text(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit_text(w);
	}

	// 幅に収まるまで1pxずつ小さくする（最小8px）
	private void fit_text(int width) {
		int text_width = width - getPaddingLeft() - getPaddingRight();
		// Before layout the width is 0, and g_max_size is still 0 while the superclass constructor
		// runs, so both cases return here.
		if (text_width <= 0 || g_max_size <= 0) {
			return;
		}
		Paint paint = new Paint(getPaint());
		float size = g_max_size;
		paint.setTextSize(size);
		while (size > 8 && paint.measureText(getText().toString()) > text_width) {
			size -= 1;
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
