package com.cydalin.newpowerselfie.phototaker.capturemodule.util;

import android.media.AudioManager;

/**
 * Silences the shutter sound for silent mode: the system stream it plays on is turned down to 0,
 * and restore() puts back the volume it had.
 */
public class AudioMuter {
	private final AudioManager audioManager;
	/** The system stream's volume before muting; -1 while not muted. */
	private int savedVolume = -1;

	public AudioMuter(AudioManager audioManager) {
		this.audioManager = audioManager;
	}

	/** Mutes when muted is true (pref "silent"); false leaves the volume as it is. */
	public void setMuted(boolean muted) {
		if (muted && savedVolume < 0) {
			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
		}
	}

	public void restore() {
		if (savedVolume >= 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, savedVolume, 0);
			savedVolume = -1;
		}
	}
}
