// Stand-in for AndEngine (GLES2 flavour, top-left origin), written from the app's calls; it draws nothing.
// Something the engine calls on each update tick.
package org.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);
}
