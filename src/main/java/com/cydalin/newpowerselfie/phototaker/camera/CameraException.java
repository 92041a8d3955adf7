/*
 * Wraps the exception thrown while CameraHolder opens a camera.
 */
package com.cydalin.newpowerselfie.phototaker.camera;

public class CameraException extends Exception {

    public CameraException(Throwable throwable) {
        super(throwable);
    }

}
