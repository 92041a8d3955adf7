/*
 * Receives auto-focus results with the CameraHolder in place of the Camera.
 */
package com.cydalin.newpowerselfie.phototaker.camera;

public interface OnAutoFocusListener {
    public void onAutoFocus(boolean success, CameraHolder cameraHolder);
}
