package com.cydalin.newpowerselfie.shadows;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stands in for the camera device's picture: Robolectric's camera hands the JPEG callback an empty
 * array, this one hands it the JPEG bytes a run made (setPicture). It lives with the tests because
 * it extends Robolectric's ShadowCamera; a test names it in @Config(shadows = ...).
 */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {
    private static byte[] picture;

    @RealObject
    private Camera camera;

    public static void setPicture(byte[] jpeg) {
        picture = jpeg;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, camera);
        }
    }

    @Resetter
    public static void reset() {
        picture = null;
    }
}
