/*
 * Tests DeviceStrategy's preview and picture size choice, and the CameraParameters wrapper, on
 * Robolectric's shadow camera with a 720x1280 screen. Each test seeds raw parameter strings on the
 * back camera and reopens it through CameraHolder so the holder reads them. It then asks the
 * strategy or the holder's settings for sizes, modes and zoom. After each test the camera is
 * released, shadow camera info is cleared and the stored size keys are removed, so no test's
 * choice reaches the next.
 */
package com.cydalin.newpowerselfie.phototaker.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.camera.params.CameraParameters;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/** Preview and picture sizes the camera screen asks for, and the parameter wrapper they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")   // a 720x1280 screen, 16:9
public class DeviceStrategyTest {

    /** Opens the back camera with the given raw parameter strings (key, value, key, value...). */
    private static CameraHolder open(String... keyValues) throws Exception {
        // The raw camera is opened, changed and released before CameraHolder opens it, so the
        // holder reads the seeded parameters when it opens.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // keyValues must have an even length; an odd count makes the last key read past the array
        // and throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) parameters.set(keyValues[i], keyValues[i + 1]);
        camera.setParameters(parameters);
        camera.release();
        return CameraHolder.openBackCamera();
    }

    @After
    public void release() {
        CameraHolder.releaseAll();
        // Clearing camera info drops the parameters that open seeded, so the next test starts from
        // the shadow's own values.
        ShadowCamera.clearCameraInfo();
        // SharedPrefsUtil keeps the first test's preferences for the whole run
        for (String key : new String[]{"save_high_resolution", "back_previewsize", "back_picsize", "strategyAspectRatio"}) {
            SharedPrefsUtil.remove(key);
        }
    }

    @Test
    public void fullScreenPreviewTakesTheLargestScreenRatioSizeBelowTheScreen() throws Exception {
        CameraHolder holder = open(
                "preview-size-values", "1920x1080,1280x720,960x540,800x600,640x480",
                "picture-size-values", "4160x2340,3264x2448,3264x1836");
        DeviceStrategy strategy = new DeviceStrategy(1);

        // Of the 16:9 sizes, 1920x1080 and 1280x720 are not below the 1280x720 screen, which
        // leaves 960x540 as the largest.
        assertEquals("960x540", strategy.choosePreviewSize(holder).toString());
        // With high resolution off, the 16:9 picture heights are 2340 and 1836. 2340 lies 108 from
        // 2448 and 1836 lies 612, so 4160x2340 is expected.
        SharedPrefsUtil.putBoolean("save_high_resolution", false);
        // height nearest 2448 among sizes of the preview's ratio
        assertEquals("4160x2340", strategy.choosePictureSize().toString());
    }

    @Test
    public void withoutTwoScreenRatioPicturesThePreviewFallsBackToFourThirds() throws Exception {
        CameraHolder holder = open(
                "preview-size-values", "1920x1080,1280x720,960x540,800x600,640x480",
                "picture-size-values", "4160x2340,3264x2448");

        // Only 4160x2340 has the screen's 16:9 ratio among the pictures, so the choice moves to
        // 4:3. 800x600 is the largest 4:3 preview, ahead of 640x480.
        assertEquals("800x600", new DeviceStrategy(1).choosePreviewSize(holder).toString());
    }

    @Test
    public void screenSizedPreviewKeptForTheCameraIsReusedAndTheFallbackPictureIsNot() throws Exception {
        CameraHolder holder = open("preview-size-values", "1280x720,640x480,480x320,320x240");
        // A preview size stored under the back camera's key, which the camera also offers.
        SharedPrefsUtil.putString("back_previewsize", "480x320");

        DeviceStrategy strategy = new DeviceStrategy(2);
        assertEquals("480x320", strategy.choosePreviewSize(holder).toString());
        // The chosen size is also written to the camera, as the raw preview-size parameter shows.
        assertEquals("480x320", CameraHolder.getCamera().getParameters().get("preview-size"));
        // no GL here, so no 4:3 size passes the texture check: 1280x960, and nothing is kept
        assertEquals("1280x960", strategy.choosePictureSize().toString());
        // An empty back_picsize shows the fallback picture size was not stored.
        assertEquals("", SharedPrefsUtil.getString("back_picsize", ""));
    }

    @Test
    public void parameterWrapperParsesSizesModesAndZoomFromTheRawStrings() throws Exception {
        // The preview list holds a duplicate 640x480 and a 0x0 entry, so the expected list shows
        // parsing drops both and sorts largest first.
        CameraParameters settings = open(
                "preview-size-values", "640x480,1280x720,640x480,1280x960,0x0",
                "flash-mode-values", "auto,off,torch,on",
                "zoom-supported", "true", "max-zoom", "1").getSettings();

        List<Size> sizes = settings.getPreviewSizes();
        assertEquals("[1280x960, 1280x720, 640x480]", sizes.toString());
        ArrayList<String> flash = new ArrayList<>();
        // collectFlashModes fills a list the caller owns; the expected order puts torch first and
        // leaves auto out.
        settings.collectFlashModes(flash);
        assertEquals(List.of("torch", "on", "off"), flash);
        settings.setFlashMode("on");
        settings.setFlashMode("red-eye");                  // not offered: ignored
        assertEquals("on", CameraHolder.getCamera().getParameters().get("flash-mode"));

        assertFalse(settings.isZoomSupported());          // a maximum of 1 is no zoom
        // max-zoom of 30 turns zoom on, while taking-picture-zoom-max of 10 caps what getMaxZoom
        // reports.
        settings.setParameter("max-zoom", "30");
        settings.setParameter("taking-picture-zoom-max", "10");
        assertTrue(settings.isZoomSupported());
        assertEquals(10, settings.getMaxZoom());
        // Zoom 7 lies within the cap of 10 and reaches the camera as the raw zoom string.
        settings.setZoom(7);
        assertEquals("7", CameraHolder.getCamera().getParameters().get("zoom"));
    }
}
