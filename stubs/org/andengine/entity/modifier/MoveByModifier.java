// Stand-in for AndEngine (GLES2 flavour, top-left origin), written from the app's calls; it draws nothing.
// Moves by an offset from wherever the entity is, so it adds up with other moves running on it.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveByModifier extends DurationEntityModifier {
	private final float mX;
	private final float mY;
	private float mPercentageDone;

	public MoveByModifier(final float pDuration, final float pX, final float pY) {
		this(pDuration, pX, pY, null);
	}

	public MoveByModifier(final float pDuration, final float pX, final float pY, final IEntityModifierListener pListener) {
		super(pDuration, pListener, null);
		this.mX = pX;
		this.mY = pY;
	}

	@Override
	protected void onSetValue(final IEntity pItem, final float pPercentage) {
		final float step = pPercentage - this.mPercentageDone;
		this.mPercentageDone = pPercentage;
		pItem.setPosition(pItem.getX() + this.mX * step, pItem.getY() + this.mY * step);
	}
}
