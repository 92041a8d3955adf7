/*
 * Tests FocusHandler against the back camera opened through CameraHolder, with a main-looper
 * Handler so the messages it posts can be inspected. The shadow camera's invokeAutoFocusCallback
 * plays the camera's answer to a request. Every state passed to the listener is collected in
 * order. Each test releases the camera and clears shadow camera info afterwards.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** Tap to focus: states 0 idle, 1 focusing, 2 focused, 3 failed, as the camera answers. */
@RunWith(RobolectricTestRunner.class)
public class FocusHandlerTest {

    /**
     * States reported to the listener. The first test expects only 2 and 3 here, so entering
     * focusing and the cancel to idle are not reported.
     */
    private final List<Integer> states = new ArrayList<>();
    private FocusHandler focus;
    private Handler handler;
    private Camera camera;

    @Before
    public void openBackCamera() throws Exception {
        CameraHolder.openBackCamera();
        camera = CameraHolder.getCamera();
        focus = new FocusHandler(RuntimeEnvironment.getApplication());
        focus.addListener(states::add);
        handler = new Handler(Looper.getMainLooper());
        // Tests look on this handler for message 4 after a shake in continuous mode and message 5
        // after a cancel or stop.
        focus.setHandler(handler);
    }

    @After
    public void release() {
        CameraHolder.releaseAll();
        ShadowCamera.clearCameraInfo();   // drops the parameters a test changed
    }

    @Test
    public void focusRunsOneAtATimeAndCancelDropsALateAnswer() {
        assertTrue(focus.requestAutoFocus());
        assertEquals(1, focus.getFocusState());
        assertFalse(focus.requestAutoFocus());           // still focusing
        // Plays the camera reporting success for the pending request, which moves the state from 1
        // to 2.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(2, focus.getFocusState());

        assertTrue(focus.requestAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(false, camera);
        assertEquals(3, focus.getFocusState());

        assertTrue(focus.requestAutoFocus());
        // Cancel puts the state back to 0 right away and leaves message 5 queued on the handler.
        focus.cancelAutoFocus();
        assertEquals(0, focus.getFocusState());
        assertTrue(handler.hasMessages(5));
        // Called directly to stand for an answer that arrives after the cancel; it must neither
        // change the state nor reach the listener, as the final list shows.
        focus.onAutoFocus(true, CameraHolder.getInstance());   // the camera answers after the cancel
        assertEquals(0, focus.getFocusState());
        assertEquals(List.of(2, 3), states);
    }

    @Test
    public void withoutAutoFocusModeATapIsRefused() throws Exception {
        Camera.Parameters parameters = camera.getParameters();
        // Offering only the fixed focus mode leaves no auto mode for a tap to use.
        parameters.set("focus-mode-values", "fixed");
        camera.setParameters(parameters);
        CameraHolder.openBackCamera();   // parameters are read when the camera opens

        assertFalse(focus.requestAutoFocus());
        assertEquals(0, focus.getFocusState());
    }

    @Test
    public void shakeAsksForARefocusOnlyInContinuousMode() {
        focus.onShake(0.8f, false);                     // as the shake detector reports it
        assertFalse(handler.hasMessages(4));

        // In continuous mode the same shake posts message 4, and stop then leaves message 5
        // queued.
        focus.setContinuousEnabled(true);
        focus.onShake(0.8f, false);
        assertTrue(handler.hasMessages(4));
        focus.stop();
        assertTrue(handler.hasMessages(5));
    }
}
