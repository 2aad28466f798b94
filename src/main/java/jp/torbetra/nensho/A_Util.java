/*
 * Static helpers used across the app: screen measurement, font unpacking and use, proportional
 * view sizing, storage and version queries, and day-based counters kept through A_Data. Fonts need
 * an order of calls. First getFontFromZip writes the font files into the app's files directory.
 * Then set_typeface loads font_normal.ttf and font_bold.ttf from there into the shared g_typeface
 * array. Only after that do overrideFonts and set_dialog_font have typefaces to apply. The sizing
 * helpers all read getDisplaySize, and the streak counters build their keys from the yyyyMMdd
 * strings of the two date-stamp methods.
 */
package jp.torbetra.nensho;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class A_Util {

	/**
	 * Slot 0 holds the normal font and slot 1 the bold one, as filled by set_typeface. Every
	 * "type" argument below indexes this array, so it must be 0 or 1. A slot stays null until
	 * set_typeface loads it.
	 */
	static public Typeface[] g_typeface = new Typeface[2];
	static public String get_package_name(Context context) {
		return context.getPackageName();
	}

	
	/**
	 * 画面サイズを取得
	 * 
	 * @param context
	 * @return
	 */
	public static Point getHardwareSize(Context context) {
		// Picks the widest measure the running API allows: from API 17 the full physical display
		// including system bars, from API 13 the size usable by the app, and before that the older
		// getWidth/getHeight calls.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return getDisplaySizeMinSdk17(context);
		}
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			return getDisplaySizeMinSdk13(context);
		}
		return getDisplaySizeMinSdk1(context);
	}

	/**
	 * Unlike getHardwareSize this never uses real metrics, so on API 13 and later it gives the
	 * size available to the app, without the areas that system decorations take.
	 */
	public static Point getDisplaySize(Context context) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			return getDisplaySizeMinSdk13(context);
		}

		return getDisplaySizeMinSdk1(context);
	}

	/**
	 * 実画面サイズを取得<br>
	 * 
	 * @param context
	 *            アプリのコンテキスト
	 * @return (x,y)の順にデータを持つ
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static Point getDisplaySizeMinSdk17(Context context) {
		Point size = null;

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		// getRealMetrics fills the metrics with the full display size, not reduced by system
		// decorations.
		display.getRealMetrics(metrics);
		size = new Point();
		size.x = metrics.widthPixels;
		size.y = metrics.heightPixels;

		return size;
	}

	/**
	 * 画面サイズを取得
	 * 
	 * @param context
	 *            アプリのコンテキスト
	 * @return (x,y)の順にデータを持つ
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static Point getDisplaySizeMinSdk13(Context context) {
		Point size = null;

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		size = new Point();

		// API13以降なので、Display#getSizeを呼ぶ
		display.getSize(size);

		return size;
	}

	/**
	 * 画面サイズを取得(Deprecatedな処理のみを使用)
	 * 
	 * @param context
	 *            アプリのコンテキスト
	 * @return (x,y)の順にデータを持つ
	 */
	public static Point getDisplaySizeMinSdk1(Context context) {
		Point size = null;

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		size = new Point();
		/* API13以降はDisplay#getWidth/getHeightが非推奨だが、APILevel1でも使えるので処理する */
		size.x = display.getWidth();
		size.y = display.getHeight();

		return size;
	}

	/*
	 * フォントの展開
	 */
	public static void getFontFromZip(String path, Context context) {
		File file = null;
		try {
			// The asset is streamed rather than read whole, and each zip entry is then read from
			// the same ZipInputStream.
			InputStream input = context.getAssets().open(path, AssetManager.ACCESS_STREAMING);
			ZipInputStream zin = new ZipInputStream(input);
			ZipEntry ze = null;
			for (ze = zin.getNextEntry(); ze != null; ze = zin.getNextEntry()) {
				// Each entry lands directly in the files directory under its entry name. An
				// existing file is skipped, so repeated calls extract only what is missing.
				file = new File(context.getFilesDir(), ze.getName());
				if (!file.exists()) {
					FileOutputStream fout = new FileOutputStream(file, false);
					byte[] buf = new byte[1024];
					int size = 0;
					// read returns -1 at the end of the current entry, which ends this loop and
					// moves on to the next entry.
					while ((size = zin.read(buf, 0, buf.length)) > -1) {
						fout.write(buf, 0, size);
					}
					fout.close();
					zin.closeEntry();
				}
			}
			zin.close();
		} catch (Exception e) {
			Log.e("FontUtil", "font extract fail", e);
			// file holds the entry being handled when the failure happened, so a partly written
			// font is removed and can be extracted again on a later call.
			if (file != null && file.exists()) {
				file.delete();
			}
		}
	}

	/*
	 * フォントのセット
	 */
	public static void set_typeface(Context context) {
		try {
			// createFromFile throws a RuntimeException when the file is missing or unreadable. The
			// catch then leaves the affected slot as it was, so getFontFromZip has to run first.
			g_typeface[0] = Typeface.createFromFile(context.getFilesDir() + "/font_normal.ttf");
			g_typeface[1] = Typeface.createFromFile(context.getFilesDir() + "/font_bold.ttf");
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	public static AlertDialog set_dialog_font(Context context, AlertDialog dialog){
		return set_dialog_font(context, dialog, 0);
	}

	/*
	 * ダイアログフォントのセット
	 */	
	public static AlertDialog set_dialog_font(final Context context, AlertDialog dialog, final int type) {
		// The buttons, decor view and list exist only once the dialog is shown, so the fonts are
		// applied in the show listener rather than here. The dialog must be shown after this call
		// for anything to change.
		dialog.setOnShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog){
				Button bt0 = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
				Button bt1 = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
				Button bt2 = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL);
				// type must be 0 or 1; any other value throws here, inside onShow, and nothing
				// catches it.
				Typeface typeface = g_typeface[type];
				if (bt0 != null)
					bt0.setTypeface(typeface);
				if (bt1 != null)
					bt1.setTypeface(typeface);
				if (bt2 != null)
					bt2.setTypeface(typeface);
				Window w = ((AlertDialog) dialog).getWindow();
				View v = w.getDecorView();
				if (v != null) {
					overrideFonts(context, v, type);
				}
			
				ListView listView = ((AlertDialog) dialog).getListView();
				if (listView != null) {

					final ListAdapter originalAdapter = listView.getAdapter();
					// Swaps in an adapter that forwards every call to the original and only sets
					// the font on each row view as it is produced, so the list's content and
					// behaviour stay the same.
					listView.setAdapter(new ListAdapter() {

						@Override
						public int getCount() {
							return originalAdapter.getCount();
						}

						@Override
						public Object getItem(int id) {
							return originalAdapter.getItem(id);
						}

						@Override
						public long getItemId(int id) {
							return originalAdapter.getItemId(id);
						}

						@Override
						public int getItemViewType(int id) {
							return originalAdapter.getItemViewType(id);
						}

						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View view = originalAdapter.getView(position, convertView, parent);
							// Each row view must itself be a TextView, otherwise this cast throws.
							TextView textView = (TextView) view;
							textView.setTypeface(g_typeface[type]);
							return view;
						}

						@Override
						public int getViewTypeCount() {
							return originalAdapter.getViewTypeCount();
						}

						@Override
						public boolean hasStableIds() {
							return originalAdapter.hasStableIds();
						}

						@Override
						public boolean isEmpty() {
							return originalAdapter.isEmpty();
						}

						@Override
						public void registerDataSetObserver(DataSetObserver observer) {
							originalAdapter.registerDataSetObserver(observer);
						}

						@Override
						public void unregisterDataSetObserver(DataSetObserver observer) {
							originalAdapter.unregisterDataSetObserver(observer);
						}

						@Override
						public boolean areAllItemsEnabled() {
							return originalAdapter.areAllItemsEnabled();
						}

						@Override
						public boolean isEnabled(int position) {
							return originalAdapter.isEnabled(position);
						}
					});
				}
				
			}
		});
		return dialog;
		
	}
	public static void overrideFonts(Context context, View v) {
		overrideFonts(context, v, 0);
	}

	/*
	 * フォントのセット
	 */
	public static void overrideFonts(Context context, View v, int type) {
		try {
			// Walks the tree depth first. A ViewGroup passes the call to each child, and any leaf
			// that is a TextView gets the font (EditText and Button are TextView subclasses);
			// other leaves are left alone.
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(context, child, type);
				}
			} else if (v instanceof EditText || v instanceof TextView || v instanceof Button) {
				((TextView) v).setTypeface(g_typeface[type]);
			}
		} catch (Exception e) {
			// An out-of-range type ends up here, and the rest of that subtree keeps its fonts.
			e.printStackTrace();
		}
	}

	/**
	 * ,なしのfloatを返す
	 * 
	 * @return
	 */
	static public String format(String format, float val) {
		// Removes the locale's grouping separator only, e.g. format("%,.1f", 1234.5f) gives "1234.5"
		// (or "1234,5" where the decimal separator is a comma).
		return String.format(format, val).replace(String.valueOf(DecimalFormatSymbols.getInstance().getGroupingSeparator()), "");
	}

	/**
	 * Viewのアルファを設定
	 * 
	 * @param v
	 * @param alpha
	 */
	public static void set_aplha(View v, float alpha) {
		// Starting and ending at the same alpha, with a 1 ms duration and fill-after, holds the
		// view at that alpha once the animation has run, without calling View.setAlpha.
		AlphaAnimation alAnime = new AlphaAnimation(alpha, alpha);
		alAnime.setDuration(1);
		alAnime.setFillAfter(true);
		v.setAnimation(alAnime);
	}

	/**
	 * インストール済みのアプリに、指定の文字列で始まるパッケージ名のものがあるかチェックします。
	 * 
	 * @param context
	 * @param findname
	 * @return 該当するアプリがあればtrue
	 */
	static public boolean check_and_write_addon_flg(Context context, String findname) {
		boolean b = false;
		PackageManager packageManager = context.getPackageManager();

		// Only apps with a launcher activity are found, and each package name is compared by
		// prefix, so "jp.torbetra.addon" matches "jp.torbetra.addon1". Nothing is written; the
		// method only returns the result.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> appInfo = packageManager.queryIntentActivities(intent, 0);
		if (appInfo != null) {
			for (ResolveInfo app : appInfo) {
				String srcname = app.activityInfo.packageName;
				if (srcname.startsWith(findname)) {
					b = true;
					break;
				}
			}
		}
		return b;
	}

	/**
	 * アプリ内で使用する画像サイズを動的に変更する
	 * 
	 * @param context
	 * @param view
	 * @param percent
	 * @param per
	 */
	public static void set_image_size(Context context, View view, int percent, float per) {
		set_image_size(context, view, percent, per, 0);
	}

	/**
	 * アプリ内で使用する画像サイズを動的に変更する
	 * 
	 * @param context
	 * @param view
	 * @param percent
	 * @param per
	 * @param margin_top
	 */
	public static void set_image_size(Context context, View view, int percent, float per, int margin_top) {
		Point point = getDisplaySize(context);

		// The parent is matched by its exact simple class name. A parent of any other class,
		// including a subclass of these layouts, leaves the view unchanged.
		String type = view.getParent().getClass().getSimpleName();
		if (type.equals("RelativeLayout")) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			// Width is percent of the screen width, and height is that width times per. On a
			// 1080-pixel-wide screen, percent 50 and per 0.75 give 540 by 405.
			layoutParams.width = (int) (point.x * percent * 0.01f);
			layoutParams.height = (int) (point.x * per * percent * 0.01f);
			view.setLayoutParams(layoutParams);
		} else if (type.equals("LinearLayout")) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			layoutParams.width = (int) (point.x * percent * 0.01f);
			layoutParams.height = (int) (point.x * per * percent * 0.01f);
			view.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 画像の高さを画面の高さに対する割合で変更する
	 * 
	 * @param context
	 * @param view
	 * @param percent
	 */
	public static void set_height_size(Context context, View view, int percent) {
		Point point = getDisplaySize(context);

		String type = view.getParent().getClass().getSimpleName();
		if (type.equals("RelativeLayout")) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			// Height is percent of the screen height: 25 on a 1920-pixel-high screen gives 480.
			// The width is left as it was.
			layoutParams.height = (int) (point.y * percent * 0.01f);
			view.setLayoutParams(layoutParams);
		} else if (type.equals("LinearLayout")) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			layoutParams.height = (int) (point.y * percent * 0.01f);
			view.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 画像の幅と高さを画面の幅に対する同じ値に変更する
	 * 
	 * @param context
	 * @param view
	 * @param percent
	 * @param per
	 */
	public static void set_height_per_size(Context context, View view, int percent, float per) {
		Point point = getDisplaySize(context);

		String type = view.getParent().getClass().getSimpleName();
		if (type.equals("RelativeLayout")) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			// Width and height get the same value, percent times per of the screen width. A
			// 1080-pixel screen with percent 20 and per 1.5 gives a 324 by 324 view.
			layoutParams.width = (int) (point.x * percent * per * 0.01f);
			layoutParams.height = (int) (point.x * percent * per * 0.01f);
			view.setLayoutParams(layoutParams);
		} else if (type.equals("LinearLayout")) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			layoutParams.width = (int) (point.x * percent * per * 0.01f);
			layoutParams.height = (int) (point.x * percent * per * 0.01f);
			view.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 全体ストレージの容量を取得する
	 * 
	 * @return byte
	 */
	public static long getTotalMem(File item) {
		long ret = 0;
		
		try {
	        StatFs data = new StatFs(item.getAbsolutePath());
	        // The product is taken in long, so sizes above 2 GB stay whole. An invalid path yields 0.
	        ret = (long)data.getBlockSize() * (long)data.getBlockCount();
		} catch (IllegalArgumentException e) {
			ret = 0;
		}
	    
	    return ret;
	}
	
	/**
	 * 全体ストレージの空き容量を取得する
	 * 
	 * @return byte
	 */
	public static long getUsableMem(File item) {
		long ret = 0;
		
		try {
	        StatFs data = new StatFs(item.getAbsolutePath());
	        // Only blocks free for ordinary apps are counted, multiplied in long as in
	        // getTotalMem. An invalid path gives 0.
	        ret = (long)data.getBlockSize() * (long)data.getAvailableBlocks();
		} catch (IllegalArgumentException e) {
			ret = 0;
		}
	
	    return ret;
	}
	
	public static long getInternalTotalMem() {
		// Both measure the file system that holds the data directory, where the app's internal
		// storage lives.
		return getTotalMem(Environment.getDataDirectory());
	}
	public static long getInternalUseableMem() {
		return getUsableMem(Environment.getDataDirectory());
	}

	/**
	 * 自身のバージョンコードを取得します。
	 * 
	 * @return
	 */
	static public int getVersionCode(Context context) {
    	PackageManager pm = context.getPackageManager();
    	// Stays 0 if looking up the app's own package fails.
    	int ret = 0;
    	try {
    	    PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
    	    ret = packageInfo.versionCode;   // アプリのバージョンコード
    	} catch (PackageManager.NameNotFoundException e) {
    	    // 通ることはない
    	    e.printStackTrace();
    	}
    	
    	return ret;		
	}

	/**
	 * 自身のバージョン名を取得します。
	 * 
	 * @return
	 */
	static public String getVersionName(Context context) {
    	PackageManager pm = context.getPackageManager();
    	String ret = "";
    	try {
    	    // As in getVersionCode, a failed lookup leaves the initial empty string as the result.
    	    PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
    	    ret = packageInfo.versionName;   // アプリのバージョン名
    	} catch (PackageManager.NameNotFoundException e) {
    	    // 通ることはない
    	    e.printStackTrace();
    	}
    	
    	return ret;		
	}

	/*
	 * デバイスの時刻を8桁分の文字列に変換
	 * @ return yyyyMMdd
	 */
	public static String get_datestamp_now() {
		Calendar calendar = Calendar.getInstance();
		int Y = calendar.get(Calendar.YEAR);		// 年
		int M = calendar.get(Calendar.MONTH);		// 月
		int D = calendar.get(Calendar.DATE);                // 日
		
		// Calendar.MONTH counts from 0, hence M+1: month index 2 prints as "03". The zero padding
		// keeps the string at eight digits.
		return String.format("%04d%02d%02d", Y,M+1,D);
	}

	/*
	 * デバイスの時刻を1日前にして8桁分の文字列に変換
	 * @ return yyyyMMdd
	 */
	public static String get_datestamp_yesterday() {
		Calendar calendar = Calendar.getInstance();
    	// Adding -1 day through Calendar rolls back across month and year ends, so the first day
    	// of a month gives the last day of the month before.
    	calendar.add(Calendar.DATE, -1);

		int Y = calendar.get(Calendar.YEAR);		// 年
		int M = calendar.get(Calendar.MONTH);		// 月
		int D = calendar.get(Calendar.DATE);                // 日
		
		return String.format("%04d%02d%02d", Y,M+1,D);
	}
	
	/**
	 * 指定タイプのカウントに加算して保存する
	 */
	public static void traningCountSet(Activity activity, int type, int plus_count) {
		
		// Counts are stored as decimal strings under "goal_count_" plus the type. A missing key
		// starts at plus_count; otherwise the stored value grows by plus_count, so "3" plus 2
		// saves "5". A stored value that is not an integer makes parseInt throw.
		String count_str = A_Data.loadStringData(activity, "goal_count_" + type, null);
		if (count_str == null) {
			A_Data.saveStringData(activity, "goal_count_" + type, "" + plus_count);
		}
		else {
			int count = Integer.parseInt(count_str);
			count += plus_count;
			A_Data.saveStringData(activity, "goal_count_" + type, "" + count);
		}
	}
	
	public static void serialDatecheck(Activity activity, int type) {

		// Type 5 uses the "TraningLoginDate%@" prefix and every other type uses "AppLoginDate%@".
		// A day is marked by saving "YES" under the prefix followed by that day's yyyyMMdd stamp.
		String targetDate = "AppLoginDate%@";
		if (type == 4) {
			targetDate = "AppLoginDate%@";
		}
		else if (type == 5) {
			targetDate = "TraningLoginDate%@";
		}
		// 昨日の日付判定
		String yesterday = A_Util.get_datestamp_yesterday();
		String yesterday_login = A_Data.loadStringData(activity, targetDate + yesterday, null);
		String now = A_Util.get_datestamp_now();
		String now_login = A_Data.loadStringData(activity, targetDate + now, null);
		// Yesterday is marked, so the streak goes on and rises by one, but only if today is not
		// yet marked; repeat calls on one day count once. A count of 3 becomes 4 and today gets
		// its mark.
		if (yesterday_login != null && yesterday_login.equals("YES")) {
			// 昨日からのログイン判定
			if (now_login == null || !now_login.equals("YES")) {
			String count_str = A_Data.loadStringData(activity, "goal_count_" + type, "0");
			int count = Integer.parseInt(count_str);
				count += 1;
				A_Data.saveStringData(activity, "goal_count_" + type, "" + count);
				A_Data.saveStringData(activity, targetDate + now, "YES");
			}
		}
		else {
			// 連続ログインしていなかったら、継続カウントリセット
			if (now_login == null) {
				A_Data.saveStringData(activity, "goal_count_" + type, "" + 1);
				A_Data.saveStringData(activity, targetDate + now, "YES");
			}
		}
	}
	public static void serialTraningDatecheck(Activity activity) {
		// 昨日の日付判定
		String targetDate = "TraningLoginDate%@";
		String yesterday = A_Util.get_datestamp_yesterday();
		String yesterday_login = A_Data.loadStringData(activity, targetDate + yesterday, null);
		String now = A_Util.get_datestamp_now();
		// Unlike serialDatecheck this does not check today's mark, so every call on a day after a
		// missed day rewrites goal_count_5 to "1". When yesterday is marked it changes nothing.
		if (yesterday_login == null) {
			// 連続ログインしていなかったら、継続カウントリセット
			A_Data.saveStringData(activity, "goal_count_5", "1");
			A_Data.saveStringData(activity, targetDate + now, "YES");
		}
	}
}
