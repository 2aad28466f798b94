package jp.torbetra.nensho;

import java.util.ArrayList;

import org.andengine.ui.activity.SimpleLayoutGameActivity;

/**
 * An engine activity that keeps the scenes it made (getSceneArray) and hands its scenes the
 * sprite factory (getResourceUtil). The engine, the layout and the scene made after onResume come
 * from SimpleLayoutGameActivity.
 */
public abstract class MultiSceneActivity extends SimpleLayoutGameActivity {

	private ArrayList<KeyListenScene> g_scene_array = new ArrayList<KeyListenScene>();

	public ArrayList<KeyListenScene> getSceneArray() {
		return g_scene_array;
	}

	public ResourceUtil getResourceUtil() {
		return ResourceUtil.getInstance(this);
	}

	// シーンを追加する
	public abstract void appendScene(KeyListenScene scene);

	// 最初のシーンに戻る
	public abstract void backToInitial();

	// 表示中のシーンを差し替える
	public abstract void refreshRunningScene(KeyListenScene scene);
}
