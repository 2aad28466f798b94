/*
 * Draws a button on a canvas from its own geometry, colours and label, in one of several shapes,
 * and tests whether a touch point falls inside it. The constructor turns the given top-left corner
 * into a centre point. Both draw and isPointInside work from that centre and from half the width
 * and height. setEnabled only changes which colour draw uses for the fill and the label.
 */
package jp.torbetra.nensho;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class ViewButton {

	private int enable_color;
	private int disable_color;
	private boolean enabled;

	private float x;
	private float y;
	private float width;
	private float height;
	private int text_size;

	// タイプ
	// 0 左側角丸、1 右側角丸、2 角丸矩形、3 左向き三角、4 右向き三角、その他 矩形
	private int type;

	// 丸まり感
	private int arc;

	private String text;

	Path left_path = new Path();
	Path right_path = new Path();

	public ViewButton(int _type, String _text, int _text_size, int e_color,
			int d_color, float _x, float _y, float _width, float _height,
			boolean _enabled, int _arc) {

		// Stored as the centre: a button at x 100 with width 40 gets x = 120.
		x = _x + _width / 2;
		y = _y + _height / 2;
		width = _width;
		height = _height;
		enabled = _enabled;
		type = _type;
		text = _text;
		enable_color = e_color;
		disable_color = d_color;
		text_size = _text_size;
		arc = _arc;
	}

	/**
	 * The hit test uses the bounding rectangle for every type, so the empty corners of a triangle
	 * or rounded shape also count as inside. Points on the edges count as inside.
	 */
	public boolean isPointInside(float _x, float _y) {
		float dx = Math.abs(_x - x);
		float dy = Math.abs(_y - y);
		if (dx <= width * 0.5f && dy <= height * 0.5f) {
			return true;
		}
		return false;
	}

	public void setEnabled(boolean flg) {
		enabled = flg;
	}

	public void draw(Canvas canvas, Paint paint) {

		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		if (enabled) {
			paint.setColor(enable_color);
		} else {
			paint.setColor(disable_color);
		}
		RectF round_rect;
		switch (type) {
		// Gives a button rounded on the left only. A plain rectangle inset by arc on the left
		// covers the rounded right-hand corners of the rounded rectangle drawn with it, so only
		// the left corners stay round.
		case 0:
			RectF tmp = new RectF(x - width / 2 + arc, y - height / 2, x + width / 2, y
					+ height / 2);
			canvas.drawRect(tmp, paint);
			round_rect = new RectF(x - width / 2, y - height / 2, x + width / 2, y
					+ height / 2);
			canvas.drawRoundRect(round_rect, arc, arc, paint);
			break;
		// Mirror of type 0: the plain rectangle stops arc short of the right edge, so only the
		// right corners stay round.
		case 1:
			RectF tmp2 = new RectF(x - width / 2, y - height / 2, x + width / 2
					- arc, y + height / 2);
			canvas.drawRect(tmp2, paint);
			round_rect = new RectF(x - width / 2, y - height / 2, x + width / 2, y
					+ height / 2);
			canvas.drawRoundRect(round_rect, arc, arc, paint);
			break;
		// The tip sits at the middle of the left edge and the base runs along the right edge.
		case 3:
			left_path.moveTo(x - width / 2, y);
			left_path.lineTo(x + width / 2, y - height / 2);
			left_path.lineTo(x + width / 2, y + height / 2);
			left_path.close();
			canvas.drawPath(left_path, paint);
			break;
		case 4:
			right_path.moveTo(x + width / 2, y);
			right_path.lineTo(x - width / 2, y - height / 2);
			right_path.lineTo(x - width / 2, y + height / 2);
			right_path.close();
			canvas.drawPath(right_path, paint);
			break;
		case 2:
			round_rect = new RectF(x - width / 2, y - height / 2, x + width / 2, y
					+ height / 2);
			canvas.drawRoundRect(round_rect, arc, arc, paint);
			break;
		default:
			RectF rect = new RectF(x - width / 2, y - height / 2,
					x + width / 2, y + height / 2);
			canvas.drawRect(rect, paint);
		}

		// テキストがある場合のみ描画
		if (!text.equals("")) {

			// The label takes the opposite colour to the fill: an enabled button gets
			// disable_color text, and a disabled one gets enable_color text.
			if (!enabled) {
				paint.setColor(enable_color);
			} else {
				paint.setColor(disable_color);
			}

			// テキスト表示
			paint.setTextSize(text_size);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Shifts the baseline so the middle of the glyphs sits on y. Ascent is negative, so
			// ascent -30 and descent 8 give an offset of 11.
			float center_y = -1f * (fm.ascent + fm.descent) / 2;
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(text, x, y + center_y, paint);
		}

	}

}
