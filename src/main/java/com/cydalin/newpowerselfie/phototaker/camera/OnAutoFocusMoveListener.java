/*
 * Receives focus-movement start and stop, with the CameraHolder instead of Camera.
 */
package com.cydalin.newpowerselfie.phototaker.camera;

public interface OnAutoFocusMoveListener {
    public void onAutoFocusMoving(boolean start, CameraHolder cameraHolder);
}
