/*
 * Tests of PopDLAlert and A_DownloadAssist against a local HTTP server whose packs come from the
 * packs map, which each test fills before a download starts. start reopens the database, starts
 * the server and points the nensho.download.url system property at it; stop clears the property
 * and stops the server. The waits sleep 10 ms as well as idling the looper, so the download's own
 * work can move on between rounds; they give up after 1000 rounds. The tests then compare the
 * files folder with the lists that the screens check.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

import localserver.LocalServer;
import localserver.VoicePackServer;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A missing voice pack through PopDLAlert and A_DownloadAssist, from the replacement server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoicePackDownloadTest {
	/**
	 * Built when each test instance is created, so every test has its own activity and files
	 * folder.
	 */
	FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	/**
	 * Maps a pack name to the file paths that the server puts in its archive; the map is handed to
	 * the server.
	 */
	Map<String, List<String>> packs = new HashMap<String, List<String>>();
	VoicePackServer server = new VoicePackServer(packs);

	@Before
	public void start() throws Exception {
		A_DB.mDbHelper = null;
		A_DB.setDatabase(act);
		server.start();
		// Download URLs are this base with "ogg/" added.
		System.setProperty("nensho.download.url", server.base_url() + "ogg/");
	}

	@After
	public void stop() {
		System.clearProperty("nensho.download.url");
		server.stop();
	}

	/** The paths a screen checks under the files folder: column col of table, as ProfileFragment.check_file_data builds them. */
	List<String> listed(String table, String col, String lang, int mode) {
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		Cursor c = db.query(table, new String[] { col }, null, null, null, null, null);
		List<String> l = new ArrayList<String>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			// For a voice column, lang ja, mode 1 and voice v give voice/ja/traning/1/ja_v.ogg;
			// any other column keeps the stored path with .m4a changed to .ogg, and lang is not
			// used.
			l.add(col.equals("voice") ? "voice/" + lang + "/traning/" + mode + "/" + lang + "_" + c.getString(0) + ".ogg" : c.getString(0).replace(".m4a", ".ogg"));
		}
		c.close();
		db.close();
		return l;
	}

	List<String> missing(List<String> paths) {
		List<String> l = new ArrayList<String>();
		// A path counts as missing when A_File.returnFile is false for the files folder plus that
		// path.
		for (String p : paths) if (!A_File.returnFile(act.getFilesDir() + "/" + p)) l.add(p);
		return l;
	}

	/** Shows the dialog as the screens' pop_dl_fragment does. */
	PopDLAlert show(String name) {
		PopDLAlert dialog = new PopDLAlert(act);
		// dl_file names the pack to fetch, e.g. ja_traning_1.
		dialog.dl_file = name;
		dialog.show_dialog(act);
		// Runs the work that show_dialog posted, so the dialog is up before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** Runs the looper until the dialog closes. */
	void finish(PopDLAlert dialog) throws Exception {
		// At most 1000 rounds of 10 ms sleep and 100 ms of looper time each.
		for (int i = 0; i < 1000 && dialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertFalse(dialog.isShowing());
	}

	@Test
	public void missing_pack_downloads_extracts_and_passes_the_screens_check() throws Exception {
		List<String> files = listed("ja_traning_1", "file", null, 0);
		List<String> voices = listed("voice_collection_1_ja", "voice", "ja", 1);
		assertFalse(files.isEmpty());
		// Before the download, every listed file must be missing.
		assertEquals(files, missing(files));
		packs.put("ja_traning_1", files);

		PopDLAlert dialog = show("ja_traning_1");
		assertTrue(dialog.isShowing());
		assertEquals(act.getString(R.string.dl_downloading), PopDLAlert.progress_text.getText().toString());
		assertTrue(((AnimationDrawable) dialog.findViewById(R.id.image).getBackground()).isRunning());
		View decor = dialog.getWindow().getDecorView();
		// The dialog's window is drawn into a bitmap and written to target/popup_dl_layout.png.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/popup_dl_layout.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		finish(dialog);
		// CollectionActivity's check (the pack's file list) and TraningFragment's and the alarm's (its voice list)
		assertEquals(new ArrayList<String>(), missing(files));
		assertEquals(new ArrayList<String>(), missing(voices));
		// The temporary archive is removed, and success shows no toast.
		assertFalse(new File(act.getFilesDir(), "tmp_0.zip").exists());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void unknown_pack_and_bad_archive_end_in_their_toast_with_nothing_extracted() throws Exception {
		// 404 on every server of the list
		finish(show("ja_episode_0"));
		// A pack the server does not know ends with the dl_error toast.
		assertEquals(act.getString(R.string.dl_error), ShadowToast.getTextOfLatestToast());
		// an entry that would land outside the files folder: the unzip error
		packs.put("ja_episode_0", Arrays.asList("voice/ja/story/00/ja_cv_m_00_001.ogg", "../outside.ogg"));
		finish(show("ja_episode_0"));
		assertEquals(act.getString(R.string.dl_networkerror), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(act.getFilesDir(), "voice").exists());
		assertFalse(new File(act.getFilesDir().getParentFile(), "outside.ogg").exists());
		assertFalse(new File(act.getFilesDir(), "tmp_0.zip").exists());
	}

	@Test
	public void a_password_archive_extracts_with_the_password_handed_in() throws Exception {
		File sound = new File(act.getCacheDir(), "ja_pw.ogg");
		// 12000 zero bytes, stored uncompressed in a zip encrypted with the password "pw".
		Files.write(sound.toPath(), new byte[12000]);
		ZipParameters p = new ZipParameters();
		p.setCompressionMethod(Zip4jConstants.COMP_STORE);
		p.setEncryptFiles(true);
		p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		p.setPassword("pw");
		File zip = new File(act.getCacheDir(), "locked.zip");
		new ZipFile(zip).addFile(sound, p);
		final byte[] body = Files.readAllBytes(zip.toPath());
		// Answers every path with the same zip.
		LocalServer locked = new LocalServer() {
			@Override
			protected void serve(HttpExchange ex, String path) throws IOException {
				reply(ex, 200, "application/zip", body);
			}
		}.start();
		System.setProperty("nensho.download.url", locked.base_url());
		final List<String> said = new ArrayList<String>();
		// Collects, in order, the command extra of each broadcast sent under the action "locked",
		// the name given to A_DownloadAssist.
		LocalBroadcastManager.getInstance(act).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				said.add(intent.getStringExtra("command"));
			}
		}, new IntentFilter("locked"));
		// No dialog is shown in this test, so the static progress views are set by hand.
		PopDLAlert.progress_bar = new ProgressBar(act);
		PopDLAlert.progress_text = new TextView(act);

		new A_DownloadAssist(act, "locked", new ArrayList<String>(Arrays.asList("locked.zip")), new ArrayList<String>(Arrays.asList((String) null)), true, "pw");
		for (int i = 0; i < 1000 && !said.contains("-100"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		locked.stop();
		// The commands must come as 100, 0 and then -100, and the entry must be extracted whole
		// into the files folder.
		assertEquals(Arrays.asList("100", "0", "-100"), said);
		assertEquals(12000, new File(act.getFilesDir(), "ja_pw.ogg").length());
	}
}
