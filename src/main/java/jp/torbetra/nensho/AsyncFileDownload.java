/*
 * Downloads one URL into one file on the AsyncTask background thread. doInBackground opens the
 * connection through connect, which cancels the task on any status other than 200. Otherwise it
 * copies the body to the file through a 1024-byte buffer and counts the bytes for
 * getLoadedBytePercent. release closes the streams and connection on every exit from the copy, and
 * onPostExecute runs close once more on success. The strings passed to execute are not read; the
 * URL comes from the constructor.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncFileDownload extends AsyncTask<String, Void, Boolean> {
	
    private final String TAG = "AsyncFileDownload";

    private URL url;
    private String urlString;

    private HttpURLConnection urlConnection;
    private InputStream inputStream;
    private BufferedInputStream bufferedInputStream;
    private FileOutputStream fileOutputStream;
    private File outputFile;
    
    /**
     * Both timeouts are in milliseconds, as HttpURLConnection takes them: 5000 allows 5 seconds
     * between reads and 6000000 allows 100 minutes to connect.
     */
    final private int TIMEOUT_READ = 5000;
    final private int TIMEOUT_CONNECT = 6000000;
    final private int BUFFER_SIZE = 1024;

    private long totalByte = 0;
    private long currentByte = 0;
    
    /**
     * One buffer per task instance, reused by every read in the copy loop.
     */
    private byte buffer[] = new byte[BUFFER_SIZE];
    
    public AsyncResponse delegate=null;
    public Context owner=null;
    
    public AsyncFileDownload(Context context, String  url, File oFile){
        super();
        owner = context;
        urlString = url;
        outputFile = oFile;
    }

    @Override
    protected void onPreExecute() {
        
    }

    @Override
    protected Boolean doInBackground(String... url) {

        try {
            connect();
        } catch (IOException e) {
            Log.d(TAG, "error on preExecute:"+e.toString());
            // Because the task is now cancelled, AsyncTask calls onCancelled instead of
            // onPostExecute with this false.
            cancel(true);
            release();
            return false;
        }

        // connect cancels on a non-200 status without throwing, and this check catches that case
        // before the stream, which was never opened, is read.
        if( isCancelled() ) { release(); return false; }

        try {
            int len;
            while((len = bufferedInputStream.read(buffer))!=-1){
                fileOutputStream.write(buffer, 0, len);
                currentByte += len;
                // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the
                // streams close in the finally below.
                if( isCancelled() ) break;
            }
        } catch (IOException e) {
            Log.d(TAG, "error on read file:"+e.toString());
            // The finally block still runs release before this false is returned.
            return false;
        } finally {
            release();
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if( result ){
            try {
                // release has already closed these resources in doInBackground, so this call
                // closes them a second time.
                close();
            } catch (IOException e) {
                Log.d(TAG, "error on postExecute:"+e.toString());
            }
        }
        else{
            Log.d(TAG, "result: load error");
            cancel(true);
        }
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
    }

    /**
     * 接続してダウンロード先のファイルを開く
     * @throws IOException
     */
    private void connect() throws IOException{
        url = new URL(this.urlString);
        urlConnection = (HttpURLConnection) url.openConnection();
        // デフォルトがGETなので設定不要
        urlConnection.setRequestMethod("GET");
        // 時間制限
        urlConnection.setReadTimeout(TIMEOUT_READ);
        // Redirects are not followed, so a 3xx answer counts as a non-200 status and cancels the
        // download.
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.setConnectTimeout(TIMEOUT_CONNECT);
        urlConnection.setRequestProperty("Accept-Language", "jp");

        int ret = urlConnection.getResponseCode();
        if(ret != HttpURLConnection.HTTP_OK){
            cancel(true);   // キャンセル
        }
        else { // read when fine
            inputStream = urlConnection.getInputStream();
            bufferedInputStream = new BufferedInputStream(inputStream, BUFFER_SIZE);
            fileOutputStream = new FileOutputStream(this.outputFile);
            
            // getContentLength gives -1 when the server sends no length, and getLoadedBytePercent
            // then reports 0.
            totalByte = urlConnection.getContentLength();
            currentByte = 0;
        }

    }

    /**
     * ストリームを閉じる
     * @throws IOException
     */
    private void close() throws IOException{
        // Each resource is null-checked because connect leaves them null when the status is not
        // 200 or when it throws before opening them.
        if( fileOutputStream != null ){
            fileOutputStream.flush();
            fileOutputStream.close();
        }
        if( bufferedInputStream != null ) bufferedInputStream.close();
        if( urlConnection != null ) urlConnection.disconnect();
    }

    /**
     * ストリームと接続を閉じる（バックグラウンドで、エラーは記録のみ）
     */
    private void release(){
        try {
            close();
        } catch (IOException e) {
            Log.d(TAG, "error on close:"+e.toString());
        }
    }

    /**
     * call in main thread.
     * @return percent, loaded bytes
     */
    public int getLoadedBytePercent(){
        // Long integer division rounds down, so 512 of 2048 bytes gives 25.
        return totalByte <=0 ? 0 : (int) Math.floor(100*currentByte/totalByte);
    }


    public interface AsyncResponse {
        void processFinish(String output);
    }    
}
