package com.cydalin.newpowerselfie.phototaker.camera;

/**
 * Plain copy of a camera's facing and mounting orientation.
 */
public final class CameraInfo {
    // 0 is a back-facing camera, 1 a front-facing one
    public int facing = 0;
    public int orientation = 0;

    public CameraInfo() {
    }

    public CameraInfo(CameraInfo cameraInfo) {
        facing = cameraInfo.facing;
        orientation = cameraInfo.orientation;
    }
}
