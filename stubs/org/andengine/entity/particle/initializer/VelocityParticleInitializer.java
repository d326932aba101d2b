/* Stand-in for AndEngine's VelocityParticleInitializer: keeps its values; no particles are made. */
package org.andengine.entity.particle.initializer;

public class VelocityParticleInitializer<T> implements IParticleInitializer<T> {

	private final float[] mValues;

	public VelocityParticleInitializer(final float pVelocityMinX, final float pVelocityMaxX, final float pVelocityMinY, final float pVelocityMaxY) {
		this.mValues = new float[] { pVelocityMinX, pVelocityMaxX, pVelocityMinY, pVelocityMaxY };
	}
}
