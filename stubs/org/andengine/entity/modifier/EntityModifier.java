/* Stand-in for AndEngine's EntityModifier: moves a value linearly over its duration, then tells its listeners it finished. */
package org.andengine.entity.modifier;

import java.util.ArrayList;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

public abstract class EntityModifier implements IModifier<IEntity> {

	private final float mDuration;
	private final ArrayList<IModifierListener<IEntity>> mModifierListeners = new ArrayList<IModifierListener<IEntity>>();
	private float mSecondsElapsed;
	private boolean mStarted;
	private boolean mFinished;

	protected EntityModifier(final float pDuration) {
		this.mDuration = pDuration;
	}

	@Override
	public void addModifierListener(final IModifierListener<IEntity> pModifierListener) {
		this.mModifierListeners.add(pModifierListener);
	}

	/** Advances the modifier; returns true once it has finished. */
	public boolean onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
		if (this.mFinished) {
			return true;
		}
		if (!this.mStarted) {
			this.mStarted = true;
			for (final IModifierListener<IEntity> listener : this.mModifierListeners) {
				listener.onModifierStarted(this, pEntity);
			}
		}
		this.mSecondsElapsed = Math.min(this.mDuration, this.mSecondsElapsed + pSecondsElapsed);
		final float percentage = this.mDuration > 0 ? this.mSecondsElapsed / this.mDuration : 1;
		this.onSetValue(pEntity, percentage);
		if (percentage >= 1) {
			this.mFinished = true;
			for (final IModifierListener<IEntity> listener : this.mModifierListeners) {
				listener.onModifierFinished(this, pEntity);
			}
		}
		// Returns whether the modifier finished, where AndEngine's modifiers return the seconds
		// they used from the tick.
		return this.mFinished;
	}

	protected static float interpolate(final float pFrom, final float pTo, final float pPercentage) {
		return pFrom + (pTo - pFrom) * pPercentage;
	}

	protected abstract void onSetValue(final IEntity pEntity, final float pPercentage);
}
