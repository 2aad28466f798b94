/*
 * Builds the in-app purchase setup from the local database: init sets the store list and keys,
 * then reads add-on codes, registers each with the SkuManager for both stores and records it in
 * addon_code and addon_mode. The public static collections are null or empty until init runs, and
 * each call rebuilds them from scratch.
 */
package jp.torbetra.nensho;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.onepf.oms.SkuManager;

public final class InAppConfig {

    public static final String GOOGLE_PLAY_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";

    /**
     * Holds a key for Google Play only; the Amazon store has no entry.
     */
    public static Map<String,String> STORE_KEYS_MAP;
    public static String[] STORE_NAMES;

    public static HashMap<String, String> addon_mode = new HashMap<String, String>();
    public static ArrayList<String> addon_code = new ArrayList<String>();

    public static void init()
    {
        STORE_NAMES = new String[] {"com.google.play", "com.amazon.apps"};
        STORE_KEYS_MAP = new HashMap<String, String>();
        STORE_KEYS_MAP.put("com.google.play", GOOGLE_PLAY_KEY);

        addon_code.clear();
        addon_mode.clear();
        // A_DB.mDbHelper must be ready before init is called; the database is closed again at the
        // end.
        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
        // Takes rows with a non-null Android code and addon_type 0 from the three addon tables;
        // UNION drops duplicate (code, mode) pairs and the result is ordered by mode.
        Cursor c = db.rawQuery("select addon_code_android,mode from addon_0 where addon_code_android is not null and addon_type == 0" +
                " union select addon_code_android,mode from addon_1 where addon_code_android is not null and addon_type == 0" +
                " union select addon_code_android,mode from addon_2 where addon_code_android is not null and addon_type == 0" +
                " order by mode;" ,null);
        // On an empty result the cursor is already after the last row, so the loop never runs and
        // both collections stay empty.
        c.moveToFirst();

        SkuManager manager = SkuManager.getInstance();
        for(;!c.isAfterLast();)
        {
            // The lowercased code serves as both the app SKU and the store SKU in each store.
            String code = c.getString(0).toLowerCase();
            manager.mapSku(code, "com.google.play", code);
            manager.mapSku(code, "com.amazon.apps", code);
            addon_code.add(code);
            // If one code comes back with two modes, addon_code gets it twice while addon_mode
            // keeps the mode of the later row.
            addon_mode.put(code,c.getString(1));
            c.moveToNext();
        }
        c.close();
        db.close();
    }

    /**
     * Private constructor: the class is used only through its static members.
     */
    private InAppConfig(){}

}
