package jp.torbetra.nensho;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** CalenderView (month grid with arrows) and CaloryProfileButton (two tabs), at the 640 design width. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileViewsTest {
	static final int BLUE = Color.rgb(0x0a, 0x7b, 0xff);

	static Bitmap draw(View v, String png) throws Exception {
		v.measure(0, 0);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/" + png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return bitmap;
	}

	static void tap(View v, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** left, top, right and bottom of the pixels of a colour inside a rectangle */
	static int[] box(Bitmap b, int color, int x0, int y0, int x1, int y1) {
		int[] box = { x1, y1, x0, y0 };
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if (b.getPixel(x, y) == color) box = new int[] { Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y) };
		return box;
	}

	@Test
	public void calendar_draws_august_2013_from_monday_and_its_arrows_step_the_month() throws Exception {
		TitleActivity.g_disp_w = 640;
		LinearLayout layout = new LinearLayout(RuntimeEnvironment.getApplication());
		CalenderView cal = new CalenderView(layout.getContext(), null);
		layout.addView(cal);
		// 1 August 2013 is a Thursday (column 3); the 31st falls in row 4, the cells after it stay empty
		assertEquals(" 1", cal.day_map[0][3]);
		assertEquals("", cal.day_map[0][2]);
		assertEquals("31", cal.day_map[4][5]);
		assertEquals("", cal.day_map[4][6]);

		Bitmap bitmap = draw(cal, "calender_view.png");
		assertEquals(640, bitmap.getHeight());
		assertEquals(BLUE, bitmap.getPixel(50, 42));   // back arrow
		assertEquals(BLUE, bitmap.getPixel(590, 42));  // forward arrow
		assertEquals(Color.WHITE, bitmap.getPixel(12, 14));
		assertNotEquals(Color.WHITE, bitmap.getPixel(8, 200));  // grid border
		// the 12th (row 2, column 0) lies inside its cell (x 8 to 97), on the first draw and on a redraw alike
		int[] day12 = box(bitmap, 0xff888888, 8, 320, 120, 398);
		assertTrue(day12[2] < 97);
		assertArrayEquals(day12, box(draw(cal, "calender_view_again.png"), 0xff888888, 8, 320, 120, 398));
		// the month number (64 units) is centred on y 60, as the comment of on_draw says
		int[] month = box(bitmap, Color.rgb(0x2a, 0x9b, 0xff), 290, 0, 350, 86);
		assertEquals(60, (month[1] + month[3]) / 2f, 3);

		tap(cal, 40, 42);
		assertEquals(2013, cal.yyyy);
		assertEquals(6, cal.MM);
		assertEquals(" 1", cal.day_map[0][0]);         // July starts on a Monday
		tap(cal, 600, 42);
		tap(cal, 600, 42);
		assertEquals(8, cal.MM);
		assertEquals(" 1", cal.day_map[0][6]);         // September starts on Sunday, the last column
		assertEquals("30", cal.day_map[5][0]);
	}

	@Test
	public void profile_tabs_tap_selects_the_tapped_one() throws Exception {
		TitleActivity.g_disp_w = 640;
		LinearLayout layout = new LinearLayout(RuntimeEnvironment.getApplication());
		CaloryProfileButton tabs = new CaloryProfileButton(layout.getContext(), null);
		layout.addView(tabs);
		Bitmap bitmap = draw(tabs, "calory_profile_button.png");
		assertEquals(64, bitmap.getHeight());
		assertEquals(BLUE, bitmap.getPixel(164, 4));
		assertEquals(BLUE, bitmap.getPixel(476, 4));

		tap(tabs, 476, 32);
		bitmap = draw(tabs, "calory_profile_button_1.png");
		assertEquals(Color.WHITE, bitmap.getPixel(164, 4));
		assertEquals(BLUE, bitmap.getPixel(476, 4));
		tap(tabs, 164, 32);
		bitmap = draw(tabs, "calory_profile_button_0.png");
		assertEquals(BLUE, bitmap.getPixel(164, 4));
		assertEquals(Color.WHITE, bitmap.getPixel(476, 4));
	}
}
