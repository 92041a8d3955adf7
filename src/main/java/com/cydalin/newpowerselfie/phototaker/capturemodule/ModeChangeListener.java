package com.cydalin.newpowerselfie.phototaker.capturemodule;

/**
 * Notified by CaptureModule after each switchMode has built and wired the new mode.
 */
public interface ModeChangeListener {
    void onModeChanged();
}
