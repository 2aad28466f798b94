/*
 * Exercises A_DialogAlert in message, list and view modes on a bare Activity with native graphics,
 * so layout and text measurement are real. The message test checks the size taken from the type
 * option, the hidden cancel button and a long title that fits its width. It also saves a picture
 * of the window and then dismisses with OK. The list test checks that a row click reaches the
 * listener without closing the dialog. The view test reuses one dialog so that a view given first
 * is carried into the next layout.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The app's modal dialog, in message and list mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogAlertTest {
	/**
	 * setup drives the activity through create, start and resume before any dialog is built on it.
	 */
	Activity act = Robolectric.buildActivity(Activity.class).setup().get();

	/** Every shown text and button of the dialog lies inside its base, whole; a field is nearly as wide as the base's content. */
	static void fits(Dialog d) {
		View base = d.findViewById(R.id.base);
		fits(base, base);
	}

	/**
	 * Walks the tree depth first from v, skipping any view that is not VISIBLE together with its
	 * children. Both positions are in window coordinates, so nesting does not affect the
	 * comparison.
	 */
	static void fits(View base, View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		int[] b = new int[2], p = new int[2];
		base.getLocationInWindow(b);
		v.getLocationInWindow(p);
		assertTrue(v + " ends below the dialog", p[1] + v.getHeight() <= b[1] + base.getHeight());
		if (v instanceof EditText) {
			// The base's horizontal padding is subtracted first; for example, a base 600 wide with
			// 20 padding on each side needs a field at least 504 wide.
			assertTrue(v + " is narrow", v.getWidth() >= 0.9 * (base.getWidth() - base.getPaddingLeft() - base.getPaddingRight()));
		} else if (v instanceof TextView && ((TextView) v).length() > 0) {
			TextView t = (TextView) v;
			// A text layout taller than the space left after compound padding means some lines are
			// clipped.
			assertTrue(t.getText() + " is cut", t.getLayout().getHeight() <= t.getHeight() - t.getCompoundPaddingTop() - t.getCompoundPaddingBottom());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			fits(base, ((ViewGroup) v).getChildAt(i));
		}
	}

	@Test
	public void message_dialog_shows_its_texts_and_ok_dismisses() throws Exception {
		Map<String, String> option = new HashMap<String, String>();
		// Type 0.5 is checked below as a base height equal to half its width, using integer
		// division.
		option.put("type", "0.5");
		option.put("message_text_align", "center");
		A_DialogAlert dialog = new A_DialogAlert(act);
		String title = "とても長いタイトルのダイアログでも幅に収まるように縮みます";
		// Only the positive label is given, and the cancel button is expected to be GONE.
		dialog.dialog_message(act, title, "新しいエピソードが追加されました", "OK", null, null, null, option);
		// Runs posted show and layout work so the views have sizes before they are measured.
		ShadowLooper.idleMainLooper();
		assertTrue(dialog.isShowing());
		View base = dialog.findViewById(R.id.base);
		assertEquals(base.getLayoutParams().width / 2, base.getLayoutParams().height);
		assertEquals(View.GONE, dialog.findViewById(R.id.cancel_button).getVisibility());
		assertEquals("新しいエピソードが追加されました", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		TextView title_view = (TextView) dialog.findViewById(R.id.title);
		// Measures with the view's own paint, so the check uses whatever text size the title ended
		// up with.
		assertTrue(title_view.getPaint().measureText(title) <= title_view.getWidth());

		View decor = dialog.getWindow().getDecorView();
		// The bitmap matches the decor's size, so the whole window is drawn. FileOutputStream
		// needs the target folder to exist already.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/dialog_alerts.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		((Button) dialog.findViewById(R.id.positive_button)).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void list_dialog_reports_the_row_and_stays_open() {
		// A one-element array lets the anonymous listener write a value the test can read
		// afterwards.
		final int[] picked = { -1 };
		A_DialogAlert dialog = new A_DialogAlert(act);
		dialog.dialog_message(act, "難易度", new String[] { "Hard", "Soft" }, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				picked[0] = position;
			}
		}, null);
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) dialog.findViewById(R.id.list_view);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.positive_button).getVisibility());
		// getChildAt(1) returns a row only because the idle above has already laid out the list.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(1, picked[0]);
		assertTrue(dialog.isShowing());
	}

	@Test
	public void view_dialog_shown_again_keeps_its_view() {
		A_DialogAlert dialog = new A_DialogAlert(act);
		EditText name = new EditText(act);
		// An EditText is passed as the dialog's content with a positive label only.
		dialog.dialog_message(act, "名前", name, "OK", null, null, null, null);
		((Button) dialog.findViewById(R.id.positive_button)).performClick();
		// the same dialog again, with a message: the kept view moves into the new layout
		dialog.dialog_message(act, "名前", "もう一度", "OK", null, null);
		ShadowLooper.idleMainLooper();
		assertTrue(dialog.isShowing());
		// The parent check shows the same EditText instance now sits in the second layout's view
		// container.
		assertSame(dialog.findViewById(R.id.view), name.getParent());
	}
}
