// Stand-in for AndEngine (GLES2 flavour, top-left origin), written from the app's calls; it draws nothing.
// The timing the modifiers share: on its first update it tells the listener it started, sets its
// value for the share of the duration passed (eased if an ease is given), and on reaching the
// duration sets the end value and tells the listener it finished.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public abstract class DurationEntityModifier implements IEntityModifier {
	private final float mDuration;
	private final IEntityModifierListener mListener;
	private final IEaseFunction mEaseFunction;
	private float mSecondsElapsed;
	private boolean mStarted;
	private boolean mFinished;

	protected DurationEntityModifier(final float pDuration, final IEntityModifierListener pListener, final IEaseFunction pEaseFunction) {
		this.mDuration = pDuration;
		this.mListener = pListener;
		this.mEaseFunction = pEaseFunction;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (this.mFinished) {
			return 0;
		}
		if (!this.mStarted) {
			this.mStarted = true;
			if (this.mListener != null) {
				this.mListener.onModifierStarted(this, pItem);
			}
		}
		final float used;
		if (pSecondsElapsed >= this.mDuration - this.mSecondsElapsed) {
			used = this.mDuration - this.mSecondsElapsed;
			this.mSecondsElapsed = this.mDuration;
			this.mFinished = true;
		} else {
			used = pSecondsElapsed;
			this.mSecondsElapsed += pSecondsElapsed;
		}
		if (this.mFinished) {
			this.onSetValue(pItem, 1);
		} else if (this.mEaseFunction != null) {
			this.onSetValue(pItem, this.mEaseFunction.getPercentage(this.mSecondsElapsed, this.mDuration));
		} else {
			this.onSetValue(pItem, this.mSecondsElapsed / this.mDuration);
		}
		if (this.mFinished && this.mListener != null) {
			this.mListener.onModifierFinished(this, pItem);
		}
		return used;
	}

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}

	protected abstract void onSetValue(IEntity pItem, float pPercentage);
}
