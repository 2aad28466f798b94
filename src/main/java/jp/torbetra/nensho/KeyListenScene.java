package jp.torbetra.nensho;

import android.view.KeyEvent;

import org.andengine.entity.scene.Scene;

/**
 * A scene that knows the activity it belongs to.
 */
public abstract class KeyListenScene extends Scene {

	private MultiSceneActivity g_base_activity;

	public KeyListenScene(MultiSceneActivity baseActivity) {
		super();
		g_base_activity = baseActivity;
	}

	public MultiSceneActivity getBaseActivity() {
		return g_base_activity;
	}

	// シーンの初期化
	public abstract void init();

	// 効果音・BGMの準備
	public abstract void prepareSoundAndMusic();

	// キー入力（処理したら true）
	public abstract boolean dispatchKeyEvent(KeyEvent event);
}
