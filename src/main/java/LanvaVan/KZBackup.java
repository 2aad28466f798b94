/*
 * Packs and unpacks AES-encrypted zip archives, turns SharedPreferences into a tab-separated text
 * file in the app files directory and back, and calls a remote backup service over HTTP.
 * read_and_save_all_preferences writes the text format that getdata parses and
 * restore_preference_from_csv replays through the typed save helpers. Every save and load helper
 * picks its preference file the same way, from A_NenshoUtil.plist_name plus an optional target
 * suffix. The network methods block the calling thread and turn failures into null or false. The
 * UUID helpers convert between canonical UUID text and encodings of its 16 big-endian bytes.
 */
package LanvaVan;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import jp.torbetra.nensho.A_NenshoUtil;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class KZBackup {

    private static final String TAG = "KZBackup";

    private static final String server_name = "jp.torbetra.nensho";
    /**
     * The base URL is read from the nensho.backup.url system property once, when the class loads,
     * and falls back to the built-in default. Every endpoint constant below is built from it, so
     * setting the property after the class has loaded has no effect.
     */
    private static final String KZBaseURL = System.getProperty("nensho.backup.url", "https://backup.example/");
    /**
     * Downloads fetch KZDlBase plus a relative path, so this constant ends with a slash; the PHP
     * endpoints share the same base and server_name segment.
     */
    private static final String KZDlBase = KZBaseURL + server_name + "/";
    private static final String KZUploader = KZBaseURL + server_name + "/uploader.php";
    private static final String KZUtil = KZBaseURL + server_name + "/util.php";
    private static final String KZDlCheck = KZBaseURL + server_name + "/dl_check.php";
    private static final String KZDlComp = KZBaseURL + server_name + "/dl_comp.php";

    /**
     * Shared archive settings: every entry that zip writes uses deflate at normal level with
     * 256-bit AES encryption.
     */
    private static final int compressionMethod = Zip4jConstants.COMP_DEFLATE;
    private static final int encryptionMethod = Zip4jConstants.ENC_METHOD_AES;
    private static final int aesKeyStrength = Zip4jConstants.AES_STRENGTH_256;
    private static final int compressionLevel = Zip4jConstants.DEFLATE_LEVEL_NORMAL;

    /**
     * Builds one ZipParameters object and applies it to every input, so all entries share the same
     * password and settings; ZipException and IOException from zip4j propagate to the caller.
     */
    public static void zip(ArrayList<String> input_files, String output, String password, String fileNameCharset) throws ZipException, IOException
    {
        ZipFile zipFile = new ZipFile(output);
        // An empty charset keeps zip4j's default file name encoding; a null charset throws
        // NullPointerException here.
        if (!fileNameCharset.isEmpty()) {
            zipFile.setFileNameCharset(fileNameCharset);
        }

        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(compressionMethod);
        parameters.setCompressionLevel(compressionLevel);
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(encryptionMethod);
        parameters.setAesKeyStrength(aesKeyStrength);
        parameters.setPassword(password);

        for (String input : input_files) {
            File inputFile = new File(input);
            // Directories go through addFolder, which adds the folder together with its contents;
            // plain files are added one by one.
            if (inputFile.isDirectory() == true) {
                zipFile.addFolder(inputFile, parameters);
            } else {
                zipFile.addFile(inputFile, parameters);
            }
        }
    }

    /**
     * The password is set only for encrypted archives, so a plain archive extracts whatever
     * password is passed, null included.
     */
    public static void unzip(String filePath, String output, String password) throws ZipException
    {
        ZipFile zipFile = new ZipFile(filePath);
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(password);
        }
        // Every header is validated before extractAll, so an archive with even one entry that
        // resolves outside output is rejected before any file is written.
        check_entries_inside(zipFile, output);
        zipFile.extractAll(output);
    }

    /**
     * Resolves each entry name against the canonical output directory and throws ZipException if
     * the result lands outside it. With base /data/out, the entry "../x" canonicalizes to /data/x,
     * which does not start with "/data/out/", so the archive is rejected.
     */
    private static void check_entries_inside(ZipFile zipFile, String output) throws ZipException
    {
        try {
            File base = new File(output).getCanonicalFile();
            String basePath = base.getPath();
            // Comparing against the path plus a trailing separator stops a sibling such as
            // /data/outside from passing just because it starts with /data/out.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            List headers = zipFile.getFileHeaders();
            // An archive without a header list has nothing to check, so validation passes and
            // extractAll handles it.
            if (headers == null) {
                return;
            }
            for (Object o : headers) {
                FileHeader header = (FileHeader) o;
                File dest = new File(base, header.getFileName()).getCanonicalFile();
                // The dest.equals(base) case lets through an entry that resolves to the directory
                // itself, such as "dir/..".
                if (!dest.equals(base) && !dest.getPath().startsWith(prefix)) {
                    throw new ZipException("invalid entry: " + header.getFileName());
                }
            }
        } catch (IOException e) {
            // Canonicalization failures are rethrown as ZipException, so callers handle a single
            // exception type.
            throw new ZipException(e);
        }
    }


    /**
     * Writes each entry of pref as a line "key<TAB>value<TAB>type" into save_text_path under the
     * app files directory. The value text comes from %s, so a Float 1.5 is written as "1.5" and a
     * Boolean as "true". An IOException is only printed, so the caller gets no sign that the file
     * is incomplete.
     */
    public static void read_and_save_all_preferences(Context context, SharedPreferences pref, String save_text_path)
    {
        try {
            // The old file is deleted first because the stream is opened in MODE_APPEND, which
            // would otherwise add the new lines after the previous contents.
            File file = new File(context.getApplicationContext().getFilesDir().getPath() + "/" + save_text_path);
            if (file.exists()) {
            file.delete();
            }
            OutputStream out = context.getApplicationContext().openFileOutput(save_text_path, Context.MODE_APPEND);
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));

            Map<String, ?> map = pref.getAll();
            String key;
            Object value;
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                key = entry.getKey();
                value = entry.getValue();
                // Values of any other kind keep an empty type name.
                String type = "";
                if (value instanceof String) {
                    type = "String";
                }
                else if(value instanceof Integer) {
                    type = "Integer";
                }
                else if(value instanceof Float) {
                    type = "Float";
                }
                else if(value instanceof Boolean) {
                    type = "Boolean";
                }
                else if(value instanceof Long) {
                    type = "Long";
                }

                // Null values and empty strings are skipped, so after a restore those keys are
                // absent rather than empty.
                if(!(value == null || value.equals("")))
                {
                    String msg = String.format("%s\t%s\t%s\n", key, value, type);
                    writer.append(msg);
                }
            }

            // Closing the writer flushes the buffered text and closes the underlying file stream.
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the contents of save_text_path in the app files directory with string encoded as
     * UTF-8. It uses the same delete-then-append steps as read_and_save_all_preferences, and an
     * IOException is printed and swallowed.
     */
    public static void save_text_file(Context context, String string, String save_text_path) {
        //テキストファイルに書き込んで保存する
        try {
            File file = new File(context.getApplicationContext().getFilesDir().getPath() + "/" + save_text_path);
            if (file.exists()) {
                file.delete();
            }

            OutputStream out = context.getApplicationContext().openFileOutput(save_text_path, Context.MODE_APPEND);
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));

            writer.append(string);

            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the fields of the named file in the app files directory as split by getdata, or null
     * when the file is missing, empty or unreadable.
     */
    public static String[] load_text_arr(Context context, String csv_file_path)
    {
        String[] csv_arr = null;

        if(!new File(context.getApplicationContext().getFilesDir().getPath() + "/" + csv_file_path).exists())
        {
            return null;
        }
        else {
            csv_arr = getdata(new File(context.getApplicationContext().getFilesDir().getPath() + "/" + csv_file_path));
            if(csv_arr == null) {
                return null;
            }
            else {
                return csv_arr;
            }
        }
    }

    /**
     * Reads key, value and type triples from the named file and stores each one in the preference
     * file chosen by pref_target. Returns false when the file is missing, empty or unreadable, and
     * true otherwise.
     */
    public static boolean restore_preference_from_csv(Context context, String pref_target, String csv_file_path)
    {
        String[] arr;
        if(!new File(context.getApplicationContext().getFilesDir().getPath() + "/" + csv_file_path).exists())
        {
            return false;
        }
        else {
            arr = getdata(new File(context.getApplicationContext().getFilesDir().getPath() + "/" + csv_file_path));
            if(arr == null) {
                return false;
            }
            else {
                String csv_key, csv_value, csv_type;

                // Fields left over that do not complete a triple are ignored; for example, 7
                // fields restore 2 entries and the last field is dropped.
                for (int i=0; i < arr.length / 3; i++) {
                    csv_key = arr[i * 3];
                    csv_value = arr[i * 3 + 1];
                    csv_type = arr[i * 3 + 2];

                    // Unknown type names are skipped. A value that fails to parse as its declared
                    // number type throws NumberFormatException out of this method, after the
                    // earlier entries have already been saved.
                    switch (csv_type) {
                        case "Float":
                            saveFloatData(context.getApplicationContext(), pref_target, csv_key, Float.parseFloat(csv_value));
                            break;
                        case "Boolean":
                            saveBooleanData(context.getApplicationContext(), pref_target, csv_key, Boolean.parseBoolean(csv_value));
                            break;
                        case "Integer":
                            saveIntData(context.getApplicationContext(), pref_target, csv_key, Integer.parseInt(csv_value));
                            break;
                        case "Long":
                            saveLongData(context.getApplicationContext(), pref_target, csv_key, Long.parseLong(csv_value));
                            break;
                        case "String":
                            saveStringData(context.getApplicationContext(), pref_target, csv_key, csv_value);
                            break;
                    }
                }
                return true;
            }
        }
    }

    /**
     * Reads the whole file and splits it on tabs, treating line breaks as separators too. For
     * "a\tb\tString\r\n" the CR and LF become two tabs, which collapse to one, and split drops the
     * trailing empty field, giving ["a","b","String"]. Returns null for an empty file or on
     * IOException.
     */
    public static String[] getdata(File fil )
    {
        InputStream st;
        String str;
        String[] strrec = null;

        try {
            st = new FileInputStream(fil);
            // A zero from available() means nothing to read, and the method returns null.
            if (st.available()==0)
            {
                strrec = null;
            }else
            {
                byte[] buffer = new byte[st.available()];
                while (st.read(buffer) != -1){}
                // The bytes are decoded with the platform default charset.
                str = new String(buffer);
                str = str.replace("\n", "\t");
                str = str.replace("\r", "\t");
                // Each pass turns a run of n tabs into ceil(n/2) tabs, so three passes reduce any
                // run of up to eight tabs to one (8 to 4 to 2 to 1); a run of nine still leaves
                // two.
                str = str.replace("\t\t", "\t");
                str = str.replace("\t\t", "\t");
                str = str.replace("\t\t", "\t");
                strrec = str.split("\t");

                st.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return strrec;
    }

    /**
     * Stores an int under name. An empty target selects the file named A_NenshoUtil.plist_name
     * alone; any other target selects plist_name + "_" + target, so target "a" gives
     * "<plist_name>_a". apply() updates memory at once and writes to disk in the background.
     */
    public static void saveIntData(Context context,String target,String name,int data_name){
        String data_path = A_NenshoUtil.plist_name + "_" + target;
        if(target.equals("")){
            data_path = A_NenshoUtil.plist_name;
        }else{
            data_path = A_NenshoUtil.plist_name + "_" + target;
        }
        SharedPreferences.Editor pref = context.getSharedPreferences(data_path,Context.MODE_PRIVATE).edit();
        pref.putInt(name,data_name);
        pref.apply();
    }

    /**
     * Boolean counterpart of saveIntData, with the same choice of file.
     */
    public static void saveBooleanData(Context context,String target,String name,boolean data_name){
        String data_path = A_NenshoUtil.plist_name + "_" + target;
        if(target.equals("")){
            data_path = A_NenshoUtil.plist_name;
        }else{
            data_path = A_NenshoUtil.plist_name + "_" + target;
        }
        SharedPreferences.Editor pref = context.getSharedPreferences(data_path,Context.MODE_PRIVATE).edit();
        pref.putBoolean(name,data_name);
        pref.apply();
    }

    /**
     * Long counterpart of saveIntData, with the same choice of file.
     */
    public static void saveLongData(Context context,String target,String name,long data_name){
        String data_path = A_NenshoUtil.plist_name + "_" + target;
        if(target.equals("")){
            data_path = A_NenshoUtil.plist_name;
        }else{
            data_path = A_NenshoUtil.plist_name + "_" + target;
        }
        SharedPreferences.Editor pref = context.getSharedPreferences(data_path,Context.MODE_PRIVATE).edit();
        pref.putLong(name,data_name);
        pref.apply();
    }

    /**
     * The first assignment already covers a non-empty target, so this resolves to the same file as
     * the other helpers.
     */
    public static void saveFloatData(Context context,String target,String name,float data_name){
        String data_path = A_NenshoUtil.plist_name + "_" + target;
        if(target.equals("")){
            data_path = A_NenshoUtil.plist_name;
        }
        SharedPreferences.Editor pref = context.getSharedPreferences(data_path,Context.MODE_PRIVATE).edit();
        pref.putFloat(name,data_name);
        pref.apply();
    }

    /**
     * Reads from the file saveIntData writes and returns standard when the key is absent.
     */
    public static int loadIntData(Context context,String target,String name,int standard){
        String data_path = A_NenshoUtil.plist_name + "_" + target;
        if(target.equals("")){
            data_path = A_NenshoUtil.plist_name;
        }else{
            data_path = A_NenshoUtil.plist_name + "_" + target;
        }
        SharedPreferences pref = context.getSharedPreferences(data_path,Context.MODE_PRIVATE);
        return pref.getInt(name,standard);
    }

    /**
     * Float counterpart of loadIntData.
     */
    public static float loadFloatData(Context context,String target,String name,float standard){
        String data_path = A_NenshoUtil.plist_name + "_" + target;
        if(target.equals("")){
            data_path = A_NenshoUtil.plist_name;
        }else{
            data_path = A_NenshoUtil.plist_name + "_" + target;
        }

        SharedPreferences pref = context.getSharedPreferences(data_path,Context.MODE_PRIVATE);
        return pref.getFloat(name,standard);
    }

    /**
     * Boolean counterpart of loadIntData.
     */
    public static boolean loadBooleanData(Context context,String target,String name,boolean standard){
        String data_path = A_NenshoUtil.plist_name + "_" + target;
        if(target.equals("")){
            data_path = A_NenshoUtil.plist_name;
        }else{
            data_path = A_NenshoUtil.plist_name + "_" + target;
        }

        SharedPreferences pref = context.getSharedPreferences(data_path,Context.MODE_PRIVATE);
        return pref.getBoolean(name,standard);
    }

    /**
     * Long counterpart of loadIntData.
     */
    public static long loadLongData(Context context,String target,String name,long standard){
        String data_path = A_NenshoUtil.plist_name + "_" + target;
        if(target.equals("")){
            data_path = A_NenshoUtil.plist_name;
        }else{
            data_path = A_NenshoUtil.plist_name + "_" + target;
        }

        SharedPreferences pref = context.getSharedPreferences(data_path,Context.MODE_PRIVATE);
        return pref.getLong(name,standard);
    }

    /**
     * String counterpart of saveIntData; like saveFloatData, it relies on the first assignment
     * when the target is not empty.
     */
    public static void saveStringData(Context context,String target,String name,String data_name){
        String data_path = A_NenshoUtil.plist_name + "_" + target;
        if(target.equals("")){
            data_path = A_NenshoUtil.plist_name;
        }
        SharedPreferences.Editor pref = context.getSharedPreferences(data_path,Context.MODE_PRIVATE).edit();
        pref.putString(name,data_name);
        pref.apply();
    }

    /**
     * Unlike most helpers, a null target also selects the plain file; a missing key returns an
     * empty string.
     */
    public static String loadStringData(Context context,String target,String name){
        String data_path = A_NenshoUtil.plist_name + "_" + target;
        if(target == null || target.equals("")){
            data_path = A_NenshoUtil.plist_name;
        }else{
            data_path = A_NenshoUtil.plist_name + "_" + target;
        }

        SharedPreferences pref = context.getSharedPreferences(data_path,Context.MODE_PRIVATE);
        return pref.getString(name,"");
    }

    /**
     * Same as the three-argument overload, except that a missing key returns standard.
     */
    public static String loadStringData(Context context,String target,String name,String standard){
        String data_path = A_NenshoUtil.plist_name + "_" + target;
        if(target == null || target.equals("")){
            data_path = A_NenshoUtil.plist_name;
        }else{
            data_path = A_NenshoUtil.plist_name + "_" + target;
        }

        SharedPreferences pref = context.getSharedPreferences(data_path,Context.MODE_PRIVATE);
        return pref.getString(name,standard);
    }


    /**
     * Posts the file at souce_file as a multipart form with the fields uuid, password and
     * upload_file, the file sent under file_name, and returns the response body parsed as JSON.
     * Any failure, such as a network error or a body that is not a JSON object, is logged and
     * returns null.
     */
    public static JSONObject uploadZIP(String souce_file, String file_name, String user_id, String password) {
        //  Request Objectを作成する
        try {
            File sourceFile = new File(souce_file);;
            Log.d(TAG, "File...::::" + sourceFile + " : " + sourceFile.exists());

            MultipartBody.Builder buildernew = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("uuid", user_id)
                    .addFormDataPart("password", password)
                    .addFormDataPart("upload_file", file_name,
                            RequestBody.create(MediaType.parse("application/x-gzip"), sourceFile));
            MultipartBody requestBody = buildernew.build();

            Request request = new Request.Builder()
                    .url(KZUploader)
                    .post(requestBody)
                    .build();

            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(request).execute();
            // The HTTP status is not checked; an error reply whose body is not JSON raises
            // JSONException and ends in the null return.
            return new JSONObject(response.body().string());

        } catch (UnknownHostException | UnsupportedEncodingException e) {
            Log.e(TAG, "Error: " + e.getLocalizedMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Other Error: " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Fetches KZDlBase plus target_path and streams the body into dl_file, returning true only for
     * a 2xx response. A non-2xx status leaves dl_file untouched and returns false, as does an
     * IOException.
     */
    public static boolean start_download(String dl_file, String target_path)
    {
        Response response;
        File downloadedFile = new File(dl_file);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(KZDlBase + target_path)
                .addHeader("Content-Type", "application/x-gzip")
                .build();

        try {
            okhttp3.Call call = client.newCall(request);
            response = call.execute();
            Log.v("Comment", "message:" + response.message());
            if (response.isSuccessful()) {
                // Okio.sink creates or truncates dl_file, which is why it is opened only after the
                // status has been checked.
                BufferedSink sink = Okio.buffer(Okio.sink(downloadedFile));
                sink.writeAll(response.body().source());
                sink.close();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Posts uuid, password and download_file to the download-check endpoint and returns the reply
     * as a JSON object, or null after a network or parse error.
     */
    public static JSONObject check_download(String target_file, String user_id, String password)
    {
        MultipartBody.Builder buildernew = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uuid", user_id)
                .addFormDataPart("password", password)
                .addFormDataPart("download_file", target_file);
        MultipartBody requestBody = buildernew.build();

        Request request = new Request.Builder()
                .url(KZDlCheck)
                .post(requestBody)
                .build();

        OkHttpClient client = new OkHttpClient();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            return new JSONObject(response.body().string());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Posts command=uuid to the util endpoint with no credentials and returns the parsed JSON
     * reply, or null on failure.
     */
    public static JSONObject get_uuid()
    {
        MultipartBody.Builder buildernew = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("command", "uuid");
        MultipartBody requestBody = buildernew.build();

        Request request = new Request.Builder()
                .url(KZUtil)
                .post(requestBody)
                .build();

        OkHttpClient client = new OkHttpClient();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            return new JSONObject(response.body().string());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends the same form fields as check_download to the download-complete endpoint, with the
     * same null on failure.
     */
    public static JSONObject complete_download(String target_file, String user_id, String password)
    {
        MultipartBody.Builder buildernew = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uuid", user_id)
                .addFormDataPart("password", password)
                .addFormDataPart("download_file", target_file);
        MultipartBody requestBody = buildernew.build();

        Request request = new Request.Builder()
                .url(KZDlComp)
                .post(requestBody)
                .build();

        OkHttpClient client = new OkHttpClient();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            return new JSONObject(response.body().string());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Packs the UUID's 128 bits big-endian into 16 bytes and encodes them as URL-safe Base64,
     * which uses '-' and '_' in place of '+' and '/'. UUID.fromString throws
     * IllegalArgumentException for malformed input.
     */
    public static String uuidToBase64(String str) {

        UUID uuid = UUID.fromString(str);
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());

        // 16 bytes encode to 24 Base64 characters, the last two being "==" padding, which
        // replaceFirst strips from the end of the string.
        return (new String(Base64.encode(bb.array(), Base64.URL_SAFE))).replaceFirst("==$", "");
    }

    /**
     * Decodes URL-safe Base64 and reads two longs in the same big-endian order uuidToBase64
     * writes. Fewer than 16 decoded bytes make getLong throw BufferUnderflowException.
     */
    public static String uuidFromBase64(String str) {
        byte[] bytes = Base64.decode(str, Base64.URL_SAFE);
        ByteBuffer bb = ByteBuffer.wrap(bytes);

        UUID uuid =new UUID(bb.getLong(), bb.getLong());
        return uuid.toString();

    }

    public static String uuidFromBase32(String str) {
        // Lower-casing with a fixed locale lets the upper-case text from uuidToBase32 be passed
        // straight in.
        str = str.toLowerCase(Locale.US);

        Base32 base32 = new Base32();
        byte[] bytes = base32.decodeModified(str);
        ByteBuffer bb = ByteBuffer.wrap(bytes);

        // The first 8 decoded bytes become the most significant half and the next 8 the least,
        // matching the order uuidToBase32 packs.
        UUID uuid =new UUID(bb.getLong(), bb.getLong());
        return uuid.toString();

    }

    /**
     * Encodes the UUID's 16 big-endian bytes with Base32.encode.
     */
    public static String uuidToBase32(String str) {
        UUID uuid = UUID.fromString(str);
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());

        Base32 base32 = new Base32();
        byte[] bs = base32.encode(bb.array());

        // Upper-casing uses Locale.US so the result does not depend on the device language.
        return new String(bs).toUpperCase(Locale.US);
    }

    /**
     * Decodes with Base58 and reads two big-endian longs from the result; fewer than 16 bytes
     * throw BufferUnderflowException.
     */
    public static String uuidFromBase58(String str) {
        Base58 base58 = new Base58();
        byte[] bytes = base58.decode(str);
        ByteBuffer bb = ByteBuffer.wrap(bytes);

        UUID uuid =new UUID(bb.getLong(), bb.getLong());
        return uuid.toString();

    }

    /**
     * Base58 counterpart of uuidToBase64, encoding the same 16 big-endian bytes.
     */
    public static String uuidToBase58(String str) {
        UUID uuid = UUID.fromString(str);
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());

        Base58 base58 = new Base58();
        String s = base58.encode(bb.array());

        return new String(s);

    }

    /**
     * Makes a password from a random UUID: its 16 bytes are Base32-encoded and upper-cased.
     */
    public static String random_password()
    {
        UUID uuid = UUID.randomUUID();
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());

        Base32 base32 = new Base32();
        byte[] bs = base32.encode(bb.array());
        String s_all = new String(bs).toUpperCase(Locale.US);

        // Only the first 8 characters are kept.
        return s_all.substring(0, 8);
    }

}
