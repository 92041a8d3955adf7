package com.cydalin.newpowerselfie.phototaker.capturemodule.util;

import android.media.AudioManager;

/**
 * Silences the shutter click for silent mode: muting keeps the system stream's volume and sets it
 * to 0; restore puts the kept volume back.
 */
public class AudioMuter {

    private final AudioManager audioManager;
    private int savedVolume = -1;

    public AudioMuter(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    public void setMuted(boolean muted) {
        if (!muted) {
            restore();
        } else if (audioManager != null && savedVolume < 0) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
        }
    }

    public void restore() {
        if (audioManager != null && savedVolume >= 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, savedVolume, 0);
            // -1 marks that nothing is saved, so a second restore does nothing.
            savedVolume = -1;
        }
    }
}
