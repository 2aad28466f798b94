package jp.torbetra.nensho;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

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

		// スプラッシュからの起動時のみ
		if (getIntent().getBooleanExtra("title", false)) {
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
}
