/* Stand-in for AndEngine's OffCameraExpireParticleModifier: keeps the camera particles would expire outside of. */
package org.andengine.entity.particle.modifier;

import org.andengine.engine.camera.Camera;

public class OffCameraExpireParticleModifier<T> implements IParticleModifier<T> {

	private final Camera mCamera;

	public OffCameraExpireParticleModifier(final Camera pCamera) {
		this.mCamera = pCamera;
	}
}
