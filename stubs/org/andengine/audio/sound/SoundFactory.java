/* Stand-in for AndEngine's SoundFactory: loads an asset under the base path into the SoundPool. */
package org.andengine.audio.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;

public class SoundFactory {

	private static String sAssetBasePath = "";

	/**
	 * Unchecked here; AndEngine throws IllegalStateException unless the path is empty or ends in a
	 * slash.
	 */
	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext, final String pAssetPath) throws IOException {
		try (AssetFileDescriptor assetFileDescriptor = pContext.getAssets().openFd(sAssetBasePath + pAssetPath)) {
			final int soundID = pSoundManager.getSoundPool().load(assetFileDescriptor, 1);
			return new Sound(pSoundManager, soundID);
		}
	}
}
