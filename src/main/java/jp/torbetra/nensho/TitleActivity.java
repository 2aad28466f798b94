/*
 * Runs the title menu: each button either adds a fragment over the whole window, with fade
 * animations and a back-stack entry, or starts another activity and finishes this one. Stories are
 * picked in two dialogs, first the part and then its open episodes, and start only when all of the
 * language's story voice files are on disk. The screen size saved in static fields, the
 * profile_change flag checked on every back-stack change, and the refresh broadcasts to the shop
 * and training screens tie it to the fragments it opens.
 */
package jp.torbetra.nensho;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//*************************************
//　タイトル画面（メニュー）
//　各画面は android.R.id.content にバックスタック付きで重ねる
//　LogoActivity から "title"=true で開かれたときだけ起動時の処理シーケンスを実行
//*************************************
public class TitleActivity extends PurchaseBaseActivity {

	// 画面サイズ（px）。各画面はこの値で拡大縮小する
	public static float g_disp_w = 0;
	public static float g_disp_h = 0;

	// 購入状態が変わったときに "refresh" を受け取る画面（LocalBroadcast の action）
	static final String[] g_refresh_actions = {
			"shop_fragment",
			"shop_category_fragment",
			"traning_chara_fragment",
			"traning_costume_fragment"
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 画面サイズは復元される画面より先に取得
		Point p = A_Util.getDisplaySize(this);
		g_disp_w = p.x;
		g_disp_h = p.y;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_layout);
		// デバッグ画面はデバッグビルドのみ
		if (BuildConfig.DEBUG) {
			findViewById(R.id.debug_button).setVisibility(View.VISIBLE);
		}

		// プロフィール画面が閉じたら変更を反映
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				// This fires on every push and pop, so the check is kept to a flag read.
				check_profile_change();
			}
		});

		// スプラッシュからの起動時のみ
		if (getIntent().getBooleanExtra("title", false)) {
			// 初回（ストーリー未開始）はプロフィール入力から
			if (savedInstanceState == null && A_NenshoUtil.load_profile(this, "first_start", null) == null) {
				// Skipped on recreation because the restored back stack already holds the profile
				// fragment; first_start is absent until it is saved.
				profile(null);
			}
			check_execute_sequence();
		}
	}

	//------------------------------------------------
	//　データ引き継ぎ（戻るときは新しいタイトルが開く）
	//------------------------------------------------
	public void push_backup(View v) {
		startActivity(new Intent(this, KZBackupActivity.class));
		finish();
	}

	//------------------------------------------------
	//　メニュー：プロフィール
	//------------------------------------------------
	public void profile(View v) {
		// add keeps the menu underneath. The four animations are enter, exit, pop-enter and
		// pop-exit, and the back-stack entry lets back remove the fragment.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out).addToBackStack(null).add(android.R.id.content, new ProfileFragment(), "profile_fragment").commit();
	}

	// プロフィール・カレンダーが "profile_change" を付けて閉じたとき：言語を反映して印を消す
	void check_profile_change() {
		if (A_Data.loadStringData(this, "profile_change", "NO").equals("YES")) {
			// The flag is reset before the language is applied, so later back-stack changes do not
			// apply it again.
			A_Data.saveStringData(this, "profile_change", "NO");
			A_PointSystem.change_language_mode(this);
			change_language();
		}
	}

	//------------------------------------------------
	//　言語の切り替え：メニューの文字を新しい言語で読み直す
	//------------------------------------------------
	public void change_language() {
		// A fresh inflate reads the menu strings from the resources now in force, and each child
		// is copied by id onto the live view. Every child of title_menu must be a TextView whose
		// id is in the current layout, or the casts and lookup fail.
		ViewGroup menu = (ViewGroup) getLayoutInflater().inflate(R.layout.title_layout, null).findViewById(R.id.title_menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView entry = (TextView) menu.getChildAt(i);
			((TextView) findViewById(entry.getId())).setText(entry.getText());
		}
	}

	//------------------------------------------------
	//　メニュー：デバッグ
	//------------------------------------------------
	public void debug(View v) {
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out).addToBackStack(null).add(android.R.id.content, new DebugFragment(), "debug_fragment").commit();
	}

	//------------------------------------------------
	//　購入状態の更新を各画面へ通知
	//------------------------------------------------
	@Override
	public void refresh() {
		// Only screens with a receiver registered for an action get that broadcast.
		for (String action : g_refresh_actions) {
			Intent intent = new Intent(action);
			intent.putExtra("command", "refresh");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

	//------------------------------------------------
	//　ショップ（課金／メダル交換の選択）
	//------------------------------------------------
	public void shop_button(View v) {
		shop_button();
	}

	public void shop_button() {
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
				.addToBackStack(null)
				.add(android.R.id.content, new ShopSelectFragment(), "shop_select_fragment")
				.commit();
	}

	//------------------------------------------------
	//　購入の復元：在庫をもう一度問い合わせ、終わると refresh()
	//------------------------------------------------
	public void init_purchase() {
		mHelper.queryInventoryAsync(true, InAppConfig.addon_code, mGotInventoryListener);
	}

	//------------------------------------------------
	//　コレクション（ボイス・ギャラリー・スタンプ・目標）
	//------------------------------------------------
	public void collection(View v) {
		startActivity(new Intent(this, CollectionActivity.class));
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	//------------------------------------------------
	//　ストーリー：部のバナー（0 本編、1 続き：第8話クリアで開く、2 ほかの話）と
	//　広告を出すときは広告行（1000）。部を選ぶと開いている話の一覧
	//------------------------------------------------
	static final String[] g_story_parts = { "category = 0", "category = 1", "category > 1" };
	/**
	 * Holds whichever story dialog is open, so the next step can dismiss it before opening its
	 * own.
	 */
	private A_DialogAlert g_dialog;

	public void story(View v) {
		A_DB.check_db(this);
		final List<CategoryItem> list = new ArrayList<CategoryItem>();
		for (int i = 0; i < g_story_parts.length; i++) {
			CategoryItem item = new CategoryItem();
			item.no = i;
			// Only the part 1 banner can be locked, and only while get_active_senario_no_9 is
			// false.
			item.key_img = i == 1 && !A_PointSystem.get_active_senario_no_9(this);
			list.add(item);
		}
		// The ad row uses no 1000 so the click handler below can tell it apart from the parts and
		// ignore it.
		if (A_DB.check_advertise_appear(this)) {
			CategoryItem item = new CategoryItem();
			item.no = 1000;
			list.add(item);
		}
		View story_view = getLayoutInflater().inflate(R.layout.story_list, null);
		ListView list_view = (ListView) story_view.findViewById(R.id.story_list);
		list_view.setAdapter(new CategoryItemAdapter(this, 0, list));
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (list.get(position).no < 1000) {
					select_episode(list.get(position).no);
				}
			}
		});
		g_dialog = new A_DialogAlert(this);
		g_dialog.dialog_message(this, getString(R.string.title_menu_story), story_view, null, getString(R.string.back_button), null, null, story_option());
	}

	private void select_episode(int part) {
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		// The title column name comes from a string resource, so the per-language column follows
		// the app's language. Example: part 1 queries category = 1 and enabled = 0, ordered by
		// total_index.
		Cursor c = db.query("episode", new String[] { "total_index", getString(R.string.tb_title) },
				g_story_parts[part] + " and enabled = ?", new String[] { "0" }, null, null, "total_index");
		final int[] scenes = new int[c.getCount()];
		String[] titles = new String[c.getCount()];
		while (c.moveToNext()) {
			// Filling by cursor position keeps scenes[k] and titles[k] from the same row, so the
			// list position picked later maps to its total_index.
			scenes[c.getPosition()] = c.getInt(0);
			titles[c.getPosition()] = c.getString(1);
		}
		c.close();
		db.close();
		// With no open episode nothing happens, and the part list stays open.
		if (scenes.length > 0) {
			g_dialog.dismiss();
			// 一覧に部の一覧と同じ戻るボタンを付ける（一覧だけの形はボタンを消す）
			g_dialog = new A_DialogAlert(this);
			// items and the listener are set before dialog_message; the null view cast picks the
			// overload that takes a View.
			g_dialog.items = titles;
			g_dialog.select_listener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					g_dialog.dismiss();
					story_start(scenes[position]);
				}
			};
			g_dialog.dialog_message(this, getString(R.string.title_menu_story), (View) null, null, getString(R.string.back_button), null, null, story_option());
		}
	}

	private Map<String, String> story_option() {
		Map<String, String> option = new HashMap<String, String>();
		option.put("type", "1.2");
		option.put("message_text_align", "center");
		return option;
	}

	// ProfileFragment.nensho_start と同じく、ストーリーのボイスがそろっていなければダウンロードを勧める
	private void story_start(int scene) {
		// Example: language head "ja" checks the files of the ja_episode_0 table.
		final String dl_file = A_NenshoUtil.get_language_head(this) + "_episode_0";
		if (check_file_data(dl_file)) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("scenario_mode", "scenario");
			// The extra carries the episode's total_index.
			intent.putExtra("scenario", scene);
			startActivity(intent);
			finish();
		} else {
			Map<String, String> option = new HashMap<String, String>();
			option.put("type", "0.5");
			option.put("message_text_align", "left");
			g_dialog = new A_DialogAlert(this);
			g_dialog.dialog_message(this, getString(R.string.dialog_kakunin), getString(R.string.dlc_download), getString(R.string.ok), getString(R.string.dialog_no), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					g_dialog.dismiss();
					// The download alert is given the same table name that failed the check.
					PopDLAlert pop_dl = new PopDLAlert(TitleActivity.this);
					pop_dl.dl_file = dl_file;
					pop_dl.show_dialog(TitleActivity.this);
				}
			}, null, option);
		}
	}

	// 表に並ぶファイルがすべて files フォルダにあるか（.m4a は .ogg で置かれる）
	private boolean check_file_data(String table) {
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		Cursor c = db.query(table, new String[] { "file" }, null, null, null, null, null);
		boolean flg = true;
		while (flg && c.moveToNext()) {
			// Example: a row "v01.m4a" checks <files dir>/v01.ogg. The loop stops at the first
			// missing file, and an empty table counts as complete.
			flg = A_File.returnFile(getFilesDir() + "/" + c.getString(0).replace(".m4a", ".ogg"));
		}
		c.close();
		db.close();
		return flg;
	}

	//------------------------------------------------
	//　シェア：いちばん新しくクリアした話（まだなければプロローグ）の投稿文
	//------------------------------------------------
	public void share(View v) {
		String cleared = A_DB.get_result_sql(this, "select max(total_index) as scene from episode where clear = 0", "scene");
		// A null result becomes scene 0; for example, "7" sends scene 7 and type "scenario_7".
		int scene = cleared == null ? 0 : Integer.parseInt(cleared);
		Intent intent = new Intent(this, TwitterSetActivity.class);
		intent.putExtra("scene", scene);
		intent.putExtra("type", "scenario_" + scene);
		startActivity(intent);
		finish();
	}

	//------------------------------------------------
	//　トレーニング（種目の選択）
	//------------------------------------------------
	public void traning_button(View v) {
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
				.addToBackStack(null)
				.add(android.R.id.content, new TraningCategoryFragment(), "traning_category_fragment")
				.commit();
	}

	//------------------------------------------------
	//　回数・時間の設定（TraningFragment のスタートから）
	//------------------------------------------------
	public void replace_setting_fragment(int category) {
		TraningSetFragment fragment = new TraningSetFragment();
		// The category is set before commit so the fragment has it when created; the fragment is
		// added on top rather than swapped in.
		fragment.g_select_cateogry = category;
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
				.addToBackStack(null)
				.add(android.R.id.content, fragment, "traning_set_fragment")
				.commit();
	}

	//------------------------------------------------
	//　トレーニング開始 0: 回数・時間を決めて 1: フリーモード
	//　スクリプトは選んだ種目・キャラクターのコスチューム（addon_2.total_index）
	//------------------------------------------------
	public void traning_start(int mode) {
		String traning = A_Data.loadStringData(this, "selected_traning", "0");
		String character = A_Data.loadStringData(this, "selected_traning_character", "0");
		// 保存がなければ最初のコスチューム（TraningCostumeFragment.set_icon と同じ）
		int scenario = 0;
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		// The first costume by order_index is the default when nothing is saved; with no matching
		// row, the default stays 0.
		Cursor c = db.rawQuery("select total_index from addon_2 where character = ? and traning = ? order by order_index",
				new String[] { character, traning });
		if (c.moveToFirst()) {
			scenario = c.getInt(0);
		}
		c.close();
		db.close();
		// Example: traning "1" and character "2" read costume_type_1_2, which overrides the
		// default when present.
		scenario = A_Data.loadIntData(this, "costume_type_" + traning + "_" + character, scenario);

		Intent intent = new Intent(this, MainActivity.class);
		// Only mode 1 is free play; any other value starts the counted training.
		intent.putExtra("scenario_mode", (mode == 1) ? "free" : "traning");
		intent.putExtra("scenario", scenario);
		startActivity(intent);
		finish();
	}
}
