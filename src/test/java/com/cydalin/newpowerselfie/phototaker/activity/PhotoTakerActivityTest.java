/*
 * Exercises the camera screen on Robolectric's camera through the CameraScreen helper, which opens
 * the activity and feeds it preview frames. The tests cover switching from the front to the back
 * camera and how the flash and zoom controls follow it. They check that a tap maps to a focus area
 * on the sensor and that the ratio button lays the preview out again. They also cover silent mode,
 * which mutes the system stream until the screen is destroyed, and the close button, which goes
 * home. The camera is reached through CameraHolder's static methods, so every test is bracketed by
 * CameraScreen's setup and teardown.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The camera screen over Robolectric's camera, fed frames by the test. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTakerActivityTest {

    /**
     * Sets up the camera helper anew for each test, because the camera is reached through
     * CameraHolder's static methods and would otherwise carry over.
     */
    @Before
    public void setUp() throws Exception {
        CameraScreen.setUp();
    }

    @After
    public void tearDown() throws Exception {
        // Releases what setUp prepared so the next test opens the camera afresh.
        CameraScreen.tearDown();
    }

    @Test
    public void previewOpensOnTheFrontCameraThenSwitchesToTheBackWithFlashAndZoom() throws Exception {
        // With no stored choice the screen opens on the front camera.
        PhotoTakerActivity activity = CameraScreen.open();
        assertTrue(CameraHolder.isFrontCamera());
        // The preview only counts as stable once frames have arrived, so six are fed before that
        // is checked.
        CameraScreen.frames(6);
        assertTrue(activity.captureController.captureSettings.isPreviewStable());
        View flash = activity.findViewById(R.id.camera_flash_btn);
        SeekBar zoom = activity.findViewById(R.id.zoom_bar);
        // The front camera offers neither flash nor zoom, so both controls start hidden.
        assertEquals(View.GONE, flash.getVisibility());
        assertEquals(View.GONE, zoom.getVisibility());

        activity.findViewById(R.id.camera_switch_btn).performClick();
        // the controls follow the camera once it previews
        CameraScreen.until(() -> !CameraHolder.isFrontCamera() && flash.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        // the back camera flashes on or off: the saved "off" moves on to "on"
        flash.performClick();
        // One click both stores the new mode and applies it to the open camera's parameters.
        assertEquals("on", SharedPrefsUtil.getString("CameraFlash", null));
        assertEquals("on", CameraHolder.getCamera().getParameters().getFlashMode());
        // Half of the bar's maximum gives zoom index 15 on this camera.
        zoom.setProgress(zoom.getMax() / 2);
        assertEquals(15, CameraHolder.getCamera().getParameters().getZoom());
    }

    @Test
    public void aTapFocusesTheBackCameraThereAndTheRatioButtonRelaysThePreview() throws Exception {
        // Storing false makes the screen open on the back camera, the one that takes focus areas.
        SharedPrefsUtil.putBoolean("CameraFront", false);
        PhotoTakerActivity activity = CameraScreen.open();
        CameraScreen.frames(6);
        View preview = activity.findViewById(R.id.camera_preview);
        View screen = activity.findViewById(R.id.layout_preview), mask = activity.findViewById(R.id.mask_imageview);
        // the preview covers the screen; in 1:1 the mask leaves the square at its centre
        assertEquals(screen.getHeight(), preview.getHeight());
        assertEquals(View.VISIBLE, mask.getVisibility());

        // A down and an up at the same point 50 ms apart make a single tap at (40, 60).
        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 60, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40, 60, 0));
        Camera camera = CameraHolder.getCamera();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // the focus area (-1000..1000 over the sensor) is where the tap is on the picture, which
        // covers the 320x414 screen turned a quarter: 60 px down is 15.5% along the sensor's
        // 640 px side (-690), 40 px from the left 87.5% along its 480 px side (750)
        String[] area = camera.getParameters().get("focus-areas").replaceAll("[()]", "").split(",");
        assertEquals(-690, (Integer.parseInt(area[0]) + Integer.parseInt(area[2])) / 2, 20);
        assertEquals(750, (Integer.parseInt(area[1]) + Integer.parseInt(area[3])) / 2, 20);
        // Reporting a successful focus is what turns the ring visible with the picture_focus3
        // background.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        View ring = activity.findViewById(R.id.focus_indicator);
        assertEquals(View.VISIBLE, ring.getVisibility());
        assertEquals(R.drawable.picture_focus3, shadowOf(ring.getBackground()).getCreatedFromResId());

        // From 1:1 one click moves the ratio to 4:3 and stores it.
        activity.findViewById(R.id.camera_ratio_btn).performClick();
        assertEquals("4:3", SharedPrefsUtil.getString("preview_aspect_ratio", null));
        // The relayout is posted to the main looper, so it is drained before the views are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // 4:3: no mask; the touch-shot area (the box the photo keeps) is 3 wide by 4 high at the centre
        assertEquals(View.GONE, mask.getVisibility());
        View box = activity.findViewById(R.id.touch_rectangle);
        // The box keeps a 3:4 shape, so a 320 px wide preview gives a box 426 px high after
        // integer division.
        assertEquals(preview.getWidth() * 4 / 3, box.getLayoutParams().height);
    }

    @Test
    public void silentModeMutesTheScreenUntilItClosesAndCloseGoesHome() throws Exception {
        // This test builds the activity directly, without CameraScreen, because it needs no
        // preview frames.
        ActivityController<PhotoTakerActivity> screen = Robolectric.buildActivity(PhotoTakerActivity.class).setup();
        PhotoTakerActivity activity = screen.get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A volume of 5 lets the test tell the muted 0 apart from the restored value after the
        // screen is destroyed.
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 5, 0);
        // These three clicks open the panel that holds the silent checkbox and tick it.
        activity.findViewById(R.id.timer_bar_effect).performClick();
        activity.findViewById(R.id.left_icon).performClick();
        activity.findViewById(R.id.silent_check).performClick();
        assertTrue(SharedPrefsUtil.getBoolean("silent", false));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        // back closes the open panel first
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_contatiner).getVisibility());
        assertFalse(activity.isFinishing());

        // Close both finishes the screen and starts the home screen, flagged as coming from the
        // capture screen.
        activity.findViewById(R.id.camera_close_btn).performClick();
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoHomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("isFromCaptureActivity", false));
        // The system volume only comes back to 5 once the screen has gone through pause, stop and
        // destroy.
        screen.pause().stop().destroy();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
    }
}
