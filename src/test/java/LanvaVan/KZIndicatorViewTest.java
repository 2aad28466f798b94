package LanvaVan;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KZIndicatorViewTest {
	@Test
	public void dots_are_drawn_once_laid_out_with_the_selected_one_in_the_display_colour() {
		KZIndicatorView view = new KZIndicatorView(RuntimeEnvironment.getApplication());
		view.init_inidicatior(3, 10, Color.GRAY, Color.RED, 1);
		int spec = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
		view.measure(spec, View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 100, 20);

		Bitmap dots = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// dots of diameter 10 at x 6, 50 and 94
		assertEquals(Color.GRAY, dots.getPixel(6, 6));
		assertEquals(Color.RED, dots.getPixel(50, 6));
		assertEquals(Color.GRAY, dots.getPixel(94, 6));
		assertEquals(Color.TRANSPARENT, dots.getPixel(28, 6));

		view.draw_indicator(2);
		dots = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(Color.GRAY, dots.getPixel(50, 6));
		assertEquals(Color.RED, dots.getPixel(94, 6));
	}
}
