/*
 * Uploads one local file to Dropbox on a background thread, overwriting any file of the same name
 * under the target folder. doInBackground builds the request with a progress listener. Each
 * listener callback goes through publishProgress to onProgressUpdate on the UI thread, which turns
 * the counts into a percentage and broadcasts it locally under the "DropBoxFragment" action. On
 * failure doInBackground leaves a user-facing message in mErrorMsg. onPostExecute sends a final
 * 100 percent and a "finish" broadcast, then shows either a success message or that error in a
 * toast.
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UploadDropBox extends AsyncTask<Void, Long, Boolean> {
	// 必要な情報群
	private DropboxAPI<?> mApi; // Dropbox値
	/**
	 * The file name is joined straight onto this prefix, so the prefix needs its own trailing
	 * separator: "/backup/" with "a.csv" gives "/backup/a.csv".
	 */
	private String mPath; // アップロード先のパス
	private File mFile; // アップロードファイル
	private long mFileLen; // アップロード用の一時的変数

	private Context mContext; // 処理実行時のコンテキスト

	// 結果に応じて表示する用メッセージ
	private DropboxAPI.UploadRequest mRequest;
	/**
	 * Set only on the failure paths of doInBackground and read by onPostExecute when the result is
	 * false.
	 */
	private String mErrorMsg;

	/**
	 * コンストラクタ 必要な変数を初期化
	 */
	public UploadDropBox(Context context, DropboxAPI<?> api, String dropboxpath, File file) {
		// 決まった処理内のコンテキストを保管
		mContext = context.getApplicationContext();
		mFileLen = file.length();
		mApi = api;
		mPath = dropboxpath;
		mFile = file;
	}

	/**
	 * 現在の進捗状態を送信する処理
	 * 
	 * @param command
	 *            なんのデータ送信か(固定値)
	 * @param msg
	 *            メッセージ内容
	 */
	private void sendMessage(String command, String msg) {
		MyLog.show(this, "Broadcasting message");

		// Receivers listen for the "DropBoxFragment" action and read the "command" extra
		// ("progress" or "finish") and the "message" extra, which holds a percentage as text.
		Intent intent = new Intent("DropBoxFragment");
		intent.putExtra("command", command);
		intent.putExtra("message", msg);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

	}

	/**
	 * 実際の処理
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		// Declared outside the try so the finally block can close the stream whichever branch ends
		// the upload.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(mFile);
			String path = mPath + mFile.getName();

			// The request reads from fis, so the stream must stay open until upload() returns; it
			// is closed only in finally.
			mRequest = mApi.putFileOverwriteRequest(path, fis, mFile.length(), new ProgressListener() {
				@Override
				public long progressInterval() {
					return 500; // 進捗状況を送信する間隔 おそらくミリ秒?
				}

				@Override
				public void onProgress(long processed, long total) {
					// Runs on the upload thread; publishProgress passes both counts on to
					// onProgressUpdate on the UI thread.
					publishProgress(processed, total);
				}
			});

			// A null request falls through to return false with mErrorMsg still null.
			if (mRequest != null) {
				mRequest.upload();
				return true;
			}

		} catch (DropboxUnlinkedException e) {
			mErrorMsg = mContext.getString(R.string.dropbox_error_unlink);
		} catch (DropboxFileSizeException e) {
			mErrorMsg = mContext.getString(R.string.dropbox_error_sizeover);
		} catch (DropboxPartialFileException e) {
			mErrorMsg = mContext.getString(R.string.dropbox_error_cancel);
		} catch (DropboxServerException e) {
			if (e.error == DropboxServerException._401_UNAUTHORIZED) {
				// invalid/expired token
			} else if (e.error == DropboxServerException._403_FORBIDDEN) {
				// pathやrootで使用不可の文字列or:が指定されていないか確認
			} else if (e.error == DropboxServerException._404_NOT_FOUND) {
				// pathかfileが失敗したか
			} else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE) {
				// サーバーの空き容量を確認
			} else if (e.error == DropboxServerException._404_NOT_FOUND) {
				// the file may not exist
			}
			// Every status code ends the same way: the server's user-facing error text is shown,
			// or its plain error text when that is absent.
			mErrorMsg = e.body.userError;
			if (mErrorMsg == null) {
				mErrorMsg = e.body.error;
			}
		} catch (DropboxIOException e) {
			mErrorMsg = mContext.getString(R.string.dropbox_error_notconnect);
		} catch (DropboxParseException e) {
			mErrorMsg = mContext.getString(R.string.dropbox_error_server);
		} catch (DropboxException e) {
			mErrorMsg = mContext.getString(R.string.dropbox_error_unknown);
		} catch (FileNotFoundException e) {
			// A missing local file shows the exception's own message rather than a resource
			// string.
			mErrorMsg = e.getLocalizedMessage();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		// Float arithmetic keeps the fraction before scaling: 512 of 2048 bytes gives (int) 25.0 =
		// 25.
		int percent = (int) (100.0f * progress[0] / progress[1]);
		sendMessage("progress", percent + "");
	}

	/**
	 * 正否結果を出力するメッセージ
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		// Sends 100 even after a failure, so a progress display ends full before the "finish"
		// command; the "-100" message carries no percentage.
		sendMessage("progress", "100");
		sendMessage("finish", "-100");

		if (result) {
			showToast(mContext.getString(R.string.dropbox_complete));
		} else {
			showToast(mErrorMsg);
		}
	}

	/**
	 * トースト表示
	 * 
	 * @param msg
	 *            表示文字列
	 */
	private void showToast(String msg) {
		Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		toast.show();
	}
}
