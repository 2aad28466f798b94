/*
 * Checks CustomTextView's typing effect on Robolectric's paused main looper. idleFor moves the
 * fake clock forward and runs every task that is due, so each after(ms) call reads the text at a
 * known elapsed time.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CustomTextViewTest {
	ShadowLooper looper = shadowOf(Looper.getMainLooper());
	CustomTextView view = new CustomTextView(RuntimeEnvironment.getApplication());

	String after(int ms) {
		looper.idleFor(Duration.ofMillis(ms));
		return view.getText().toString();
	}

	@Test
	public void types_one_character_a_tick_and_stops_at_the_full_text() {
		// At 50 ms a tick, the first character appears at 100 ms rather than 50, all four are
		// shown by 250 ms, and afterwards nothing stays scheduled.
		view.textview_text("おはよう", 50);
		assertEquals("", after(50));
		assertEquals("お", after(50));
		assertEquals("おは", after(50));
		assertEquals("おはよう", after(100));
		assertEquals("おはよう", after(50));
		assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
	}

	@Test
	public void stop_text_leaves_the_typed_part() {
		// Calling stop_text before any text has been set must not throw.
		view.stop_text();
		view.textview_text("がんばれ", 50);
		// By 100 ms one character is typed, and stopping keeps it even a second later.
		assertEquals("が", after(100));
		view.stop_text();
		assertEquals("が", after(1000));
	}

	@Test
	public void a_new_text_replaces_the_one_being_typed() {
		view.textview_text("おはよう", 50);
		assertEquals("お", after(100));
		view.textview_text("がんばれ", 50);
		assertEquals("", after(50));
		assertEquals("が", after(50));
		assertEquals("がん", after(50));
	}
}
