/* Stand-in for AndEngine's TextureManager: records the textures that were loaded. */
package org.andengine.opengl.texture;

import java.util.ArrayList;

public class TextureManager {

	private final ArrayList<Object> mTexturesLoaded = new ArrayList<Object>();

	public void loadTexture(final Object pTexture) {
		this.mTexturesLoaded.add(pTexture);
	}
}
