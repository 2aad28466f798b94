/*
 * Polls a file download every 100 ms by posting messages to itself. A cancelled task notifies
 * download_assist, hides the dialog and resets the bar. A finished task hides the dialog and calls
 * check_download. Otherwise the dialog shows the loaded percent and another poll is scheduled.
 * asyncfiledownload, download_assist and progressBar must all be set before the first message,
 * because only progressDialog is null-checked.
 */
package jp.torbetra.nensho;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

public class ProgressHandler extends Handler {

    public A_DownloadAssist download_assist = null;
    public View progressDialog = null;
    public ProgressBar progressBar = null;

    public AsyncFileDownload asyncfiledownload = null;

    // 非同期処理のステータス確認用Handlerクラス
    @Override
    public void handleMessage( final Message msg ) {
        super.handleMessage(msg);

        // 非同期処理のステータス確認
        if( asyncfiledownload.isCancelled() ) {
            // Cancellation is checked first, so a cancelled task reports canceled() and never
            // reaches check_download.
            download_assist.canceled();

            // プログレスバーを隠す
            if (progressDialog != null) {
                progressDialog.setVisibility(View.INVISIBLE);
            }
            progressBar.setProgress( 0 );
        }
        else
            if( asyncfiledownload.getStatus() == AsyncTask.Status.FINISHED ) {

            // プログレスバーを隠す
            if( progressDialog != null ) {
                progressDialog.setVisibility( View.INVISIBLE );
            }

            // ダウンロード結果を確認
            download_assist.check_download();

        } else {
            // プログレスバーを表示する
            if (progressDialog != null) {
                progressDialog.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(asyncfiledownload.getLoadedBytePercent());

            // Polling stops only once the task is cancelled or finished, because those branches
            // post no new message.
            sendEmptyMessageDelayed(0, 100);
        }
    }
}
