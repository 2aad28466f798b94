/*
 * Robolectric tests of the title menu's shop that click through the real fragments and read the
 * results back from the database and the profile. Before each test, the static database helper and
 * add-on code list are reset, language and package name are set again, the database is opened, and
 * a fresh TitleActivity is built and the main looper drained. The helpers must be used in order:
 * open_shop picks the paid or medal shop, tap_row opens a category, and buy finds an add-on's
 * button by its purchase code. The shadow PaidStore's static bought field decides whether a paid
 * purchase counts, and @After puts it back to null.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shop from the title menu: medal exchange, paid purchase through the buy button, restore. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaidStore.class, instrumentedPackages = "org.onepf.oms")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {
	TitleActivity title;

	@Before
	public void open_title() {
		// Both are statics, so they are cleared before setDatabase runs again; otherwise a helper
		// from an earlier test would be reused.
		A_DB.mDbHelper = null;
		InAppConfig.addon_code.clear();
		A_PointSystem.change_language_mode(RuntimeEnvironment.getApplication());
		A_NenshoUtil.set_package_name(RuntimeEnvironment.getApplication());
		A_DB.setDatabase(RuntimeEnvironment.getApplication());
		title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		// Runs the work that activity setup posted, so the title menu is complete before a test
		// clicks it.
		idle();
	}

	@After
	public void unpaid() {
		// A static on the shadow class: leaving a set here would make the next test's purchases
		// count as paid.
		PaidStore.bought = null;
	}

	static void idle() {
		// Runs every task already due on the main looper; clicks post their fragment transactions
		// and dialogs, so assertions made without this would see the old screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The title menu's shop entry, then the paid (0) or medal (1) shop. */
	void open_shop(int kind, String png) throws Exception {
		title.findViewById(R.id.shop_button).performClick();
		idle();
		if (png != null) StartExample.save_png(title, png);
		// Kind 0 clicks traning_category_button_0 and any other value clicks button_1; the select
		// fragment must have been committed, which the idle above ensures.
		top("shop_select_fragment").findViewById(kind == 0 ? R.id.traning_category_button_0 : R.id.traning_category_button_1).performClick();
		idle();
	}

	View top(String tag) {
		// If no fragment has this tag yet, f is null and the next line throws, failing the test.
		Fragment f = title.getSupportFragmentManager().findFragmentByTag(tag);
		return f.getView();
	}

	ListView list(String tag) {
		ListView list = (ListView) top(tag).findViewById(R.id.shop_category_view);
		// An empty list means the rows have not been laid out yet; getChildAt would then return
		// null.
		assertTrue(list.getChildCount() > 0);
		return list;
	}

	void tap_row(String tag, int position) {
		ListView list = list(tag);
		// The position is passed as both the position and the row id.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	/** The row of the add-on with this store code. */
	View row(String code) {
		ListView list = list("shop_fragment");
		// Child i is taken as item i, which holds only while the list is scrolled to its top; a
		// row off screen is not found and the code is reported in the AssertionError.
		for (int i = 0; i < list.getChildCount(); i++) {
			EpisodeItem item = (EpisodeItem) list.getItemAtPosition(i);
			if (code.equals(item.purchase_code)) return list.getChildAt(i);
		}
		throw new AssertionError(code);
	}

	Button buy(String code) {
		return (Button) row(code).findViewById(R.id.purchase_button);
	}

	static String enabled(String table, String code) {
		// The code is pasted into the where clause. The tests read the result as "-1" for a locked
		// add-on and "0" for an unlocked one.
		return A_DB.return_sql_result(RuntimeEnvironment.getApplication(), table, "enabled", "addon_code_android = '" + code + "'");
	}

	static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.message)).getText().toString();
	}

	static void press(Dialog d, int button) {
		d.findViewById(button).performClick();
		idle();
	}

	int shown(int message) {
		int n = 0;
		// Counts every dialog shown since the test began, not only open ones, so a message shown
		// twice gives 2.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (message(d).equals(title.getString(message))) n++;
		return n;
	}

	@Test
	public void a_medal_exchange_takes_the_coins_and_unlocks_and_too_few_medals_unlock_nothing() throws Exception {
		A_NenshoUtil.save_profile(title, "medal", "350");
		// With a null coin the row's button label is empty, and the click at the end of this test
		// does nothing.
		A_DB.exec_sql(title, "update addon_0 set coin = null where addon_code_android = 'epsode_02_00'"); // no medal price
		open_shop(1, "target/shop_1_select.png");
		StartExample.save_png(title, "target/shop_2_category.png");
		tap_row("shop_category_fragment", 0); // stories
		TextView coins = (TextView) top("shop_fragment").findViewById(R.id.coin_text);
		assertEquals("所持メダル：350枚", coins.getText().toString());
		assertEquals("300", buy("epsode_00_00").getText().toString()); // the coin column
		StartExample.save_png(title, "target/shop_3_medal.png");

		buy("epsode_00_00").performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The confirmation shows the price of 300 medals, formatted into the medal_purchase_title
		// string.
		assertEquals(String.format(title.getString(R.string.medal_purchase_title), 300), message(ask));
		press(ask, R.id.positive_button);
		// 350 − 300 = 50 medals left, and the episode's enabled flag goes from -1 to 0.
		assertEquals("50", A_NenshoUtil.load_profile(title, "medal", null));
		assertEquals("0", enabled("addon_0", "epsode_00_00"));
		assertEquals("所持メダル：50枚", coins.getText().toString());
		assertEquals(title.getString(R.string.purchased), buy("epsode_00_00").getText().toString());
		assertFalse(buy("epsode_00_00").isEnabled());

		// This row costs more than the 50 medals left, so only the not-enough dialog appears and
		// nothing is spent or unlocked.
		buy("epsode_01_00").performClick();
		Dialog short_of = ShadowDialog.getLatestDialog();
		assertEquals(title.getString(R.string.medal_not_enough), message(short_of));
		press(short_of, R.id.positive_button);
		assertEquals("50", A_NenshoUtil.load_profile(title, "medal", null));
		assertEquals("-1", enabled("addon_0", "epsode_01_00"));
		assertTrue(buy("epsode_01_00").isEnabled());

		buy("epsode_02_00").performClick(); // its empty label: nothing to exchange
		// No new dialog appears, so the latest is still the not-enough one from before.
		assertSame(short_of, ShadowDialog.getLatestDialog());
		assertEquals("-1", enabled("addon_0", "epsode_02_00"));
	}

	@Test
	public void a_paid_purchase_stays_locked_unpaid_and_unlocks_paid_refreshing_the_list() throws Exception {
		// The button reads the cached price under "addon_price_" plus the purchase code.
		A_Data.saveStringData(title, "addon_price_chacter_01", "¥360"); // as a store's query would cache it
		open_shop(0, null);
		tap_row("shop_category_fragment", 1); // characters
		assertEquals("¥360", buy("chacter_01").getText().toString());
		assertEquals(View.GONE, top("shop_fragment").findViewById(R.id.coin_text).getVisibility());
		StartExample.save_png(title, "target/shop_4_paid.png");

		// While bought is null, the store answers unpaid: a toast naming the code appears and the
		// row stays locked and clickable.
		buy("chacter_01").performClick();
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("chacter_01"));
		assertEquals("-1", enabled("addon_1", "chacter_01"));
		assertTrue(buy("chacter_01").isEnabled());

		// Any non-null set counts as paid. Only the clicked add-on is unlocked, and a purchase
		// does not trigger the restore message.
		PaidStore.bought = new HashSet<String>();
		buy("chacter_01").performClick();
		idle();
		assertEquals("0", enabled("addon_1", "chacter_01"));
		assertEquals(title.getString(R.string.purchased), buy("chacter_01").getText().toString());
		assertEquals("-1", enabled("addon_1", "chacter_02"));
		assertEquals(0, shown(R.string.restore_successful));
	}

	@Test
	public void a_restore_shows_its_message_once_and_a_cancelled_one_nothing() throws Exception {
		open_shop(0, null);
		// Row 3 is the restore entry; it asks for confirmation before doing anything.
		tap_row("shop_category_fragment", 3);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(title.getString(R.string.restore_purchase_message), message(ask));
		press(ask, R.id.cancel_button);
		// A refresh after a cancelled restore must not bring up the success message.
		title.refresh(); // e.g. after a purchase
		idle();
		assertEquals(0, shown(R.string.restore_successful));

		// The store reports chacter_02 as owned. Confirming the restore unlocks it and shows the
		// message once, and the refresh that follows does not show it again.
		PaidStore.bought = new HashSet<String>(Arrays.asList("chacter_02")); // bought before
		tap_row("shop_category_fragment", 3);
		press(ShadowDialog.getLatestDialog(), R.id.positive_button);
		assertEquals("0", enabled("addon_1", "chacter_02"));
		assertEquals(1, shown(R.string.restore_successful));
		title.refresh();
		idle();
		assertEquals(1, shown(R.string.restore_successful));
	}
}
