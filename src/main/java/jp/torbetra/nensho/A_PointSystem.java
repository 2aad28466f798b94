/*
 * Static helpers shared across the app: a training-streak bonus, a time-to-points curve,
 * share-text builders that fill resource templates, episode lookups in the SQLite database reached
 * through A_DB.mDbHelper, font extraction from a zipped asset, and locale switching driven by the
 * saved language_mode profile value. Each database helper opens its own handle, runs one query,
 * and closes the cursor and database before returning, so these methods need no call order. The
 * one piece of shared state is g_typeface, which get_language_font hands out for non-ja builds
 * whose saved language value is 0 or less.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class A_PointSystem {

    /**
     * Cached font returned by get_language_font; it stays null until something assigns it.
     */
    public static Typeface g_typeface = null;

    public static float get_day_traning_point(Context context, String selDate) {

        Calendar today = Calendar.getInstance();
        final int year = today.get(today.YEAR);
        final int month = today.get(today.MONTH);
        final int day = today.get(today.DAY_OF_MONTH);
		// Dates are built as zero-padded yyyyMMdd strings, so string comparison in the query
		// follows date order.
		String traning_day = String.format("%04d%02d%02d", year, (month + 1), day);

        Calendar Yesterday = Calendar.getInstance();
        Yesterday.add(Calendar.DATE,-1);
        final int year1 = Yesterday.get(Yesterday.YEAR);
        final int month1 = Yesterday.get(Yesterday.MONTH);
        final int day1 = Yesterday.get(Yesterday.DAY_OF_MONTH);
		String before = String.format("%04d%02d%02d", year1, (month1 + 1), day1);

        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		// Groups rows by day, and the HAVING clause keeps only yesterday and today, so at most two
		// dates follow the leading entry in arr.
		Cursor cursol = db.query("traning_timestamp", new String[] { "time_group",
                        "traning_count",
                        "traning_cal" },
                        null,
                        null,
                        "time_group",
                        "time_group >= '" + before + "' and time_group <= '" + traning_day + "'",
                        null);
        ArrayList<String> arr = new ArrayList<String>();
        cursol.moveToFirst();
        // Today's date goes first as a sentinel: walking from the end it is reached last, and it
        // is the one non-matching value that does not stop the walk.
        arr.add(traning_day);
        while(cursol.isAfterLast() == false) {
            arr.add(cursol.getString(0));
            cursol.moveToNext();
        }
        cursol.close();
        db.close();

        // Starts at -1 so the match for today only brings it to 0 and each consecutive earlier day
        // adds one. With rows for both days in ascending order, arr = [today, yesterday, today]:
        // i=2 matches today (0), i=1 matches yesterday (1), and i=0 is the sentinel, so the result
        // is 0.1f. With only yesterday, arr = [today, yesterday]: yesterday fails against today
        // and breaks, and -1 clamps to 0.
        int traning_count = -1;
        for(int i = arr.size() - 1; i > -1; i--) {

   			// today moves back one day per step, so this is the date expected at position i.
   			String traning_day2 = String.format("%04d%02d%02d", today.get(today.YEAR),
                                                         (today.get(today.MONTH)+1),
                                                         today.get(today.DAY_OF_MONTH));
			String traning = arr.get(i);;
			if( traning.equals(traning_day2) ) {
				traning_count++;
			} else if( arr.get(i).equals(traning_day) == false ){
				break;
			}
            today.add(Calendar.DATE, -1);
        }
        if (traning_count < 0) {
            traning_count = 0;
        }
        return Math.min(traning_count * 0.1f, 0.5f);
    }

    /**
     * Scenario types use twitter_scene with #scene replaced by the episode title. Other types pick
     * a template by scene range (0-99, 100-199, 200-299, 300-399), and a free_mode_ prefix selects
     * the free variants. A scene of 400 or more leaves the text empty.
     */
    public static String use_twitter(Context context, int time, int count, int scene, String type, int point) {
        String text = "";
        if(type.startsWith("scenario")) {
            text +=  (String)context.getText(R.string.twitter_scene);

            String title = get_title(context, scene);
            text = text.replace("#scene", title);
        } else {
            if (type.startsWith("free_mode_")) {
               if (scene < 100) {
                   text += (String) context.getText(R.string.twitter_free_fukkin);
               } else if (scene < 200) {
                    text += (String) context.getText(R.string.twitter_free_udetate);
                } else if (scene < 300) {
                    text += (String) context.getText(R.string.twitter_free_squat);
                } else if (scene < 400) {
                    text += (String) context.getText(R.string.twitter_free_haikin);
                }
            } else {
                if (scene < 100) {
                    text += (String) context.getText(R.string.twitter_fukkin);
                } else if (scene < 200) {
                    text += (String) context.getText(R.string.twitter_udetate);
                } else if (scene < 300) {
                    text += (String) context.getText(R.string.twitter_squat);
                } else if (scene < 400) {
                    text += (String) context.getText(R.string.twitter_haikin);
                }
            }

            // Placeholders are filled only in the non-scenario branch. Below one point the literal
            // MP earned! phrase is stripped, and #n becomes a line break.
            text = text.replace("#count", "" + count);
            text = text.replace("#time", "" + time);
            text = text.replace("#point", "" + point);
            if(point < 1) {
                text = text.replace("MP earned!", "");
            }
            text = text.replace("#n", "\n");
        }

        return text;
    }

   /**
    * Same scene ranges and placeholder filling as the non-scenario branch of use_twitter, drawing
    * on the medal templates.
    */
   public static String use_medal_twitter(Context context, int time, int count, int scene, String type, int point) {
        String text = "";
        if (scene < 100) {
            text +=  (String)context.getText(R.string.twitter_medal_fukkin);
        } else if (scene < 200) {
            text +=  (String)context.getText(R.string.twitter_medal_udetate);
        } else if (scene < 300) {
            text +=  (String)context.getText(R.string.twitter_medal_squat);
        } else if (scene < 400) {
            text +=  (String)context.getText(R.string.twitter_medal_haikin);
        }
        text = text.replace("#count", "" + count);
        text = text.replace("#time", "" + time);
        text = text.replace("#point", "" + point);
        if(point < 1) {
            text = text.replace("MP earned!", "");
        }
        text = text.replace("#n", "\n");

        return text;
    }

    /**
     * The ordering is appended inside the selection, so the first row holds the highest
     * total_index among this category's entries with enabled = 0. With no such row, category 1
     * falls back to 8 and any other category to 0.
     */
    public static int get_active_senario_no(Context context, int mode) {
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		Cursor cursol = db.query("episode", new String[] { "total_index" },
                        "category = " + mode + " and enabled = 0 order by total_index desc ",
                        null,
                        null,
                        null,
                        null);
		cursol.moveToFirst();
		int clear_scenario_no = 0;
		if (cursol.isAfterLast() == false) {
            clear_scenario_no = cursol.getInt(0) ;
		} else {
			if (mode == 1) {
				clear_scenario_no = 8;
			}
		}
        cursol.close();
        db.close();
        return clear_scenario_no;
    }

    /**
     * True only when the episode with total_index 8 exists and its clear column reads "0"; false
     * when that row is missing.
     */
    public static boolean get_active_senario_no_9(Context context) {
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		Cursor cursol = db.query("episode", new String[] { "clear" },
                        "total_index = 8; ",
                        null,
                        null,
                        null,
                        null);
		cursol.moveToFirst();
		boolean flg = false;
		if (cursol.isAfterLast() == false) {
            flg = cursol.getString(0).equals("0") ;
		}
        cursol.close();
        db.close();
        return flg;
    }

   	/**
   	 * interval is scaled by 100, and the marks read 500 as 5 s: an interval of 5 or less gives -1,
   	 * and 6 gives 0 because 600 is below 700.
   	 */
   	public static float calc_point(int interval) {
        float t_now = 100 * interval;
        float point = 0;
        if (t_now <= 500) {//5[s]
            return -1;
        }
        if (t_now < 700) {//7[s]未満ポイントゼロ
            return 0;
        }

        // Linear interpolation between the neighbouring entries of sec / point1:
        // 		t_now = 現在の時間
        // 		t_u = 上側の時間
        // 		t_d = 下側の時間
        // 		p_u = 上側のポイント
        // 		p_d = 下側のポイント

        float[] sec = new float[]{0,           100,		250, 	 400, 500, 600, 800, 1000,  2000,  3000,  4000,  5000, 6000,  8000,  10000, 15000, 999900};
        float[] point1 = new float[]{0,    0,      0,      0,    0.10f, 0.80f, 0.90f,  1.00f, 1.00f, 0.95f, 0.90f, 0.80f, 0.60f, 0.40f, 0.01f, 0.00f, 0.00f};

        int i = sec.length-1;
        // Leaves i at the largest index whose sec entry is at or below t_now; t_now is at least
        // 700 here, so i is at least 5.
        for(; i > 0 && !( sec[i] <= t_now); --i ){}

        float t_u = sec[i+1]; // data point
        float t_d = sec[i];
        float p_u = point1[i+1];
        float p_d = point1[i];

        float t_len = t_u - t_d;
        float t_par = (t_now - t_d) / t_len;
        float p_len = p_u - p_d;
        // Example: interval 9 gives t_now 900 and i = 6 (800 s-units), so t_par = (900-800)/200 =
        // 0.5 and point = 0.90 + 0.10*0.5 = 0.95.
        point = p_len * t_par + p_d;

        return point;
    }

    /**
     * The column name comes from the tb_title string resource; an empty string is returned when no
     * episode has that total_index.
     */
    public static String get_title(Context context, int active) {
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		Cursor cursol = db.query("episode", new String[] { context.getString(R.string.tb_title) },
                        "total_index = " + active,
                        null,
                        null,
                        null,
                        null);
		cursol.moveToFirst();
		String title = "";
		if(cursol.isAfterLast()==false) {
			title = cursol.getString(0);
		}
        cursol.close();
        db.close();
        return title;
    }

    /**
     * Only the first zip entry is used. It is written to the app's files directory under its entry
     * name, or, if a file with that name is already there, loaded directly without reading the
     * stream.
     */
    public static Typeface getFontFromZip(String fontFileName, Context context) {
        Typeface ret = null;
        File zipFile = null;
        try {
            // assetsフォルダーからzipファイルを取得
            InputStream is = context.getAssets().open(fontFileName, AssetManager.ACCESS_STREAMING);

            ZipInputStream zis = new ZipInputStream(is);

            ZipEntry ze = null;

            while((ze = zis.getNextEntry()) != null){

                // 展開
                byte[] buf = new byte[1024];
                int size;

                zipFile = new File(context.getFilesDir(), ze.getName());

                // A file left by an earlier call is reused, so the asset is unpacked only once.
                final boolean bExists = zipFile.exists();
                if (bExists == true) {
                    ret = Typeface.createFromFile(zipFile.getPath());
                    zis.close();
                    return ret;
                }

                FileOutputStream fos = new FileOutputStream(zipFile, false);

                while((size = zis.read(buf, 0, buf.length)) > -1){
                    fos.write(buf, 0, size);
                }

                fos.close();
                zis.closeEntry();

                ret = Typeface.createFromFile(zipFile.getPath());
                break;
            }
            zis.close();
        } catch (Exception e) {
            // Deleting the file keeps a partial extraction from being picked up by the exists
            // check on the next call; ret stays null if writing or loading failed.
            Log.e("FontUtil", "font extract fail", e);
            if (zipFile != null && zipFile.exists()) {
                zipFile.delete();
            }
        }
        return ret;
    }

    // return : ja or us or amazon
    public static String check_application_type(Context context) {
        String name = context.getPackageName();

        // The eng suffix is tested first; a name ending in enga does not end in eng, so both
        // branches are reachable.
        if (name.endsWith("eng")) {
            return "us";
        } else if (name.endsWith("enga")) {
            return "amazon";
        } else  {
            return "ja";
        }
    }

    public static int get_language_mode(Context context) {
        // Throws NumberFormatException if the language_mode resource is not an integer.
        return Integer.parseInt(context.getApplicationContext().getString(R.string.language_mode));

    }

    public static Typeface get_language_font(Context context) {
        if (g_typeface == null) {
            A_PointSystem.set_typeface(context);
        }
        String loc = A_PointSystem.check_application_type(context);

        // The saved value defaults to "0". The custom typeface is chosen only for non-ja builds
        // whose saved value is 0 or less; every other case gets Typeface.DEFAULT.
        int select_lng = Integer.parseInt(A_NenshoUtil.load_profile(context, "language_mode", "0"));
        int def_loc = 0;
        if(loc.equals("ja")) {
            def_loc = 0;
        } else if(select_lng > 0) {
            def_loc = 0;
        } else {
            def_loc = 1;
        }

        Typeface type_face = Typeface.DEFAULT;
        if(def_loc != 0) {
            type_face = g_typeface;
        }

        return type_face;
    }

    public static void set_typeface(Context context) {

    }

    /**
     * Clears background drawable callbacks depth first, then detaches the children of each
     * ViewGroup it passes through.
     */
    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            // ListView keeps its children because AdapterView subclasses throw
            // UnsupportedOperationException from removeAllViews.
            if (view instanceof ListView) {

            } else {
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    public static boolean change_language_mode(Context context) {
        // 言語モード
        int select_lng = Integer.parseInt( A_NenshoUtil.load_profile(context, "language_mode", get_language_mode(context) + "") );

        boolean english_mode = false;
        // 0 は日本語、2はen、3は韓国語
        if(select_lng == 2) {
            english_mode = true;
        }
        MyLog.show(context, "lang" + select_lng);
        if( select_lng ==0 ) {
            Configuration config = new Configuration();
            config.locale = Locale.JAPANESE;
            context.getResources().updateConfiguration(config, null);
        } else if( select_lng ==3 ) {
            Configuration config = new Configuration();
            config.locale = Locale.KOREAN;
            context.getResources().updateConfiguration(config, null);
        } else {
            Configuration config = new Configuration();
            config.locale = Locale.ENGLISH;
            context.getResources().updateConfiguration(config, null);
        }
        return english_mode;
    }

    /**
     * Sets clear_scenario0 through clear_scenario8 to 1 and point_system_0 to 5000.
     */
    public static void on_scenario0(Context context) {
        for(int i = 0; i < 9; i++) {
            A_Data.saveIntData(context, "clear_scenario" + i, 1);
        }
        A_Data.saveIntData(context, "point_system_0", 5000);
    }

    public static boolean checkDate(String strDate){
        boolean result = false;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // With leniency off, an out-of-range day such as 30 February makes parse throw, so the
        // method prints the stack trace and returns false.
        sdf.setLenient(false);

        try {
            sdf.parse(strDate);
            result = true;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}
