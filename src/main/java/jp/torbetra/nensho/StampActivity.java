/*
 * Shows the stamp collection as rows of three and links to the other collection screens. Each
 * onResume rebuilds the buttons' listeners and the list from the fixed file name array, leaving
 * StampAdapter to choose how each stamp looks. Every button opens its screen and finishes this
 * one, and the back key is swallowed.
 */
package jp.torbetra.nensho;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/*
 * スタンプ画面表示：三つずつ並べたスタンプ（StampAdapter）。持っているスタンプ（A_Data の
 * ファイル名の boolean が true）はそのまま、他は半透明。ボタンで他のコレクション画面へ。
 */
public class StampActivity extends BaseActivity {
	// スタンプのファイル名（目標の全達成報酬、A_PurchaseActivity.goal_result と同じ順）
	private final String[] stamps = { "nensho_1_stamp_sp_01.png", "nensho_1_stamp_sp_02.png",
			"nensho_1_stamp_sp_03.png", "nensho_1_stamp_sp_04.png", "nensho_1_stamp_sp_05.png",
			"nensho_1_stamp_sp_06.png" };

	private ListView listView = null;
	private StampAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		A_PointSystem.change_language_mode(this);
		setContentView(R.layout.stamp_layout);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 戻るたびに所持状態を読み直す
		view_did_load();
	}

	private void view_did_load() {
		Button home = (Button) findViewById(R.id.HomeReturn);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				move_to(TitleActivity.class, null);
			}
		});
		Button voice = (Button) findViewById(R.id.voice);
		voice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				move_to(CollectionActivity.class, v.getTag() + "");
			}
		});
		Button gallary = (Button) findViewById(R.id.gallary);
		gallary.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				move_to(GallaryActivity.class, null);
			}
		});
		Button past = (Button) findViewById(R.id.past);
		past.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				move_to(PastActivity.class, null);
			}
		});

		// 1行3つ、足りない分は null（空のセル）
		List<GallaryItem> items = new ArrayList<GallaryItem>();
		// Example: six stamps give two rows, i = 0 and 3, numbered 0-2 and 3-5. Seven stamps would
		// add a third row holding stamp 6 and two null cells numbered 7 and 8.
		for (int i = 0; i < stamps.length; i += 3) {
			GallaryItem item = new GallaryItem();
			for (int j = 0; j < 3; j++) {
				item.thumb[j] = (i + j < stamps.length) ? stamps[i + j] : null;
				item.no[j] = i + j;
			}
			items.add(item);
		}
		listView = (ListView) findViewById(R.id.stamp_view);
		// A transparent cache hint keeps the list background from flashing while scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);
		adapter = new StampAdapter(this, 0, items);
		listView.setAdapter(adapter);
	}

	// 次の画面を開いてこの画面を閉じる（key は音声画面のモード）
	private void move_to(Class<?> next, String key) {
		Intent intent = new Intent(this, next);
		if (key != null) {
			intent.putExtra("key", key);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		// Each move replaces this activity instead of stacking on top of it.
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 兄弟画面と同じく BACK と HOME は無効（画面のボタンで移動する）
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_BACK:
				// Returning true consumes the key, so back does not close the activity.
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
