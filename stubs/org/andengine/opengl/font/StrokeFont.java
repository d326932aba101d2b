/* Stand-in for AndEngine's StrokeFont: a typeface and size that text is measured with; no glyphs are drawn. */
package org.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class StrokeFont {

	private final Paint mPaint = new Paint();
	private final float mSize;

	public StrokeFont(final FontManager pFontManager, final BitmapTextureAtlas pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor, final float pStrokeWidth, final int pStrokeColor) {
		this.mSize = pSize;
		this.mPaint.setTypeface(pTypeface);
		this.mPaint.setTextSize(pSize);
		this.mPaint.setAntiAlias(pAntiAlias);
		this.mPaint.setColor(pColor);
	}

	public float getSize() {
		return this.mSize;
	}

	public float measureText(final String pText) {
		return this.mPaint.measureText(pText);
	}
}
