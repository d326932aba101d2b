/* Stand-in for AndEngine's FPSCounter: counts ticks and seconds. */
package org.andengine.entity.util;

import org.andengine.engine.handler.IUpdateHandler;

public class FPSCounter implements IUpdateHandler {

	protected float mSecondsElapsed;
	protected int mFrames;

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		this.mFrames++;
		this.mSecondsElapsed += pSecondsElapsed;
	}

	public float getFPS() {
		// Gives 0 before any time has passed, while AndEngine divides directly and gets NaN.
		return this.mSecondsElapsed > 0 ? this.mFrames / this.mSecondsElapsed : 0;
	}
}
