/*
 * Serves a prebuilt SQLite file shipped in assets: createEmptyDataBase copies it into the app's
 * private files directory under the same name if it cannot be opened there, and the overridden
 * getReadableDatabase and getWritableDatabase open that copy directly. Those overrides never call
 * the SQLiteOpenHelper versions, so the name and version passed to super and the empty onCreate
 * and onUpgrade play no part in opening it. createEmptyDataBase must run first, or opening throws
 * an Error.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper{

    public static final String DATABASE_NAME = "nensho.db";
     
    static final private String DB_NAME = "nensho";
 
    private SQLiteDatabase mDataBase;   
    private final Context  mContext;
     
         /**
     *  Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DataBaseHelper(Context context) {
        // DB_NAME and version 1 go only to SQLiteOpenHelper; the file actually opened is
        // DATABASE_NAME.
        super(context, DB_NAME, null, 1);
        this.mContext = context;
    }   
     
         /**
     * データベースを作成します。ローカルにまだデータベースが存在しない場合、デフォルトのデータベースからコピーを作成します。
     * @throws IOException
     */
    public void createEmptyDataBase() throws IOException {
         
        boolean dbExist = checkDataBaseExists();
     
        if (!dbExist) {
            try {
                copyDataBaseFromAsset();
            } catch (IOException e) {
                // A failed copy surfaces as Error rather than IOException, so callers catching
                // IOException will not see it.
                throw new Error("Error copying database");
            }
        }
 
    }
     
    /**
     * 同じファイル名でに同期しているデータベースがローカルにあるかどうかを確認します。
     * @return true if database already exists.
     */
    private boolean checkDataBaseExists() {
        SQLiteDatabase checkDb = null;
         
        try{
            // getFileStreamPath and openFileOutput resolve names in the same private files
            // directory, so this checks the exact file the copy writes.
            File fileObj = mContext.getFileStreamPath(DATABASE_NAME);
            // Existence is judged by opening the file read-only: any SQLiteException, such as for
            // a missing file, counts as absent and leads to a fresh copy.
            checkDb = SQLiteDatabase.openDatabase(fileObj.getAbsolutePath(), null,SQLiteDatabase.OPEN_READONLY);
        }catch(SQLiteException e){ }
         
        if(checkDb != null){
            checkDb.close();
        }
         
        return checkDb == null ? false : true;
    }
     
    /**
     * assetsフォルダにある同期DBをデータベースからのデータストリームをコピーします。
     * これは、私達はローカルストレージにデータベースが存在しない場合のみ、実行されます。
     * @throws IOException
     */
    private void copyDataBaseFromAsset() throws IOException {
        InputStream mInput = mContext.getAssets().open(DATABASE_NAME);
        OutputStream mOutput = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name.
            mOutput  = mContext.openFileOutput(DATABASE_NAME, Context.MODE_PRIVATE);
            byte[] buffer = new byte[1024];
            int size;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((size = mInput.read(buffer)) > 0){
                mOutput.write(buffer, 0, size);
            }
            mOutput.flush();
        } finally {
            // The nested finally closes the asset stream even when closing the output throws.
            try {
                if (mOutput != null) {
                    mOutput.close();
                }
            } finally {
                mInput.close();
            }
        }
    }
     
     
    /**
     * データベース接続を開きます。
     * @return
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        try{
            File fileObj = mContext.getFileStreamPath(DATABASE_NAME);
            // Each call opens a new connection that the helper does not keep, so the caller must
            // close it.
            return SQLiteDatabase.openDatabase(fileObj.getAbsolutePath(), null,SQLiteDatabase.OPEN_READWRITE);
        }catch (SQLiteException e) {
            throw new Error("Error opening database");
        }
    }    
    /**
     * データベース接続を開きます。
     * @return
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        try{
            File fileObj = mContext.getFileStreamPath(DATABASE_NAME);
            return SQLiteDatabase.openDatabase(fileObj.getAbsolutePath(), null,SQLiteDatabase.OPEN_READONLY);
        }catch (SQLiteException e) {
            throw new Error("Error opening database");
        }
    }
     
    @Override
    public void onCreate(SQLiteDatabase db) { }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
     
    @Override
    public synchronized void close() {
        // Only mDataBase is closed here; connections returned by the getters are not tracked.
        if(mDataBase != null){
            mDataBase.close();
        }
        super.close();
    }
}
