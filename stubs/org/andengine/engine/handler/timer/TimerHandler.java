// Stand-in for AndEngine (GLES2 flavour, top-left origin), written from the app's calls; it draws nothing.
// Calls its callback once the given seconds have passed on update ticks; with autoReset again
// every interval after that, otherwise only once.
package org.andengine.engine.handler.timer;

import org.andengine.engine.handler.IUpdateHandler;

public class TimerHandler implements IUpdateHandler {
	private final float mTimerSeconds;
	private final boolean mAutoReset;
	private final ITimerCallback mTimerCallback;
	private float mSecondsPassed;
	private boolean mTriggered;

	public TimerHandler(final float pTimerSeconds, final boolean pAutoReset, final ITimerCallback pTimerCallback) {
		this.mTimerSeconds = pTimerSeconds;
		this.mAutoReset = pAutoReset;
		this.mTimerCallback = pTimerCallback;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (this.mTriggered) {
			return;
		}
		this.mSecondsPassed += pSecondsElapsed;
		if (this.mSecondsPassed >= this.mTimerSeconds) {
			if (this.mAutoReset) {
				this.mSecondsPassed -= this.mTimerSeconds;
			} else {
				this.mTriggered = true;
			}
			this.mTimerCallback.onTimePassed(this);
		}
	}
}
