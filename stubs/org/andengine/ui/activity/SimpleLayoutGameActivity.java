// Stand-in for AndEngine (GLES2 flavour, top-left origin), written from the app's calls; it draws nothing.
// A game activity on the support FragmentActivity. onCreate builds the engine from
// onCreateEngineOptions and sets the content view from getLayoutID, finding the render view by
// getRenderSurfaceViewID. As a GL surface comes up only after the activity is resumed, the scene
// is made once the subclass's onResume has returned: onResume posts onCreateScene to the main
// looper, and the scene it returns goes on the engine. onResumeGame starts the engine's update
// loop and onPauseGame stops it; onDestroy stops it too.
package org.andengine.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class SimpleLayoutGameActivity extends FragmentActivity {
	protected Engine mEngine;
	protected RenderSurfaceView mRenderSurfaceView;
	private boolean mGamePaused = true;
	private boolean mGameCreated;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mCreateGame = new Runnable() {
		@Override
		public void run() {
			if (!SimpleLayoutGameActivity.this.mGameCreated) {
				SimpleLayoutGameActivity.this.mGameCreated = true;
				SimpleLayoutGameActivity.this.mEngine.setScene(SimpleLayoutGameActivity.this.onCreateScene());
			}
		}
	};

	public abstract EngineOptions onCreateEngineOptions();

	protected abstract Scene onCreateScene();

	protected abstract int getLayoutID();

	protected abstract int getRenderSurfaceViewID();

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		this.mEngine = new Engine(this.onCreateEngineOptions());
		this.setContentView(this.getLayoutID());
		this.mRenderSurfaceView = (RenderSurfaceView) this.findViewById(this.getRenderSurfaceViewID());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!this.mGameCreated) {
			this.mHandler.post(this.mCreateGame);
		}
	}

	@Override
	protected void onPause() {
		this.mHandler.removeCallbacks(this.mCreateGame);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		this.mEngine.stop();
		super.onDestroy();
	}

	public Engine getEngine() {
		return this.mEngine;
	}

	public boolean isGamePaused() {
		return this.mGamePaused;
	}

	public synchronized void onResumeGame() {
		this.mEngine.start();
		this.mGamePaused = false;
	}

	public synchronized void onPauseGame() {
		this.mGamePaused = true;
		this.mEngine.stop();
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mEngine.runOnUpdateThread(pRunnable);
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return this.mEngine.getVertexBufferObjectManager();
	}
}
