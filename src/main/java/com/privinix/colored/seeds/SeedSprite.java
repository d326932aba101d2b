/*
 * Keeps a seed's board row and column with its sprite, so that touch handlers and the tests can
 * map a drawn seed back to its cell. Both values are fixed at construction and read through the
 * two getters.
 */
package com.privinix.colored.seeds;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Seed sprite that knows the board cell (row, column) it is drawn for.
 */
public class SeedSprite extends Sprite {

	private final int mRow;
	private final int mCol;

	public SeedSprite(final int pRow, final int pCol, final float pX, final float pY,
			final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		this.mRow = pRow;
		this.mCol = pCol;
	}

	public int getRow() {
		return this.mRow;
	}

	public int getCol() {
		return this.mCol;
	}
}
