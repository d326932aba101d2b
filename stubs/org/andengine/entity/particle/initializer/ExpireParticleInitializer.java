/* Stand-in for AndEngine's ExpireParticleInitializer: keeps its values; no particles are made. */
package org.andengine.entity.particle.initializer;

public class ExpireParticleInitializer<T> implements IParticleInitializer<T> {

	private final float[] mValues;

	public ExpireParticleInitializer(final float pLifeTime) {
		this.mValues = new float[] { pLifeTime };
	}
}
