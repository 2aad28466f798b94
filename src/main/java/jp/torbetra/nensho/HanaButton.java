/*
 * Draws the button itself rather than through the framework: first the background captured at
 * construction, then a square image while the set_hanamaru flag is on, then the label
 * right-aligned. The image is decoded once and kept in ImageCache under "hanamaru", so all
 * instances share one BitmapDrawable.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class HanaButton extends Button {

	private Paint paint = new Paint();
	private boolean hanamaru_flag = false;
	Drawable background;
	
	public HanaButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Captured once here and painted by onDraw, so a background set on the button later is not
		// what gets drawn.
		background = getBackground();
	}

	public void set_hanamaru(boolean flg)
	{
		hanamaru_flag = flg;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		// Restoring to this count in one step undoes the save below, whichever branch ran.
		int c = canvas.getSaveCount();
		canvas.drawColor(Color.TRANSPARENT);
		background.draw(canvas);
		
		if(hanamaru_flag)
		{
			canvas.save();
			BitmapDrawable d = ImageCache.getBitmapDrawable("hanamaru");
			if(d == null)
			{
				Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.p_001);
				d = new BitmapDrawable(mBitmap);
				ImageCache.setBitmapDrawable("hanamaru", d);
			}
			// The bounds form a height-by-height square centred across the width: width 200 and
			// height 100 give left 50, right 150.
			d.setBounds((getWidth()-getHeight())/2, 0, getHeight()+((getWidth()-getHeight())/2), getHeight());
	        
	        d.draw(canvas);
		}

		paint.setTextSize(getTextSize());
		ColorStateList col = getTextColors();
		// The stroke is measured width over laid-out width, so it is 1 when the two match.
		paint.setStrokeWidth(1*(float)getMeasuredWidth()/(float)getWidth());
		paint.setColor(col.getColorForState(getDrawableState(), Color.BLACK));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTextAlign(Paint.Align.RIGHT);
		// The text's right edge sits one sixteenth of the width in from the right, with its
		// baseline at half the height: width 160 puts it at x 150.
		canvas.drawText(""+getText(),getWidth()-(getWidth()/16),getHeight()/2,paint);
		
		
		
     	canvas.restoreToCount(c);
	}
}
