// Stand-in for AndEngine (GLES2 flavour, top-left origin), written from the app's calls; it draws nothing.
// What the modifiers change on an entity.
package org.andengine.entity;

public interface IEntity {
	float getX();

	float getY();

	void setY(float pY);

	void setPosition(float pX, float pY);

	void setAlpha(float pAlpha);

	void setScale(float pScale);
}
