/*
 * Checks, on Robolectric's shadow camera, that CameraHolder keeps one camera open at a time.
 * Opening the back camera sets both the static camera and the static instance. Opening the front
 * camera releases the first one. Releasing the instance releases the second camera and clears both
 * statics.
 */
package com.cydalin.newpowerselfie.phototaker.camera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera layer opens and releases the device through Robolectric's camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraHolderTest {

    @Test
    public void openingAnotherCameraReleasesTheFirstAndReleaseAllClearsIt() throws Exception {
        CameraHolder back = CameraHolder.openBackCamera();
        Camera first = CameraHolder.getCamera();
        assertNotNull(first);
        assertSame(back, CameraHolder.getInstance());
        assertNotNull(back.getSettings());

        CameraHolder.openFrontCamera();
        // Checked on the first Camera object kept from before, because getCamera now returns the
        // newly opened one.
        assertTrue(shadowOf(first).isReleased());
        Camera second = CameraHolder.getCamera();
        assertNotNull(second);

        // Release goes through the instance, yet it also clears the static camera read back below.
        CameraHolder.getInstance().release();
        assertTrue(shadowOf(second).isReleased());
        assertNull(CameraHolder.getCamera());
        assertNull(CameraHolder.getInstance());
    }
}
