/*
 * Callbacks that CaptureController fires around a capture: start, the shutter, and the JPEG bytes.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;

public interface CaptureCallback {
    void onCaptureStarted();

    void onPictureTaken(byte[] jpegData, CameraHolder camera);

    void onCaptureFinished();

}
