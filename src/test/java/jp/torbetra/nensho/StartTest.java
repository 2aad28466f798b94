/*
 * Robolectric tests of the path from the splash to the title menu and of the start-up sequence
 * that the title runs. start() drains leftover started intents and builds LogoActivity. It then
 * alternates a real 10 ms sleep with 100 ms of looper time until the splash starts an activity,
 * checks that it is TitleActivity, and builds that activity from the intent. Each test begins with
 * the database helper and add-on codes cleared, and ends with PaidStore.bought set back to null,
 * so one test's profile, database or payment state does not decide another's. Profile and saved
 * data written between starts decide what the next start shows: first-play medals, the microphone
 * prompt, a crash report, goal rewards and the language.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The start from the splash to the title menu, its start-up sequence, and buying through the title menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaidStore.class, instrumentedPackages = "org.onepf.oms")
public class StartTest {
	/**
	 * The same application the app code uses, so profile and database reads here see what the
	 * activities wrote.
	 */
	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void cold_process() {
		// Statics kept between tests; clearing them makes the splash build the database and add-on
		// codes again.
		A_DB.mDbHelper = null;
		InAppConfig.addon_code.clear();
	}

	@After
	public void unpaid() {
		PaidStore.bought = null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher opens the splash; time passes (the database work on its own thread) until it opens the title menu. */
	TitleActivity start() throws Exception {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null); // what the last screen started
		// The drain loop above empties intents started by earlier screens, so the intent read
		// below can only come from this splash.
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		Intent next;
		// The sleep gives the background thread real time to work, while idleFor moves the
		// looper's simulated clock. The loop never ends if the splash never starts an activity.
		while ((next = shadowOf(logo).getNextStartedActivity()) == null) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The splash finishes itself as it hands over, so it does not stay in the back stack.
		assertTrue(logo.isFinishing());
		assertEquals(TitleActivity.class.getName(), next.getComponent().getClassName());
		// Building from the splash's intent gives the title the extras the splash put on it.
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class, next).setup().get();
		idle();
		return title;
	}

	String medal() {
		// Returns null if no medal count has been saved yet.
		return A_NenshoUtil.load_profile(ctx, "medal", null);
	}

	static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.message)).getText().toString();
	}

	static void ok(Dialog d) {
		// The idle lets the next step of the sequence show its dialog before the caller looks for
		// it.
		d.findViewById(R.id.positive_button).performClick();
		idle();
	}

	@Test
	public void first_start_gives_the_medals_once_then_asks_for_the_microphone() throws Exception {
		TitleActivity title = start();
		assertNotNull(title.findViewById(R.id.title_menu));
		// The title stores the display size in its statics; they are compared after truncation to
		// int.
		assertEquals(A_Util.getDisplaySize(title).x, (int) TitleActivity.g_disp_w);
		assertEquals(A_Util.getDisplaySize(title).y, (int) TitleActivity.g_disp_h);
		// Episode 0 starts locked (-1) after a first start.
		assertEquals("-1", A_DB.return_sql_result(ctx, "addon_0", "enabled", "addon_code_android = 'epsode_00_00'"));
		assertEquals("100", medal());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(title.getString(R.string.get_medal100), message(d));
		ok(d);
		// OK closes the medal dialog, and the next latest dialog must be the microphone
		// explanation.
		assertFalse(d.isShowing());
		d = ShadowDialog.getLatestDialog();
		assertEquals(title.getString(R.string.permission_message), message(d));
		ok(d);
		// Only RECORD_AUDIO is requested, after the explanation is confirmed.
		assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO }, shadowOf(title).getLastRequestedPermission().requestedPermissions);

		// the next start gives no medals; the sequence goes on to the microphone
		title = start();
		// The count is still 100: the first-play medals were not given a second time.
		assertEquals("100", medal());
		assertEquals(title.getString(R.string.permission_message), message(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void a_later_start_reports_the_last_crash_and_rewards_reached_goals_once() throws Exception {
		start();
		A_NenshoUtil.save_profile(ctx, "first_start", "false"); // the story has begun: no profile over the title
		// The saved system handler is restored in finally; the recorder set up next stands for
		// whatever handler MyUncaughtExceptionHandler finds installed.
		Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> passed_on = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				passed_on.add(e);
			}
		});
		try {
			// as MainActivity installs it: the crash is kept, then passed on
			Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(ctx));
			// One crash goes through the app's handler; passed_on must then hold exactly it, which
			// shows the handler passed it on.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(system);
		}
		assertEquals(1, passed_on.size());
		// Goal count 500 for counter 0 reaches the 100 and 500 goals.
		A_Data.saveStringData(ctx, "goal_count_0", "500"); // sit-ups: goals 100 and 500 reached, 3000 not
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

		TitleActivity title = start();
		// 100 from the first start, plus 10 and 30 for the two goals, gives 140.
		assertEquals("140", medal());
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		Dialog report = null;
		// Scans all dialogs shown so far and keeps the last whose message is the bug report text.
		for (Dialog d : shown) if (message(d).equals(title.getString(R.string.bug_report_message))) report = d;
		ok(report);
		// The started intent is a chooser; the send intent inside it, under EXTRA_INTENT, must
		// carry the exception's text.
		Intent send = shadowOf(title).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));

		// one notice a reached goal, closing each
		ViewGroup content = (ViewGroup) title.findViewById(android.R.id.content);
		List<String> notices = new ArrayList<String>();
		// Each notice is added to the content view on top of its single original child, so the
		// topmost is closed until only that child remains; the 500 notice is on top and comes
		// first.
		while (content.getChildCount() > 1) {
			View alert = content.getChildAt(content.getChildCount() - 1);
			notices.add(((TextView) alert.findViewById(R.id.messageLabel)).getText() + " " + ((TextView) alert.findViewById(R.id.subLabel)).getText());
			alert.findViewById(R.id.close_button).performClick();
			idle();
		}
		assertEquals("[腹筋を累計500回 メダルを30枚獲得しました！, 腹筋を累計100回 メダルを10枚獲得しました！]", notices.toString());

		// nothing twice: no report, no reward
		int dialogs = ShadowDialog.getShownDialogs().size();
		// A fourth start must add no medals, no dialog and no notice view.
		title = start();
		assertEquals("140", medal());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(1, ((ViewGroup) title.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void in_english_the_goal_notice_and_the_menu_read_english() throws Exception {
		start();
		A_NenshoUtil.save_profile(ctx, "first_start", "false");
		// Language mode 2 switches the goal notice and the menu labels to English, as the
		// assertions below check.
		A_NenshoUtil.save_profile(ctx, "language_mode", "2");
		A_Data.saveStringData(ctx, "goal_count_2", "100");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		TitleActivity title = start();
		ViewGroup content = (ViewGroup) title.findViewById(android.R.id.content);
		// The goal notice is the topmost child of the content view.
		View alert = content.getChildAt(content.getChildCount() - 1);
		assertEquals("100 squats in total", ((TextView) alert.findViewById(R.id.messageLabel)).getText().toString());
		assertEquals("Story", ((TextView) title.findViewById(R.id.story_button)).getText().toString());
		assertEquals("Share", ((TextView) title.findViewById(R.id.share_button)).getText().toString());
	}

	@Test
	public void a_purchase_answered_unpaid_leaves_the_addon_locked_and_one_set_paid_unlocks_it() {
		// No splash runs here, so the package name and the database are set up directly.
		A_NenshoUtil.set_package_name(ctx);
		A_DB.setDatabase(ctx);
		final List<String> refreshed = new ArrayList<String>();
		// Records action=command for each local broadcast, so the refresh broadcasts can be
		// counted.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				refreshed.add(intent.getAction() + "=" + intent.getStringExtra("command"));
			}
		};
		for (String action : new String[] { "shop_fragment", "shop_category_fragment", "traning_chara_fragment", "traning_costume_fragment" }) {
			LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, new IntentFilter(action));
		}
		// Creating the title already broadcasts a refresh to each of the four actions.
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get(); // the store's answers come on the looper
		assertEquals("[shop_fragment=refresh, shop_category_fragment=refresh, traning_chara_fragment=refresh, traning_costume_fragment=refresh]", refreshed.toString());
		assertNull(ShadowDialog.getLatestDialog()); // no start-up sequence without "title"

		// With bought null the purchase is answered unpaid: the table flag stays -1 and the
		// add-on's preferences file gets no entry.
		title.on_app_purchase("epsode_00_00");
		idle();
		assertEquals("-1", A_DB.return_sql_result(ctx, "addon_0", "enabled", "addon_code_android = 'epsode_00_00'"));
		// Each add-on table has a preferences file named after the plist name and the table.
		String addon_0 = A_NenshoUtil.plist_name + "_addon_0.plist";
		assertNull(ctx.getSharedPreferences(addon_0, 0).getString("epsode_00_00", null));

		PaidStore.bought = new HashSet<String>();
		// Paid this time: the flag becomes "0" in both the table and the preferences, and only for
		// this code, not for epsode_01_00.
		title.on_app_purchase("epsode_00_00");
		idle();
		assertEquals("0", A_DB.return_sql_result(ctx, "addon_0", "enabled", "addon_code_android = 'epsode_00_00'"));
		assertEquals("0", ctx.getSharedPreferences(addon_0, 0).getString("epsode_00_00", null));
		assertEquals("-1", A_DB.return_sql_result(ctx, "addon_0", "enabled", "addon_code_android = 'epsode_01_00'"));
		// Four broadcasts at creation and four more over the two purchases make 8.
		assertEquals(8, refreshed.size());
	}
}
