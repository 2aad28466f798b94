/*
 * Checks, under Robolectric with native graphics so that real pixels can be read, that the
 * indicator view paints one dot per page into a bitmap drawable once it is measured and laid out.
 * The selected dot is painted red and the others gray. Each test fixes the size with EXACTLY specs
 * and reads pixels from the drawable's bitmap. It then checks that draw_indicator, a second
 * init_inidicatior and a new layout each repaint that bitmap.
 */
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
		// An EXACTLY spec fixes the width at 100 whatever the view would ask for, so the dot
		// centres the assertions use are known in advance.
		int spec = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
		view.measure(spec, View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
		// Layout comes before the drawable is read, as the dots are drawn once the view is laid
		// out.
		view.layout(0, 0, 100, 20);

		Bitmap dots = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// dots of diameter 10 at x 6, 50 and 94
		assertEquals(Color.GRAY, dots.getPixel(6, 6));
		assertEquals(Color.RED, dots.getPixel(50, 6));
		assertEquals(Color.GRAY, dots.getPixel(94, 6));
		// x 28 lies between the first and second dots, so the bitmap's background there must stay
		// unpainted.
		assertEquals(Color.TRANSPARENT, dots.getPixel(28, 6));

		// Moving the selection to index 2 must repaint both the old dot and the new one in the
		// same bitmap.
		view.draw_indicator(2);
		dots = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(Color.GRAY, dots.getPixel(50, 6));
		assertEquals(Color.RED, dots.getPixel(94, 6));
	}

	static int pixel(KZIndicatorView view, int x, int y) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y);
	}

	@Test
	public void a_second_init_a_drawn_selection_kept_through_a_resize_and_a_single_page_all_show() {
		KZIndicatorView view = new KZIndicatorView(RuntimeEnvironment.getApplication());
		view.init_inidicatior(3, 10, Color.GRAY, Color.RED, 0);
		int exactly = View.MeasureSpec.EXACTLY;
		view.measure(View.MeasureSpec.makeMeasureSpec(100, exactly), View.MeasureSpec.makeMeasureSpec(20, exactly));
		view.layout(0, 0, 100, 20);
		// the same size, another selection
		view.init_inidicatior(3, 10, Color.GRAY, Color.RED, 1);
		assertEquals(Color.RED, pixel(view, 50, 6));

		// the last dot drawn, then 120 wide: dots at x 6, 60 and 114
		view.draw_indicator(2);
		// Remeasuring at 120 must spread the dots over the new width and keep the selection from
		// draw_indicator, not init's 1.
		view.measure(View.MeasureSpec.makeMeasureSpec(120, exactly), View.MeasureSpec.makeMeasureSpec(20, exactly));
		view.layout(0, 0, 120, 20);
		assertEquals(Color.GRAY, pixel(view, 60, 6));
		assertEquals(Color.RED, pixel(view, 114, 6));

		// With a single page the only dot is the selected one, so it shows red at the left edge.
		view.init_inidicatior(1, 10, Color.GRAY, Color.RED, 0);
		assertEquals(Color.RED, pixel(view, 6, 6));
	}
}
