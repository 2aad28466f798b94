// Stand-in for AndEngine (GLES2 flavour, top-left origin), written from the app's calls; it draws nothing.
// A sprite over one tile of a tiled region (its size is one tile's), that can step through
// tiles: each frame shows for its duration in ms on update ticks; a looping animation wraps,
// another stops on its last frame and isAnimationRunning turns false.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends Sprite {
	private int mCurrentTileIndex;
	private long[] mFrameDurations;
	private int[] mFrames;
	private boolean mLoop;
	private boolean mAnimationRunning;
	private int mFrame;
	private float mFrameSecondsElapsed;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public int getCurrentTileIndex() {
		return this.mCurrentTileIndex;
	}

	public void setCurrentTileIndex(final int pTileIndex) {
		this.mCurrentTileIndex = pTileIndex;
	}

	public void animate(final long[] pFrameDurations, final int pFirstTileIndex, final int pLastTileIndex, final boolean pLoop) {
		final int[] frames = new int[pLastTileIndex - pFirstTileIndex + 1];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = pFirstTileIndex + i;
		}
		this.animate(pFrameDurations, frames, pLoop);
	}

	public void animate(final long[] pFrameDurations, final int[] pFrames) {
		this.animate(pFrameDurations, pFrames, true);
	}

	public void animate(final long[] pFrameDurations, final int[] pFrames, final boolean pLoop) {
		this.mFrameDurations = pFrameDurations;
		this.mFrames = pFrames;
		this.mLoop = pLoop;
		this.mFrame = 0;
		this.mFrameSecondsElapsed = 0;
		this.mCurrentTileIndex = pFrames[0];
		this.mAnimationRunning = true;
	}

	public void stopAnimation() {
		this.mAnimationRunning = false;
	}

	public boolean isAnimationRunning() {
		return this.mAnimationRunning;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		if (!this.mAnimationRunning) {
			return;
		}
		this.mFrameSecondsElapsed += pSecondsElapsed;
		while (this.mAnimationRunning && this.mFrameSecondsElapsed >= this.mFrameDurations[this.mFrame] / 1000f) {
			this.mFrameSecondsElapsed -= this.mFrameDurations[this.mFrame] / 1000f;
			if (this.mFrame + 1 < this.mFrames.length) {
				this.mFrame++;
			} else if (this.mLoop) {
				this.mFrame = 0;
			} else {
				this.mAnimationRunning = false;
				return;
			}
			this.mCurrentTileIndex = this.mFrames[this.mFrame];
		}
	}
}
