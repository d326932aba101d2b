/* Stand-in for AndEngine's FontManager: records the fonts that were loaded. */
package org.andengine.opengl.font;

import java.util.ArrayList;
import java.util.Arrays;

public class FontManager {

	private final ArrayList<StrokeFont> mFontsLoaded = new ArrayList<StrokeFont>();

	public void loadFont(final StrokeFont pFont) {
		this.mFontsLoaded.add(pFont);
	}

	public void loadFonts(final StrokeFont... pFonts) {
		this.mFontsLoaded.addAll(Arrays.asList(pFonts));
	}
}
