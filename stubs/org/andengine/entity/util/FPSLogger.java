/* Stand-in for AndEngine's FPSLogger: logs the tick rate every second at debug level. */
package org.andengine.entity.util;

import android.util.Log;

public class FPSLogger extends FPSCounter {

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		if (this.mSecondsElapsed >= 1) {
			Log.d("AndEngine", "FPS: " + this.getFPS());
			this.mSecondsElapsed = 0;
			this.mFrames = 0;
		}
	}
}
