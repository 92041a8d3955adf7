/*
 * Receives camera error codes with the CameraHolder in place of the Camera.
 */
package com.cydalin.newpowerselfie.phototaker.camera;

public interface OnErrorListener {
    public void onError(int error, CameraHolder cameraHolder);
}
