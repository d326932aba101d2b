/* Stand-in for AndEngine's SingleValueSpanEntityModifier: one value moved linearly from a start to an end. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public abstract class SingleValueSpanEntityModifier extends EntityModifier {

	private final float mFromValue;
	private final float mToValue;

	protected SingleValueSpanEntityModifier(final float pDuration, final float pFromValue, final float pToValue) {
		super(pDuration);
		this.mFromValue = pFromValue;
		this.mToValue = pToValue;
	}

	@Override
	protected void onSetValue(final IEntity pEntity, final float pPercentage) {
		// Always linear, where AndEngine's version can take an ease function that is linear by
		// default.
		this.onSetValue(pEntity, pPercentage, interpolate(this.mFromValue, this.mToValue, pPercentage));
	}

	protected abstract void onSetValue(final IEntity pEntity, final float pPercentage, final float pValue);
}
