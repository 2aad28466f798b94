// Stand-in for AndEngine (GLES2 flavour, top-left origin), written from the app's calls; it draws nothing.
// Nothing is drawn, so the camera only takes the caller's settings.
package org.andengine.engine.camera;

public class Camera {
	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
	}

	public void setBoundsEnabled(final boolean pBoundsEnabled) {
	}

	public void setBounds(final float pXMin, final float pYMin, final float pXMax, final float pYMax) {
	}
}
