/* Stand-in for AndEngine's ScaleParticleInitializer: keeps its values; no particles are made. */
package org.andengine.entity.particle.initializer;

public class ScaleParticleInitializer<T> implements IParticleInitializer<T> {

	private final float[] mValues;

	public ScaleParticleInitializer(final float pMinScale, final float pMaxScale) {
		this.mValues = new float[] { pMinScale, pMaxScale };
	}
}
