// Stand-in for AndEngine (GLES2 flavour, top-left origin), written from the app's calls; it draws nothing.
// The root of the entity tree that the engine updates.
package org.andengine.entity.scene;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;

public class Scene extends Entity {
	/** The background is only drawn: a no-op. */
	public void setBackground(final Background pBackground) {
	}

	/** The background is only drawn: a no-op. */
	public void setBackgroundEnabled(final boolean pEnabled) {
	}
}
