package com.privinix.colored.seeds;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Button sprite that carries the menu constant its touch handler switches on.
 */
public class IDSprite extends Sprite {

	private final int mID;

	public IDSprite(final int pID, final float pX, final float pY, final ITextureRegion pTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		this.mID = pID;
	}

	public int getID() {
		return this.mID;
	}
}
