/*
 * Follows one timed shot from the shutter press to the preview screen. The shadow camera is given
 * a red JPEG and the timer length is stored as one second. The main looper is first idled with the
 * choreographer paused, so the countdown's number can be read before any capture happens. It is
 * then run for two seconds so the capture and the file write finish. The started intent, the
 * static capture session and the decoded file are checked against each other, and the preview
 * activity is built from that same intent.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.PhotoPaths;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.capturemodule.util.CollageCaptureHelper;
import com.cydalin.newpowerselfie.shadows.ShadowPictureCamera;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** The shutter, after the countdown, takes a picture; the JPEG is written and the preview screen opens on it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPictureCamera.class)
public class SingleShotTest {

    @Before
    public void setUp() throws Exception {
        CameraScreen.setUp();
        // Set after the shared setup, so the shot returns this JPEG; the 64-pixel width checked at
        // the end comes from it.
        ShadowPictureCamera.setPicture(CameraScreen.jpeg(Color.RED));
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including one whose assertions failed, so the shared camera
        // screen state is always undone.
        CameraScreen.tearDown();
    }

    @Test
    public void shutterCountsDownThenWritesTheJpegAndOpensThePreviewOnIt() throws Exception {
        // Stored before the screen opens, so the countdown starts at one and lasts a second, as
        // the "1" checked below expects.
        SharedPrefsUtil.putInt("camera_time_length", 1);
        PhotoTakerActivity activity = CameraScreen.open();
        CameraScreen.frames(6);

        activity.findViewById(R.id.timer_bar_timer).performClick();
        // the countdown's one second: its number shows, no picture yet
        ShadowChoreographer.setPaused(true);
        // With frames paused, idling runs only the posted main-thread work, so the countdown is
        // seen before the shot is taken.
        shadowOf(Looper.getMainLooper()).idle();
        TextView countdown = activity.findViewById(R.id.camera_countdown_panel_text);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("1", countdown.getText().toString());
        // Null here shows that nothing has been started yet while the countdown is still running.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        ShadowChoreographer.setPaused(false);
        // Two seconds covers the one-second count and the capture and write that follow it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The preview is started for a result, so the camera screen gets an answer back when it
        // closes.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPreviewActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<CollageCaptureHelper.PictureItem> photos = intent.getParcelableArrayListExtra("imagePaths");
        String path = photos.get(0).path;
        assertTrue(path.startsWith(PhotoPaths.getOriginalDir()));
        // The intent's first item and the static session name the same file.
        assertEquals(path, PhotoPreviewActivity.captureSession.getPath());
        // Decoding the file from disk shows the JPEG bytes were actually written there, not just
        // that a path was handed over.
        assertEquals(64, BitmapFactory.decodeFile(path).getWidth());
        // the front camera's picture is mirrored on the preview screen
        assertEquals(1, intent.getIntExtra("flip", -1));
        // Only the presence of these extras is checked, not their values.
        assertTrue(intent.hasExtra("effectid") && intent.hasExtra("rotate"));
        assertFalse(PreviewFixture.open(intent).isFinishing());
    }
}
