/* Stand-in for AndEngine's ScrollDetector: reports the distance moved since the last touch event. */
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

public abstract class ScrollDetector {

	private final IScrollDetectorListener mScrollDetectorListener;
	private boolean mTriggering;
	private float mLastX;
	private float mLastY;

	protected ScrollDetector(final IScrollDetectorListener pScrollDetectorListener) {
		this.mScrollDetectorListener = pScrollDetectorListener;
	}

	protected abstract float getX(final TouchEvent pTouchEvent);

	protected abstract float getY(final TouchEvent pTouchEvent);

	public boolean onTouchEvent(final TouchEvent pTouchEvent) {
		final float x = this.getX(pTouchEvent);
		final float y = this.getY(pTouchEvent);
		final float distanceX = x - this.mLastX;
		final float distanceY = y - this.mLastY;
		switch (pTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			this.mTriggering = false;
			break;
		case TouchEvent.ACTION_MOVE:
			// The scroll starts on the first move, with no minimum distance, unlike AndEngine,
			// whose detector waits until the touch has moved past a trigger distance.
			if (!this.mTriggering) {
				this.mTriggering = true;
				this.mScrollDetectorListener.onScrollStarted(this, 0, distanceX, distanceY);
			}
			// The pointer ID is always 0 in this stub, whereas AndEngine passes the ID of the
			// touching pointer.
			this.mScrollDetectorListener.onScroll(this, 0, distanceX, distanceY);
			break;
		case TouchEvent.ACTION_UP:
			if (this.mTriggering) {
				this.mTriggering = false;
				this.mScrollDetectorListener.onScrollFinished(this, 0, distanceX, distanceY);
			}
			break;
		default:
			return false;
		}
		this.mLastX = x;
		this.mLastY = y;
		return true;
	}

	public static interface IScrollDetectorListener {

		public void onScrollStarted(final ScrollDetector pScollDetector, final int pPointerID, final float pDistanceX, final float pDistanceY);

		public void onScroll(final ScrollDetector pScollDetector, final int pPointerID, final float pDistanceX, final float pDistanceY);

		public void onScrollFinished(final ScrollDetector pScollDetector, final int pPointerID, final float pDistanceX, final float pDistanceY);
	}
}
