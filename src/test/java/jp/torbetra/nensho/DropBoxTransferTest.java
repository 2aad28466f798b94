/*
 * Drives UploadDropBox and DownloadDropBox against a DropboxAPI built on an empty anonymous
 * Session, with a DropBoxFragment on screen to show their progress. The run helper starts each
 * AsyncTask, then alternates idling the main looper with short sleeps so the background work and
 * the main-thread callbacks both make progress. The tests check a round trip of 300000 random
 * bytes, the toast and fragment state when each task ends, and the download callback's result.
 * They also check that failed downloads leave the local file as it was.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** UploadDropBox and DownloadDropBox with their progress on DropBoxFragment (the caller's part: the session and the screen). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DropBoxTransferTest {
	FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	DropboxAPI<Session> api = new DropboxAPI<Session>(new Session() {});
	/**
	 * Holds the download callback's value; null means the callback has not run yet.
	 */
	Boolean[] result = { null };

	DropBoxFragment show() {
		DropBoxFragment f = new DropBoxFragment();
		act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).addToBackStack(null).commit();
		// Runs the commit now, so getView has the fragment's layout before a task starts.
		act.getSupportFragmentManager().executePendingTransactions();
		return f;
	}

	/** Runs the task in the background and the main looper until it has finished. */
	void run(AsyncTask<Void, Long, Boolean> task) throws InterruptedException {
		task.execute();
		// Tries at most 1000 rounds of about 10 ms, roughly ten seconds, and then goes on without
		// failing.
		for (int i = 0; i < 1000 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle runs the callbacks that were posted as the task finished.
		shadowOf(Looper.getMainLooper()).idle();
	}

	DownloadDropBox download(String dir, File file) {
		DownloadDropBox task = new DownloadDropBox(act, api, dir, file);
		task.setOnCallBack(new DownloadDropBox.CallBackTask() {
			@Override
			public void CallBack(boolean ok) {
				result[0] = ok;
			}
		});
		return task;
	}

	static ProgressBar bar(DropBoxFragment f) {
		return (ProgressBar) f.getView().findViewById(R.id.graph);
	}

	@Test
	public void upload_then_download_gives_back_the_same_bytes() throws Exception {
		byte[] data = new byte[300000];
		// The fixed seed makes the same bytes on every run.
		new Random(7).nextBytes(data);
		File local = new File(act.getFilesDir(), "nensho.dat");
		Files.write(local.toPath(), data);

		DropBoxFragment up = show();
		ProgressBar up_bar = bar(up);
		run(new UploadDropBox(act, api, "/backup/", local));
		assertEquals(act.getString(R.string.dropbox_complete), ShadowToast.getTextOfLatestToast());
		// After the upload the bar is full, and the fragment has been removed.
		assertEquals(100, up_bar.getProgress());
		assertFalse(up.isAdded());

		// Overwrites the file with three bytes so the download has to replace its content.
		Files.write(local.toPath(), new byte[] { 1, 2, 3 });
		DropBoxFragment down = show();
		run(download("/backup/", local));
		assertEquals(Boolean.TRUE, result[0]);
		assertArrayEquals(data, Files.readAllBytes(local.toPath()));
		// the download fills the first half of the bar, and the screen stays to show the extraction
		assertEquals(50, bar(down).getProgress());
		assertEquals(act.getString(R.string.dl_extracting), ((TextView) down.getView().findViewById(R.id.download_now)).getText().toString());
		assertTrue(down.isAdded());

		Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		act.getWindow().getDecorView().draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/dropbox_fragment_layout.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void a_missing_remote_file_ends_in_its_error_and_leaves_the_local_file() throws Exception {
		File local = new File(act.getFilesDir(), "nensho.dat");
		Files.write(local.toPath(), new byte[] { 1, 2, 3 });
		DropBoxFragment down = show();
		// First a remote folder that does not exist.
		run(download("/nowhere/", local));
		assertEquals(Boolean.FALSE, result[0]);
		assertEquals(act.getString(R.string.dropbox_error_filenot), ShadowToast.getTextOfLatestToast());
		assertFalse(down.isAdded());
		// a folder without the file
		result[0] = null;
		run(download("/", local));
		assertEquals(Boolean.FALSE, result[0]);
		assertEquals(act.getString(R.string.dropbox_error_filenot), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(local.toPath()));
	}

	@Test
	public void a_local_file_that_cannot_be_opened_ends_in_a_toast_that_names_it() throws Exception {
		File local = new File(act.getFilesDir(), "nensho.dat");
		Files.write(local.toPath(), new byte[] { 1, 2, 3 });
		// This first upload puts a copy at /backup/ so the later download finds a remote file.
		run(new UploadDropBox(act, api, "/backup/", local));
		// The parent folder gone does not exist, so opening this path fails for both upload and
		// download.
		File gone = new File(act.getFilesDir(), "gone/nensho.dat");
		run(new UploadDropBox(act, api, "/backup/", gone));
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast != null && toast.contains(gone.getPath()));
		// the remote file is there, the local folder is not
		run(download("/backup/", gone));
		assertEquals(Boolean.FALSE, result[0]);
		toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast != null && toast.contains(gone.getPath()));
	}
}
