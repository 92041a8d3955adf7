/*
 * Receives preview frame bytes with the CameraHolder instead of the Camera.
 */
package com.cydalin.newpowerselfie.phototaker.camera;

public interface OnPreviewFrameListener {
    public void onPreviewFrame(byte[] data, CameraHolder cameraHolder);
}
