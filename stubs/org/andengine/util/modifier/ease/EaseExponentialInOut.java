// Stand-in for AndEngine (GLES2 flavour, top-left origin), written from the app's calls; it draws nothing.
// Slow start, fast middle, slow end, on exponential curves.
package org.andengine.util.modifier.ease;

public class EaseExponentialInOut implements IEaseFunction {
	private static EaseExponentialInOut sInstance;

	public static EaseExponentialInOut getInstance() {
		if (sInstance == null) {
			sInstance = new EaseExponentialInOut();
		}
		return sInstance;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float t = pSecondsElapsed / pDuration;
		if (t <= 0) {
			return 0;
		}
		if (t >= 1) {
			return 1;
		}
		if (t < 0.5f) {
			return 0.5f * (float) Math.pow(2, 20 * t - 10);
		}
		return 1 - 0.5f * (float) Math.pow(2, 10 - 20 * t);
	}
}
