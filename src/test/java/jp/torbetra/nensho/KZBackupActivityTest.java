/*
 * End-to-end tests of KZBackupActivity's send and restore against a BackupServer whose address is
 * passed through the nensho.backup.url system property. send goes from TitleActivity's backup
 * entry to the send button and reads the 18-character id and 8-character password from the result
 * dialog. restore types them into a new KZBackupActivity and returns the final dialog's message,
 * following it to TitleActivity on success. Between the two, preferences, files and the database
 * are wiped to stand for a fresh install. A last test calls KZBackup's zip and unzip directly,
 * including an archive using the older standard encryption.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import LanvaVan.KZBackup;

import localserver.BackupServer;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Send and restore through KZBackupActivity's buttons, with the backup server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KZBackupActivityTest {
	static {
		// KZBackup reads the address once, so one server serves every test of the run
		if (System.getProperty("nensho.backup.url") == null) {
			try {
				// start is chained before base_url, so the address comes from a running server. A
				// failure here becomes an Error in the static initializer and stops the class from
				// loading.
				System.setProperty("nensho.backup.url", new BackupServer().start().base_url());
			} catch (Exception e) {
				throw new Error(e);
			}
		}
	}

	Context ctx;

	@Before
	public void open() {
		// A_DB.mDbHelper is a static field that outlives each test, so it is cleared before
		// setDatabase runs with this test's application.
		ctx = RuntimeEnvironment.getApplication();
		A_NenshoUtil.set_package_name(ctx);
		A_DB.mDbHelper = null;
		A_DB.setDatabase(ctx);
	}

	/** Runs the main looper while the background tasks work, until a new dialog shows; its message. */
	static String next_message(Dialog before) throws InterruptedException {
		// Tries up to 1000 rounds of idling and a 10 ms sleep, about ten seconds. A dialog counts
		// only if it is showing and differs from before, so one left by an earlier step is
		// ignored.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			// The message is read from R.id.message, so only dialogs that have that view can be
			// awaited here.
			if (d != null && d != before && d.isShowing()) return ((TextView) d.findViewById(R.id.message)).getText().toString();
			Thread.sleep(10);
		}
		throw new AssertionError("no dialog");
	}

	static void click(Activity act, int text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the string. get(0) throws if
		// nothing matched.
		act.getWindow().getDecorView().findViewsWithText(found, act.getString(text), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	static void png(View v, String name) throws Exception {
		// Idles first so pending layout is done before the view is drawn at its current size.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The title menu's backup entry, then the send button's job; the id and the password as the alert shows them. */
	String[] send() throws Exception {
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		title.findViewById(R.id.backup_button).performClick();
		// The title screen finishes itself and starts KZBackupActivity, which is then built from
		// that same intent.
		assertTrue(title.isFinishing());
		Intent next = shadowOf(title).getNextStartedActivity();
		assertEquals(KZBackupActivity.class.getName(), next.getComponent().getClassName());
		KZBackupActivity act = Robolectric.buildActivity(KZBackupActivity.class, next).setup().get();
		// R.id.front is expected GONE both before and after the send.
		assertEquals(View.GONE, act.findViewById(R.id.front).getVisibility());
		click(act, R.string.backup_send_button);
		String message = next_message(null);
		// The id is 18 characters and the password 8, both from A–Z and 2–9 and each framed by 【
		// and 】. Anything may lie between the two.
		Matcher m = Pattern.compile("【 ([A-Z2-9]{18}) 】[\\s\\S]*【 ([A-Z2-9]{8}) 】").matcher(message);
		assertTrue(message, m.find());
		assertEquals(View.GONE, act.findViewById(R.id.front).getVisibility());
		png(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "kzbackup_sent");
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		return new String[] { m.group(1), m.group(2) };
	}

	/** The receive button's job with the given entry; the message it ends with. */
	String restore(String id, String password, boolean look) throws Exception {
		// Built without an intent, unlike the activity in send.
		KZBackupActivity act = Robolectric.buildActivity(KZBackupActivity.class).setup().get();
		if (look) png(act.getWindow().getDecorView(), "kzbackup_layout");
		click(act, R.string.backup_recieve_button);
		((EditText) act.findViewById(R.id.secret_id)).setText(id);
		((EditText) act.findViewById(R.id.password)).setText(password);
		if (look) png(act.getWindow().getDecorView(), "kzbackup_pass_layout");
		// The current dialog is remembered so next_message waits for a different one.
		Dialog before = ShadowDialog.getLatestDialog();
		act.findViewById(R.id.input_button).performClick();
		String message = next_message(before);
		assertEquals(View.GONE, act.findViewById(R.id.front).getVisibility());
		// Only on success is the dialog closed and TitleActivity expected; any other message is
		// returned with its dialog left open.
		if (message.equals(act.getString(R.string.backup_complete))) {
			ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
			assertEquals(TitleActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
			assertTrue(act.isFinishing());
		}
		return message;
	}

	String training_count() {
		// Reads back the count 42 from the row inserted at timestamp 20240101120000.
		return A_DB.return_sql_result(ctx, "traning_timestamp", "traning_count", "timestamp = '20240101120000'");
	}

	@Test
	public void send_then_restore_on_a_fresh_install_brings_the_data_back() throws Exception {
		A_NenshoUtil.save_profile(ctx, "user_name", "たろう");
		A_NenshoUtil.save_addon_code(ctx, 1, "chacter_01", "0");
		A_NenshoUtil.save_addon_code(ctx, 3, "costume_01", "0");
		A_Data.saveFloatData(ctx, "weight", 61.5f);
		A_NenshoUtil.save_voice_collection(ctx, "0_ja", "on_off", "3", "-1");
		A_Data.saveStringData(ctx, "selected_traning_character", "1");
		// insert or replace keeps exactly one row for this timestamp even if the statement runs
		// again.
		A_DB.exec_sql(ctx, "insert or replace into traning_timestamp(time_group,timestamp,traning_mode,traning_time,traning_count,traning_cal) values('20240101','20240101120000',0,60,42,12.5)");
		String[] sent = send();

		// a fresh install: no preferences, no files, the catalogue copied again
		A_DB.close_db();
		for (File f : new File(ctx.getDataDir(), "shared_prefs").listFiles()) {
			// Clearing through the SharedPreferences API also empties the copy the app holds in
			// memory, not just the file.
			ctx.getSharedPreferences(f.getName().replace(".xml", ""), 0).edit().clear().commit();
		}
		// File.delete removes files and empty folders only; a folder with content is left in
		// place.
		for (File f : ctx.getFilesDir().listFiles()) f.delete();
		A_DB.mDbHelper = null;
		A_DB.setDatabase(ctx);
		// These two checks confirm the wipe before restoring.
		assertNull(A_NenshoUtil.load_profile(ctx, "user_name", null));
		assertNull(training_count());

		assertEquals(ctx.getString(R.string.backup_complete), restore(sent[0], sent[1], true));
		assertEquals("たろう", A_NenshoUtil.load_profile(ctx, "user_name", null));
		// Addon preferences live in per-group files named from plist_name plus an _addon_N.plist
		// suffix.
		assertEquals("0", ctx.getSharedPreferences(A_NenshoUtil.plist_name + "_addon_1.plist", 0).getString("chacter_01", null));
		assertEquals("1", A_Data.loadStringData(ctx, "selected_traning_character"));
		assertEquals("0", ctx.getSharedPreferences(A_NenshoUtil.plist_name + "_addon_3.plist", 0).getString("costume_01", null));
		assertEquals(61.5f, A_Data.loadFloatData(ctx, "weight"), 0);
		assertEquals("-1", ctx.getSharedPreferences(A_NenshoUtil.plist_name + "_voicecollection_0_ja_on_off.plist", 0).getString("3", null));
		assertEquals("42", training_count());
		// the server gives a backup once
		assertEquals(ctx.getString(R.string.backup_nothing), restore(sent[0], sent[1], false));
	}

	@Test
	public void a_wrong_or_malformed_entry_restores_nothing_and_says_so() throws Exception {
		A_NenshoUtil.save_profile(ctx, "user_name", "たろう");
		String[] sent = send();
		A_NenshoUtil.save_profile(ctx, "user_name", "じろう");
		// Only the first character changes, to B when it is A and to A otherwise. Length and
		// alphabet stay valid, so the rejection comes from the server's lookup, giving
		// backup_nothing.
		String other_pass = (sent[1].charAt(0) == 'A' ? "B" : "A") + sent[1].substring(1);
		String other_id = (sent[0].charAt(0) == 'A' ? "B" : "A") + sent[0].substring(1);
		assertEquals(ctx.getString(R.string.backup_nothing), restore(sent[0], other_pass, false));
		assertEquals(ctx.getString(R.string.backup_nothing), restore(other_id, sent[1], false));
		// A 17-character id, or a password that starts with 0 (outside A–Z2–9), gives
		// backup_pass_fail instead.
		assertEquals(ctx.getString(R.string.backup_pass_fail), restore(sent[0].substring(1), sent[1], false));
		assertEquals(ctx.getString(R.string.backup_pass_fail), restore(sent[0], "0" + sent[1].substring(1), false));
		// None of the four failed restores overwrote the profile.
		assertEquals("じろう", A_NenshoUtil.load_profile(ctx, "user_name", null));
	}

	@Test
	public void archives_are_aes_take_a_folder_after_a_file_and_older_zipcrypto_ones_still_open() throws Exception {
		File folder = new File(ctx.getFilesDir(), "in/voice");
		folder.mkdirs();
		Files.write(new File(folder, "ja_01.ogg").toPath(), "ogg".getBytes("UTF-8"));
		File text = new File(ctx.getFilesDir(), "in/profile.txt");
		Files.write(text.toPath(), "user_name\tたろう\tString\n".getBytes("UTF-8"));
		String made = new File(ctx.getFilesDir(), "new.dat").getPath();
		// The text file is listed before the folder; the folder's content lands under its own
		// name, as voice/ja_01.ogg.
		KZBackup.zip(new ArrayList<String>(Arrays.asList(text.getPath(), folder.getPath())), made, "pw", "UTF8");
		for (Object h : new ZipFile(made).getFileHeaders()) {
			// Directory entries are skipped; every file entry must be AES.
			if (!((FileHeader) h).isDirectory()) assertEquals(Zip4jConstants.ENC_METHOD_AES, ((FileHeader) h).getEncryptionMethod());
		}
		ZipParameters older = new ZipParameters();
		older.setEncryptFiles(true);
		// ENC_METHOD_STANDARD builds an archive with the older ZipCrypto encryption for the
		// compatibility check.
		older.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		older.setPassword("pw");
		String old = new File(ctx.getFilesDir(), "old.dat").getPath();
		new ZipFile(old).addFile(text, older);

		File out = new File(ctx.getFilesDir(), "out");
		KZBackup.unzip(made, out.getPath(), "pw");
		// The older archive is unpacked into its own subfolder so both copies of profile.txt can
		// be compared.
		KZBackup.unzip(old, new File(out, "old").getPath(), "pw");
		assertEquals("ogg", new String(Files.readAllBytes(new File(out, "voice/ja_01.ogg").toPath()), "UTF-8"));
		assertArrayEquals(Files.readAllBytes(text.toPath()), Files.readAllBytes(new File(out, "profile.txt").toPath()));
		assertArrayEquals(Files.readAllBytes(text.toPath()), Files.readAllBytes(new File(out, "old/profile.txt").toPath()));
	}
}
