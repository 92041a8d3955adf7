/*
 * Declares the hooks a capture module implements: a per-shot callback given index, total and local
 * time, and a recording flag to set and query.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

public abstract class CaptureModuleBase {
    protected abstract void onCapture(int index, int total, long localTime);

    protected abstract void setRecording(boolean yesNo);

    protected abstract boolean isRecording();
}
