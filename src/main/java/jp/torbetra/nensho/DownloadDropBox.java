/*
 * Background task that downloads one file from a Dropbox folder into a local file and reports the
 * outcome. doInBackground lists the folder, finds the file's size, then streams it into the local
 * file while progress goes out through publishProgress. onProgressUpdate and onPostExecute turn
 * these into local broadcasts with the action "DropBoxFragment", which DropBoxFragment receives.
 * On failure, a message is kept in mErrorMsg and shown as a toast. In both cases the CallBackTask
 * passed to setOnCallBack is called last, so it must be set before the task finishes.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ドロップボックスからのダウンロード・タスク
 * 
 */
public class DownloadDropBox extends AsyncTask<Void, Long, Boolean> {

	private Context mContext;
	private DropboxAPI<?> mApi;
	private String mPath;
	private File mFile;

	private long mFileLen;
	private String mErrorMsg;

	/**
	 * Checked in the progress listener; once it is set, the output stream is closed there, so
	 * later writes to it throw and the transfer ends early.
	 */
	public boolean mCanceled = false;
	private CallBackTask callbacktask;

	DropboxAPI.DropboxFileInfo mDownloaded;

	public DownloadDropBox(Context context, DropboxAPI<?> api, String dropboxPath, File file) {
		// We set the context this way so we don't accidentally leak activities
		mContext = context.getApplicationContext();

		mApi = api;
		mPath = dropboxPath;
		mFile = file;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// mPath is joined to the file name with no separator added, so it has to end with one:
			// a folder "/x/" and a file "a.db" give "/x/a.db".
			String path = mPath + mFile.getName();

			// ディレクトリでない場合は無効とする
			DropboxAPI.Entry dirent = mApi.metadata(mPath, 1000, null, true, null);
			if (!dirent.isDir || dirent.contents == null) {
				// It's not a directory, or there's nothing in it
				mErrorMsg = "File or empty directory";
				return false;
			}

			// コンテンツを調べる
			for (DropboxAPI.Entry ent : dirent.contents) {
				// The remote size comes from the entry whose name matches. It stays 0 when no
				// entry matches, and a remote file of 0 bytes is then handled the same way as a
				// missing one.
				if (ent.fileName().equals(mFile.getName())) {
					mFileLen = ent.bytes;

					break;
				}
			}

			// Opened only once the listing shows the remote file, so a failed download leaves the local
			// file as it was. FileNotFoundException gives its own message.
			if (mFileLen == 0) { mErrorMsg = mContext.getString(R.string.dropbox_error_filenot); return false; }
			final FileOutputStream mFos = new FileOutputStream(mFile);
			try {
				// ここでダウンロードする
				mDownloaded = mApi.getFile(path, null, mFos, new ProgressListener() {
					@Override
					public long progressInterval() {
						// 0.5 sec
						return 500;
					}

					// Called about every 500 ms with bytes done and the total; onProgressUpdate
					// scales these to 0..50, so 300 of 1200 bytes sends "12".
					@Override
					public void onProgress(long bytes, long total) {
						// bytes , total
						publishProgress(bytes, total);
						if (mCanceled && mFos != null) {
							try {
								mFos.close();
							} catch (IOException e) {
							}
						}
					}
				});
			} finally {
				try {
					// Closing a FileOutputStream a second time has no effect, so this close also
					// works after a cancel has already closed the stream.
					mFos.close();
				} catch (IOException e) {
				}
			}

			return true;

		} catch (DropboxUnlinkedException e) {
			mErrorMsg = mContext.getString(R.string.dropbox_error_unlink);
		} catch (DropboxFileSizeException e) {
			mErrorMsg = mContext.getString(R.string.dropbox_error_sizeover);
		} catch (DropboxPartialFileException e) {
			mErrorMsg = mContext.getString(R.string.dropbox_error_cancel);
		} catch (DropboxServerException e) {
			// ここからサーバーエラー
			if (e.error == DropboxServerException._401_UNAUTHORIZED) {
				// Unauthorized
			} else if (e.error == DropboxServerException._403_FORBIDDEN) {
				// Not allowed to access this
			} else if (e.error == DropboxServerException._404_NOT_FOUND) {
				// path not found
				mErrorMsg = mContext.getString(R.string.dropbox_error_filenot);
			} else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE) {
				// user is over quota
			} else if (e.error == DropboxServerException._404_NOT_FOUND) {
				// Path or revision doesn't exist
			} else {
				// Something else
			}
			// This gets the Dropbox error, translated into the user's language
			if (mErrorMsg == null) mErrorMsg = e.body.userError;
			// Only a 404 sets a message of its own; any other server error falls back to the
			// server's user-facing text, and then to its raw error text.
			if (mErrorMsg == null) {
				mErrorMsg = e.body.error;
			}
		} catch (DropboxIOException e) {
			mErrorMsg = mContext.getString(R.string.dropbox_error_notconnect);
		} catch (DropboxParseException e) {
			mErrorMsg = mContext.getString(R.string.dropbox_error_server);
		} catch (DropboxException e) {
			// Unknown error
			mErrorMsg = mContext.getString(R.string.dropbox_error_unknown);
		} catch (FileNotFoundException e) {
			mErrorMsg = e.getLocalizedMessage();
		}
		return false;
	}

	// ---------------------------------------------------------------------------------------
	// 受け取り側へ通知する
	private void sendMessage(String command, String data) {
		MyLog.show(this, "Broadcasting message");
		// DropBoxFragment registers its receiver for this action string; command is "progress" or
		// "finish", and message carries the number as text.
		Intent intent = new Intent("DropBoxFragment");
		intent.putExtra("command", command);
		intent.putExtra("message", data);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	// ---------------------------------------------------------------------------------------
	// ダウンロードの進捗を受け取り側へ通知する
	@Override
	protected void onProgressUpdate(Long... progress) {
		// 進捗を0〜50の範囲で通知する
		sendMessage("progress", ((int) (50.0F * progress[0] / progress[1]) + ""));
	}

	// ---------------------------------------------------------------------------------------
	// ダウンロード終了時(成功・失敗とも)に呼ばれる
	@Override
	protected void onPostExecute(Boolean result) {
		if (!result) {
			sendMessage("finish", "-100");
			showToast(mErrorMsg);
		} else {
			sendMessage("finish", "100");
		}
		// Called after the finish broadcast and the toast, then cleared so the task no longer
		// holds the callback object.
		callbacktask.CallBack(result);
		callbacktask = null;

	}

	// ---------------------------------------------------------------------------------------
	// Toast表示
	private void showToast(String msg) {
		Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		error.show();
	}

	// ---------------------------------------------------------------------------------------
	// ViewController側からこの、クラスへの連絡用
	public static class CallBackTask {
		// ---------------------------------------------------
		public void CallBack(boolean result) {

		}

		// -------------------------------------
		// コールバック
		public void CallProgress(Integer progress) {

		}
	}

	// ---------------------------------------------------------------------------------------
	public void setOnCallBack(CallBackTask callback) {
		// Must be called before the task finishes, since onPostExecute calls this object with no
		// null check.
		callbacktask = callback;
	}
}
