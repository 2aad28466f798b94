package jp.torbetra.nensho;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, with the host's part done here: the launcher opens LogoActivity, time passes until
 * it opens the title menu, and each screen is written to target/start_*.png.
 * Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ja") // a Japanese phone, the app's own language
public class StartExample {

	/** Lets 100 ms pass on the main thread (the database work runs on AsyncTask's own thread). */
	static void pass_time() throws InterruptedException {
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Runs the splash to its end; returns the intent it starts, the title menu's. */
	static Intent run_logo(LogoActivity logo, String png) throws Exception {
		while (logo.g_animation_no < 1) pass_time(); // the cover has faded out: the logo shows
		if (png != null) save_png(logo, png);
		Intent next;
		while ((next = shadowOf(logo).getNextStartedActivity()) == null) pass_time();
		return next;
	}

	static void save_png(Activity act, String path) throws Exception {
		save_png(act.getWindow().getDecorView(), path);
	}

	static void save_png(View decor, String path) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote " + path);
	}

	@Test
	public void start() throws Exception {
		// A first start: the splash, then the title menu, which opens the profile to fill in and
		// gives the first-play medals in a dialog.
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		Intent next = run_logo(logo, "target/start_1_logo.png");
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		save_png(title, "target/start_2_profile.png");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) save_png(dialog.getWindow().getDecorView(), "target/start_3_medals.png");

		// A later start, of a player who has begun the story: the title menu itself.
		A_NenshoUtil.save_profile(title, "first_start", "false");
		logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		next = run_logo(logo, null);
		title = Robolectric.buildActivity(TitleActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		save_png(title, "target/start_4_title.png");
	}
}
