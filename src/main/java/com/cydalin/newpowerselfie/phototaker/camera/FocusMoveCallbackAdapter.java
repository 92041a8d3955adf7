/*
 * Extends CameraCallbackAdapter with the focus-movement callback and forwards each start or stop
 * of movement to its listener with the holder. CameraHolder chooses it when DeviceUtil reports
 * focus-move support.
 */
package com.cydalin.newpowerselfie.phototaker.camera;

import android.hardware.Camera;

public class FocusMoveCallbackAdapter
extends CameraCallbackAdapter
implements android.hardware.Camera.AutoFocusMoveCallback {
    private OnAutoFocusMoveListener moveListener;

    public FocusMoveCallbackAdapter(CameraHolder cameraHolder) {
        super(cameraHolder);
    }

    @Override
    public void onAutoFocusMoving(boolean start, Camera camera) {
        if (moveListener != null) {
            moveListener.onAutoFocusMoving(start, holder);
        }
    }
}
