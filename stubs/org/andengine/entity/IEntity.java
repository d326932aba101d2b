/* Stand-in for AndEngine's IEntity: the members the game calls on a layer. */
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;

public interface IEntity {

	public IEntity getParent();

	public void setParent(final IEntity pEntity);

	public float getX();

	public float getY();

	public void setX(final float pX);

	public void setY(final float pY);

	public void setPosition(final float pX, final float pY);

	public boolean isVisible();

	public void setVisible(final boolean pVisible);

	public void setScale(final float pScale);

	public void attachChild(final IEntity pEntity);

	public boolean detachChild(final IEntity pEntity);

	public void detachChildren();

	public IEntity getChildByIndex(final int pIndex);

	public int getChildCount();

	/**
	 * AndEngine's IEntity also declares registerEntityModifier, which only Entity offers here.
	 */
	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler);

	public void onUpdate(final float pSecondsElapsed);
}
