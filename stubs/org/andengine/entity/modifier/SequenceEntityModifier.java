// Stand-in for AndEngine (GLES2 flavour, top-left origin), written from the app's calls; it draws nothing.
// Runs its modifiers one after the other (each with its own listener); time left over when one
// finishes goes on to the next in the same update.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class SequenceEntityModifier implements IEntityModifier {
	private final IEntityModifier[] mModifiers;
	private int mCurrent;

	public SequenceEntityModifier(final IEntityModifier... pModifiers) {
		this.mModifiers = pModifiers;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		float used = 0;
		while (this.mCurrent < this.mModifiers.length) {
			used += this.mModifiers[this.mCurrent].onUpdate(Math.max(0, pSecondsElapsed - used), pItem);
			if (!this.mModifiers[this.mCurrent].isFinished()) {
				break;
			}
			this.mCurrent++;
		}
		return used;
	}

	@Override
	public boolean isFinished() {
		return this.mCurrent >= this.mModifiers.length;
	}
}
