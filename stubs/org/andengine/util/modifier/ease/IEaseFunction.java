// Stand-in for AndEngine (GLES2 flavour, top-left origin), written from the app's calls; it draws nothing.
package org.andengine.util.modifier.ease;

public interface IEaseFunction {
	/** The share of the change done after pSecondsElapsed of pDuration, from 0 to 1. */
	float getPercentage(float pSecondsElapsed, float pDuration);
}
