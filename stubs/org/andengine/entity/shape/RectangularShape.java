/* Stand-in for AndEngine's RectangularShape: a sized entity placed by its centre, which is a touch area. */
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.input.touch.TouchEvent;

public abstract class RectangularShape extends Entity implements ITouchArea {

	private float mWidth;
	private float mHeight;

	protected RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY);
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public float getWidth() {
		return this.mWidth;
	}

	public float getHeight() {
		return this.mHeight;
	}

	public void setWidth(final float pWidth) {
		this.mWidth = pWidth;
	}

	/**
	 * Empty body, where AndEngine's shape stores the source and destination blend factors for
	 * drawing.
	 */
	public void setBlendFunction(final int pBlendFunctionSource, final int pBlendFunctionDestination) {
	}

	/** Scene coordinates relative to the bottom-left corner, taking the parents' offsets and this scale into account. */
	@Override
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		// Only adds the parents' positions and divides by this scale, where AndEngine applies the
		// full transforms, including rotation and the parents' scale.
		float centerX = this.getX();
		float centerY = this.getY();
		for (IEntity parent = this.getParent(); parent != null; parent = parent.getParent()) {
			centerX += parent.getX();
			centerY += parent.getY();
		}
		return new float[] {
			(pX - centerX) / this.getScaleX() + this.mWidth / 2,
			(pY - centerY) / this.getScaleY() + this.mHeight / 2
		};
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		final float[] local = this.convertSceneToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[0] <= this.mWidth && local[1] >= 0 && local[1] <= this.mHeight;
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}
}
