/* Stand-in for AndEngine's SoundManager: owns the SoundPool the sounds are loaded into and played from. */
package org.andengine.audio.sound;

import android.media.AudioAttributes;
import android.media.SoundPool;

public class SoundManager {

	private static final int MAX_SIMULTANEOUS_STREAMS = 5;

	private final SoundPool mSoundPool = new SoundPool.Builder()
			.setMaxStreams(MAX_SIMULTANEOUS_STREAMS)
			.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
			.build();

	public SoundPool getSoundPool() {
		return this.mSoundPool;
	}
}
