/*
 * Shows the voice collection screen for one of six modes: it lists voice lines, plays the unlocked
 * ones, and flips each line's on_off flag. Every onResume runs view_did_load, which wires the six
 * mode buttons and the navigation buttons and makes a fresh MediaPlayer. It then calls
 * click_voicelist, which shows a download prompt if the mode's voice files are missing, and
 * makelistView, which sets g_lang and rebuilds list through read_list_item. g_mode and g_lang
 * together name the voice_collection_<mode>_<lang> table that the item click handler, toggle_push
 * and read_list_item all query, so g_lang must be set before any of them runs.
 */
package jp.torbetra.nensho;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionActivity extends Activity {
	private CollectionItemAdapter adapter;
	private ListView listView = null;
	List<CollectionItem> list = new ArrayList<CollectionItem>();
	private A_DialogAlert g_dialog;
	private MediaPlayer g_voice_player = null;

	/**
	 * Mode number, expected 0 to 5; it picks the table, the download file and the highlighted mode
	 * button, and stays 0 when no "key" extra arrives.
	 */
	private int g_mode = 0;
	/**
	 * Language head used in table names and voice folders; makelistView and the item click handler
	 * force it to "ja" for modes 4 and 5.
	 */
	private String g_lang = "ja";
	private TitleActivity context = null;

	/**
	 * voice_tab, target and voice_addon are parallel arrays indexed by mode: button id, add-on
	 * table to query, and add-on code whose enabled flag unlocks that mode.
	 */
	private final int[] voice_tab = { R.id.voice0, R.id.voice1, R.id.voice2,
			R.id.voice3, R.id.voice4, R.id.voice5 };

	private final String[] target = { "addon_1", "addon_1", "addon_1",
			"addon_1", "addon_0", "addon_0" };

	private final String[] voice_addon = { "", "chacter_01", "chacter_02",
			"chacter_03", "additionalchacter_04", "additionalchacter_05" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// ディスプレイサイズ取得
		A_Util.getDisplaySize(this);
		A_PointSystem.change_language_mode(this);
		setContentView(R.layout.collection_layout);
		Intent intent = getIntent();
		if (intent != null) {
			String tag = intent.getStringExtra("key");
			if (tag != null) {
				// A non-numeric extra makes parseInt throw NumberFormatException here.
				g_mode = Integer.parseInt(tag);
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.show(this, "onRsume");
		// Runs on every resume, so unlocks and downloads made on other screens show up on return.
		view_did_load();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (g_voice_player != null) g_voice_player.release();
	}

	private void view_did_load() {

		Button button = (Button) findViewById(R.id.HomeReturn);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish_collection();
			}
		});

		// The player made on an earlier resume is released before the new one.
		if (g_voice_player != null) g_voice_player.release();
		g_voice_player = new MediaPlayer();
		for (int i = 0; i < voice_tab.length; i++) {
			int bt = voice_tab[i];

			Button btn = (Button) findViewById(bt);
			// For example, mode 3 reads enabled from addon_1 where addon_code_android =
			// 'chacter_03'; the value "0" means unlocked.
			String addon = A_DB.return_sql_result(this, target[i],
					"enabled", "addon_code_android = '" + voice_addon[i] + "'");
			// Mode 0 is always selectable; the short-circuit means its add-on result is never
			// tested.
			if (i == 0 || (addon != null && addon.equals("0"))) {
				btn.setTextColor(Color.rgb(0, 158, 150));
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						click_voicelist(v);
					}
				});
			} else {
				btn.setTextColor(Color.rgb(221, 221, 221));
				btn.setOnClickListener(null);
				// Tag "999" marks a locked button so click_voicelist() leaves its grey colour
				// alone; unlocked buttons keep their layout tag, which click_voicelist(View)
				// parses as the mode number.
				btn.setTag("999");
				btn.setText("---");
			}
		}

		Button still = (Button) findViewById(R.id.gallary);
		still.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gallary_fragment();
			}
		});
		Button stamp = (Button) findViewById(R.id.stamp);
		stamp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stamp_fragment();
			}
		});
		Button past = (Button) findViewById(R.id.past);
		past.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				past_fragment();
			}
		});

		// リスト作成
		click_voicelist();

		// Runs even when click_voicelist returned false, so a list is always built; when the check
		// passed, click_voicelist has already built it once.
		makelistView();
	}

	/**
	 * One shared listener for every row's toggle button; read_list_item stores it in each item.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			toggle_push(v);
		}
	};

	/**
	 * The button tag holds total_index. A stored on_off of 0 is written back as "-1", and any
	 * other value as "0". The list is then reread, keeping the scroll position.
	 */
	public void toggle_push(View v) {
		String tg = (String) v.getTag();
		int index = Integer.parseInt(tg);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		Cursor c = db.query("voice_collection_" + g_mode + "_" + g_lang,
				new String[] { "on_off" }, "total_index = " + index, null,
				null, null, null);

		c.moveToFirst();
		// When no row matches, it only closes the cursor and database and skips the save.
		if (!c.isAfterLast()) {
			boolean on_off;
			if (c.getInt(0) == 0) {
				on_off = true;
			} else {
				on_off = false;
			}
			c.close();
			db.close();

			// 保存
			A_NenshoUtil.save_voice_collection(this, g_mode + "_" + g_lang,
					"on_off", "" + index, on_off ? "-1" : "0");
			// データベース更新
			A_NenshoUtil.update_voice_collection(this, g_mode + "_" + g_lang,
					"" + index);

		} else {
			c.close();
			db.close();
		}

		// トグルボタンを作るときに position を得てリストの選択行の移動に利用する
		int topPosition = listView.getFirstVisiblePosition();
		// Pixel offset of the first visible row, so that setSelectionFromTop can restore the exact
		// scroll after the list is reread.
		int topPositionY = listView.getChildAt(0).getTop();

		// データ更新
		read_list_item();

		adapter.notifyDataSetChanged();

		// スクロール位置変更
		listView.setSelectionFromTop(topPosition, topPositionY);
	}

	/**
	 * Repopulates the shared list and attaches a new CollectionItemAdapter each time, so the
	 * adapter field always belongs to the latest read.
	 */
	public void read_list_item() {

		list.clear();

		String user_name = A_NenshoUtil.load_profile(this, "user_name", "");
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		// The stored language_mode profile value wins, and A_PointSystem's language mode is only
		// the default.
		int lang_no = Integer.parseInt(A_NenshoUtil.load_profile(this,
				"language_mode", A_PointSystem.get_language_mode(this) + ""));
		String tb_serifu = getString(R.string.tb_serifu);
		// With language 2, modes 0 to 3 read the text column "serifu" instead of the column named
		// by R.string.tb_serifu.
		if (lang_no == 2) {
			if (g_mode == 4 ||g_mode == 5 ) {
			} else {
				tb_serifu = "serifu";
			}
		}

		// Non-null only when a row with that code exists and has enabled = 0.
		String AdditionalEpisode_03_00_00 = A_DB.return_sql_result(
				this, "addon_0", "enabled",
				"addon_code = 'AdditionalEpisode_03_00_00' and enabled = 0 ");

		// dic collects the codes of enabled character-0 add-ons from addon_2, each mapped to "0",
		// so that product_id lookups below need no further queries.
		String addon_sql = "select addon_code from addon_2 where enabled = 0 and addon_code is not null and character = 0;";

		Map<String, String> dic = new HashMap<String, String>();
		Cursor addon_c = db.rawQuery(addon_sql, null);

		addon_c.moveToFirst();
		while (!addon_c.isAfterLast()) {
			dic.put(addon_c.getString(addon_c.getColumnIndex("addon_code")), "0");
			addon_c.moveToNext();
		}
		addon_c.close();

		if (AdditionalEpisode_03_00_00 != null) {
			dic.put("AdditionalEpisode_03_00_00", "0");
		}

		// The left join brings each row's episode clear flag by level, and rows with voice_index
		// 999 or more are never listed.
		String sql = "select vc.* ,ep.clear from voice_collection_" + g_mode
				+ "_" + g_lang + " as vc " + "left join episode as ep "
				+ "on vc.level = ep.total_index " + " where "
				+ " vc.voice_index < 999 " + "order by total_index";

		Cursor c = db.rawQuery(sql, null);

		c.moveToFirst();
		while (!c.isAfterLast()) {
			// セリフ・テーブルから作成
			CollectionItem item = new CollectionItem();
			item.voice_num = c.getInt(c.getColumnIndex("voice_index"));
			// "$$$$" in the line text is replaced with the stored user name.
			item.title = c.getString(c.getColumnIndex(tb_serifu))
					.replace("$$$$", user_name);

			item.type = c.getString(c.getColumnIndex("voice"));
			item.voice_total_num = c.getInt(c.getColumnIndex("total_index"));
			boolean enable;
			// A row with a product_id is enabled only if that code is in dic. For example,
			// product_id AdditionalEpisode_03_00_00 is enabled only when the addon_0 lookup
			// returned a value. Other rows are enabled only when clear is 0 and the row's own
			// enabled is 0.
			String code = c.getString(c.getColumnIndex("product_id"));
			if (code != null && !code.equals("")) {
				if (dic.get(code) != null) {
					enable = dic.get(code).equals("0");
				} else {
					enable = false;
				}
			} else if (c.getInt(c.getColumnIndex("clear")) == 0) {
				if (c.getInt(c.getColumnIndex("enabled")) == 0) {
					enable = true;
				} else {
					enable = false;
				}
			} else {
				enable = false;
			}
			item.enabled = enable;

			// In the table, 0 means true for both new and on_off, which matches the "-1" and "0"
			// values written by toggle_push and the item click.
			item.new_img = (c.getInt(c.getColumnIndex("new")) == 0);
			item.on_off = (c.getInt(c.getColumnIndex("on_off")) == 0);
			item.listener = listener;

			list.add(item);
			c.moveToNext();
		}
		c.close();
		db.close();

		adapter = new CollectionItemAdapter(this, 0, list);
		listView.setAdapter(adapter);

	}

	public void makelistView() {

		if (g_mode == 4 || g_mode == 5) {
			g_lang = "ja";
		} else {
			g_lang = A_NenshoUtil.use_head(this);
		}
		// ListViewの初期化

		listView = (ListView) findViewById(R.id.collection_view);
		listView.setScrollingCacheEnabled(false);
		listView.setCacheColorHint(0);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setSoundEffectsEnabled(false);
		listView.setItemsCanFocus(true);

		// クリックリスナーの設定
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Recomputed here because g_lang must match the mode that the list was built for.
				if (g_mode == 4 ||g_mode == 5 ) {
					g_lang = "ja";
				} else {
					g_lang = A_NenshoUtil
							.use_head(CollectionActivity.this);
				}
				CollectionItem item = (CollectionItem) listView
						.getItemAtPosition(position);

				// Locked rows ignore taps.
				if (item.enabled) {
					// マスター音声を停止
					voice_stop();
					SQLiteDatabase db = A_DB.mDbHelper
							.getWritableDatabase();

					Cursor c = db.query("voice_collection_" + g_mode + "_"
							+ g_lang, new String[] { "voice" }, "total_index = "
							+ item.voice_total_num, null, null, null, null);

					c.moveToFirst();
					if (!c.isAfterLast()) {

						// The voice name becomes "traning/<mode>/<lang>_<voice>" in lower case,
						// the path that speak_voice looks for.
						MyLog.show(this, "traning/" + g_mode + "/" + g_lang
								+ "_" + c.getString(0).toLowerCase());
						// ボイス名から再生
						speak_voice("traning/" + g_mode + "/" + g_lang + "_"
								+ c.getString(0).toLowerCase());

						// Clears the new marker in memory and stores "-1", which read_list_item
						// reads as not new.
						item.new_img = false;
						// 保存
						A_NenshoUtil.save_voice_collection(CollectionActivity.this,
								g_mode + "_" + g_lang, "new", "" + item.voice_total_num,
								"-1");
						// データベース更新
						A_NenshoUtil.update_voice_collection(CollectionActivity.this,
								g_mode + "_" + g_lang);
						adapter.notifyDataSetChanged();
					}
					c.close();
					db.close();

				}
			}
		});

		// リストの更新または再表示
		read_list_item();

	}

	/**
	 * A downloaded .ogg under files/voice/<g_lang>/ is preferred, and the bundled .m4a asset is
	 * used otherwise. For example, "traning/2/ja_x" becomes files/voice/ja/traning/2/ja_x.ogg.
	 * Every exception is caught, so a missing file plays nothing.
	 */
	private void speak_voice(String voiceName) {

		try {

			String s = voiceName.toLowerCase();

			String folder = getFilesDir().getPath() + "/voice/" + g_lang + "/";

			// Needed so that a player which already played can take a new data source.
			g_voice_player.reset();

			if (A_File.returnFile(folder + s + ".ogg")) {
				MyLog.show(this, "voice/" + g_lang + "/" + s +  ".m4a");
				FileInputStream fis = new FileInputStream(folder + s + ".ogg");
				try {
					g_voice_player.setDataSource(fis.getFD());
					g_voice_player.prepare();
				} finally {
					fis.close();
				}
			} else {
				MyLog.show(this, "voice/" + g_lang + "/" + s + ".m4a");
				AssetFileDescriptor fd = this.getAssets().openFd("voice/" + g_lang + "/" + s + ".m4a");
				g_voice_player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
						fd.getLength());
				fd.close();
				g_voice_player.prepare();
			}

			g_voice_player.seekTo(0);
			g_voice_player.setVolume(1.0f, 1.0f);
			g_voice_player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
	}

	/**
	 * Only stops a player that is playing.
	 */
	private void voice_stop() {
		if (g_voice_player.isPlaying()) {
			g_voice_player.stop();
			g_voice_player.setOnCompletionListener(null);
		}
	}

	// 音声選択リストクリック（ボイスデータがなければダウンロードを勧めて false）
	public boolean click_voicelist() {
		// The table listing a mode's files is named <language head>_traning_<mode>; for example,
		// mode 4 always uses "ja_traning_4".
		String dl_file = A_NenshoUtil.get_language_head(this) + "_traning_"
				+ g_mode;

		if (g_mode == 4 || g_mode == 5) {
			dl_file = "ja_traning_"+g_mode;
		}

		if (!check_file_data(dl_file)) {
			show_pop_dl(dl_file);
			return false;
		} else {

			Button v0 = (Button) findViewById(R.id.voice0);
			Button v1 = (Button) findViewById(R.id.voice1);
			Button v2 = (Button) findViewById(R.id.voice2);
			Button v3 = (Button) findViewById(R.id.voice3);
			Button v4 = (Button) findViewById(R.id.voice4);
			Button v5 = (Button) findViewById(R.id.voice5);

			// Every mode button is re-enabled and recoloured unless its tag is "999", which marks
			// it locked.
			v0.setEnabled(true);
			if (!v0.getTag().equals("999")) {
				v0.setTextColor(Color.rgb(0, 158, 150));
			}

			v1.setEnabled(true);
			if (!v1.getTag().equals("999")) {
				v1.setTextColor(Color.rgb(0, 158, 150));
			}
			v2.setEnabled(true);
			if (!v2.getTag().equals("999")) {
				v2.setTextColor(Color.rgb(0, 158, 150));
			}
			v3.setEnabled(true);
			if (!v3.getTag().equals("999")) {
				v3.setTextColor(Color.rgb(0, 158, 150));
			}

			v4.setEnabled(true);
			if (!v4.getTag().equals("999")) {
				v4.setTextColor(Color.rgb(0, 158, 150));
			}

			v5.setEnabled(true);
			if (!v5.getTag().equals("999")) {
				v5.setTextColor(Color.rgb(0, 158, 150));
			}

			// The current mode's button turns white and disabled, so the mode being shown cannot
			// be chosen again.
			switch (g_mode) {
			case 0:
				v0.setTextColor(Color.WHITE);
				v0.setEnabled(false);
				break;
			case 1:
				v1.setTextColor(Color.WHITE);
				v1.setEnabled(false);
				break;
			case 2:
				v2.setTextColor(Color.WHITE);
				v2.setEnabled(false);
				break;
			case 3:
				v3.setTextColor(Color.WHITE);
				v3.setEnabled(false);
				break;
			case 4:
				v4.setTextColor(Color.WHITE);
				v4.setEnabled(false);
				break;
			case 5:
				v5.setTextColor(Color.WHITE);
				v5.setEnabled(false);
				break;
			default:
			}

			// 表示
			makelistView();
			adapter.notifyDataSetChanged();
		}
		return true;
	}

	private void show_pop_dl(final String filename) {
		Map<String, String> option = new HashMap<String, String>();

		// Option values are passed through to A_DialogAlert as given.
		option.put("type", "0.5");
		option.put("message_text_align", "left");

		g_dialog = new A_DialogAlert(this);
		g_dialog.dialog_message(this, getString(R.string.dialog_kakunin),
				getString(R.string.dlc_download), getString(R.string.ok),
				getString(R.string.dialog_no),
				new View.OnClickListener() {
					public void onClick(View v) {
						if (g_dialog != null)
							g_dialog.dismiss();

						// The prompt is dismissed before the download dialog opens.
						pop_dl_fragment(filename);
					}
				}, null, option);
	}

	private void pop_dl_fragment(String filename) {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		// With no active network a toast is shown and no download starts.
		if (ni == null) {
			Toast toast = Toast.makeText(this, R.string.netrowktrouble,
					Toast.LENGTH_LONG);
			toast.show();
		} else {
			PopDLAlert pop_dl = new PopDLAlert(this);
			pop_dl.dl_file = filename;
			pop_dl.show_dialog(this);
		}
	}

	// checks that every file listed in the table exists locally
	private boolean check_file_data(String file) {
		// Reads the file column of the table named by file and swaps .m4a for .ogg. It stops at
		// the first path missing under files/, and an empty table counts as complete.
		A_DB.check_db(this);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		Cursor c = db.query(file, new String[] { "file" }, null, null, null,
				null, null);

		c.moveToFirst();

		int count = 0;
		while (!c.isAfterLast()) {

			String path = c.getString(0).replace(".m4a", ".ogg"); 
			if (!A_File.returnFile(getFilesDir() + "/" + path)) {
				count++;
				MyLog.show(this, "File not Found:" + path);
				break;
			}

			c.moveToNext();
		}
		c.close();
		db.close();

		return (count == 0);
	}

	/**
	 * Goes back to the title screen and finishes this one; the other screen buttons below do the
	 * same with their own screens.
	 */
	private void finish_collection() {
		Intent intent = new Intent(this, TitleActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	// メニューボタン
	public void click_voicelist(View v) {
		// The tag is the mode number, 0 to 5. Without its pack the shown mode stays.
		int mode = g_mode;
		// The tag is the mode number; if it is not numeric, parseInt throws.
		g_mode = Integer.parseInt(v.getTag().toString());
		if (!click_voicelist()) g_mode = mode;
	}

	private void gallary_fragment() {
		Intent intent = new Intent(this, GallaryActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	private void stamp_fragment() {
		Intent intent = new Intent(this, StampActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	private void past_fragment() {
		Intent intent = new Intent(this, PastActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

}
