/*
 * Receives raw or JPEG picture bytes along with the CameraHolder.
 */
package com.cydalin.newpowerselfie.phototaker.camera;

public interface OnPictureTakenListener {
    public void onPictureTaken(byte[] data, CameraHolder cameraHolder);
}
