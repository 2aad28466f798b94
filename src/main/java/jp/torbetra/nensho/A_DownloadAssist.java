/*
 * Downloads a list of files one after another into the app's files folder as tmp_<index>.zip.
 * Afterwards a worker thread can extract each file into its target folder, and progress is
 * reported as local broadcasts. The constructor starts index 0. check_download, called after each
 * transfer, either starts the next index or launches run. Failures go through retry_download,
 * which restarts the whole list from index 0 on the next base URL. download_count and g_dns hold
 * the shared position: the index being fetched and the server in use.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

//***************************
//*　モジュール名：　--  ダウンロード＆解凍アシスト  --
//*　機　　　　能：　ダウンロードしたZIPファイルを解凍します 解凍後は指定ファイルを削除
//***************************


public class A_DownloadAssist implements Runnable {

    private Context  p_context;
    /**
     * Action string of every broadcast sent by send_progress; listeners read the result from its
     * "command" extra.
     */
    private String p_target = "";
    private ArrayList <String> p_srcURL;
    /**
     * Read by run only in zip mode, one entry per download index, so there it needs at least as
     * many entries as p_srcURL; a null entry means extract into the files folder.
     */
    private ArrayList <String> p_pathDir;
    private boolean p_zipmode;
    private String p_password;

    private AsyncFileDownload asyncfiledownload;
    private ProgressHandler progressHandler;


    private String baseUrls[] = {
            "http://203.0.113.1/nensho_1/v5/ogg/",
            "http://203.0.113.2/test_patcher/nensho_1/v5/ogg/",
            "http://203.0.113.3/public/datas/nensho_1/v5/ogg/",
            "http://www.downloads.example/nensho/ogg/",
    };


    /**
     * Index into p_srcURL of the file being fetched; it also names the temp file, so
     * check_download and retry_download both look at tmp_<download_count>.zip.
     */
    private int download_count = 0;

    /**
     * Index into baseUrls; retry_download steps it 0, 1, 2, 3, so each of the four servers gets
     * one full pass before failure is reported.
     */
    private int g_dns = 0; // ドメインネーム番号

    Handler g_hander = null;
    Runnable g_runnable = null;

    //**************************
    // *目的　：
    //   初期化してダウンロードを開始
    // * 引数　：　
    //   　Context context ( コンテキスト)
    //     String target (通知先名称）
    //     String srcURL[]  ダウンロードするファイルのArraylist（ベースURLに連結）
    //     String pathDir[] 解凍フォルダ（nullの場合はアプリのファイルフォルダ）
    //     boolean zipmode  ZIP解凍しない場合はfalseそれ以外の時には、trueに設定
    // 　  String password パスワード
    // *
    // * 戻り値：　無し
     //*

    public A_DownloadAssist(final Context context, String target, ArrayList <String> srcURL, ArrayList <String> pathDir, boolean zipmode, String password)
    {
        //　データ初期化


        p_context = context;
        p_target = target;
        p_srcURL = srcURL;
        p_pathDir = pathDir;
        p_zipmode = zipmode;
        p_password = password;

        download_count = 0;
        g_dns = 0;

        //　ダウンロードスタート



        start_download(0);
    }

    //######　ダウンロードスタート　################
    public void start_download(int count)
    {
        // -Dnensho.download.url=<base>（例 http://127.0.0.1:<port>/ogg/）は全サーバーの代わり
        asyncfiledownload = new AsyncFileDownload(p_context, System.getProperty("nensho.download.url", baseUrls[g_dns]) + p_srcURL.get(count),  new File(p_context.getFilesDir() + "/tmp_" + count + ".zip"));
        // The temp file name uses the same index that check_download, run and retry_download
        // rebuild, so the naming must stay in step across those methods.
        asyncfiledownload.execute();

        progressHandler = new ProgressHandler();
        progressHandler.progressBar = PopDLAlert.progress_bar;
        progressHandler.asyncfiledownload = asyncfiledownload;

        if ( asyncfiledownload != null )
        {
            PopDLAlert.progress_text.setText(R.string.dl_downloading);
            progressHandler.sendEmptyMessage(0);
            progressHandler.download_assist = this;
        }
        else
        {
            Toast ts = Toast.makeText(p_context, "NULL Error", Toast.LENGTH_LONG);
            ts.show();

        }


    }


    //#########ダウンロード終了時点でチェック ########
    public void check_download()
    {
        asyncfiledownload = null;  // GC処理部分

        // A download counts as good only if its temp file is at least 10240 bytes; a missing file
        // has length 0 and also goes to retry. Example with three URLs: indexes 0 and 1 each start
        // the next download, and index 2 starts extraction.
        if (( new File(p_context.getFilesDir() + "/tmp_" + download_count + ".zip")) != null && ( new File(p_context.getFilesDir() + "/tmp_" + download_count + ".zip")).length() >= 10240 )
        {
            if (  p_srcURL.size() - 1 > download_count )  // 個数判定
            {
                //　複数のカウント数を確立した際にネクストのバックグラウンドダウンロードを行う。
                download_count = download_count + 1;

                start_download(download_count);

            }
            else
            {
                // Extraction runs off the calling thread; run reports through handler, so
                // broadcasts go out on the thread that built this object.
                Thread thread = new Thread(this);
                thread.start();
            }
        }
        else
        {

            // -400 is the code broadcast once every server has failed.
            retry_download(-400);
        }
    }
    //#########　ダウンロードキャンセル時点　##################3
    public void canceled()
    {


        //ここでリトライか終了かどちらかを判定すべき
        retry_download(-400);

    }


    /**
     * Created in a field initializer, so it binds to the Looper of the thread running the
     * constructor; that thread must have a Looper or construction throws.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage( final Message msg )
        {
            send_progress(msg.what);  //ブロードキャストで送り返す。

        }
    };

    @Override
    public void run()
    {
        handler.sendEmptyMessage(100);  //　１００ はプログレスバーを終了するメッセージ

        // Message order: 100, then for each index an optional -200 followed by the index, then
        // -100. Example with two archives where the second is corrupt: 100, 0, -200, 1, -100.
        for ( int i = 0; i < p_srcURL.size(); i++)
        {
            if ( p_zipmode )
            {
                try
                {
                    ZipFile zipFile = new ZipFile(p_context.getFilesDir() + "/tmp_" + i + ".zip");
                    // The password is applied only when the archive reports encryption; for a
                    // plain archive p_password is ignored.
                    if ( zipFile.isEncrypted() )
                    {
                        zipFile.setPassword(p_password);
                    }
                    if ( p_pathDir.get(i) == null )
                    {
                        File baseDir = new File(p_context.getFilesDir().getPath());
                        List<?> allHeaders = zipFile.getFileHeaders();
                        // Every entry is checked before extractAll, so one entry whose path leaves
                        // the files folder aborts the whole archive before anything is written.
                        for ( int j = 0; j < allHeaders.size(); j++ )
                        {
                            FileHeader head = (FileHeader) allHeaders.get(j);
                            if ( !isInsideDir(baseDir, head.getFileName()) )
                            {
                                throw new ZipException("invalid entry: " + head.getFileName());
                            }
                        }
                        zipFile.extractAll(p_context.getFilesDir().getPath());
                    }
                    else
                    {
                        File path = new File(p_pathDir.get(i));
                        if ( !path.exists() )
                        {
                            path.mkdirs();
                        }
                        // フォルダ構成を無視してファイル名のみで解凍
                        List<?> headers = zipFile.getFileHeaders();
                        // Flattening example: entry "voice/a/b.ogg" is written as b.ogg directly
                        // in the target folder, and two entries with the same last name write the
                        // same file. Entries are checked one at a time, so a bad entry stops
                        // extraction after earlier ones are already written.
                        for ( int j = 0; j < headers.size(); j++ )
                        {
                            FileHeader head = (FileHeader) headers.get(j);
                            File filename = new File(head.getFileName());
                            if ( !isInsideDir(path, filename.getName()) )
                            {
                                throw new ZipException("invalid entry: " + head.getFileName());
                            }
                            zipFile.extractFile(head.getFileName(), p_pathDir.get(i), null, filename.getName());
                        }
                    }
                    // The temp archive is removed after success here, and after a ZipException
                    // below, so it is not extracted twice.
                    A_File.deleteFile(new File(p_context.getFilesDir() + "/tmp_" + i + ".zip"));
                }
                catch ( ZipException e )
                {
                    e.printStackTrace();
                    A_File.deleteFile(new File(p_context.getFilesDir() + "/tmp_" + i + ".zip"));
                    handler.sendEmptyMessage(-200);  // 解凍エラー
                }
            }

            // Sent whether or not extraction worked, and also when zip mode is off, in which case
            // the tmp files are left in place.
            handler.sendEmptyMessage(i);  //　このi は　転送処理中のメッセージ
        }

        handler.sendEmptyMessage(-100);  // 終了メッセージ


    }

    //*****************メッセージブロードキャスト送出********************

    private void send_progress(int no)
    {
        // Example: send_progress(-200) broadcasts action p_target with extra command = "-200".
        Intent intent = new Intent(p_target);
        intent.putExtra("command", "" + no);
        LocalBroadcastManager.getInstance(p_context).sendBroadcast(intent);



    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. Example: base /data/files
     * with name "../x" resolves to /data/x and fails. Adding the separator to the prefix keeps
     * /data/files2 from passing as inside /data/files. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File base, String name)
    {
        try
        {
            String basePath = base.getCanonicalPath();
            String targetPath = new File(base, name).getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        }
        catch ( IOException e )
        {
            return false;
        }
    }

    private void retry_download(int message)
    {
        // 失敗したテンポラリファイルを削除する
        A_File.deleteFile(new File(p_context.getFilesDir() + "/tmp_" + download_count + ".zip"));

        // Trace: failures at g_dns 0, 1 and 2 move to servers 1, 2 and 3. A failure at 3
        // broadcasts the code and resets g_dns to 0 without starting another download.
        if ( g_dns > 2 )
        {
            handler.sendEmptyMessage(message);

            g_dns = 0;
        }
        else
        {
            // 次のサーバーで最初からダウンロードし直す
            g_dns++;
            // Restarts from the first file because the new server is used for every index.
            download_count = 0;
            start_download(download_count);
        }

    }



}
