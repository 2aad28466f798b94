// Stand-in for AndEngine (GLES2 flavour, top-left origin), written from the app's calls; it draws nothing.
// The app plays its sound itself, so the engine needs nothing from this setting.
package org.andengine.engine.options;

public class AudioOptions {
	public AudioOptions setNeedsSound(final boolean pNeedsSound) {
		return this;
	}
}
