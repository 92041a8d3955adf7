/*
 * Opens the camera screen with ShadowPictureCamera returning a red JPEG, picks the BW filter on
 * the filter panel, and checks two things: the PixelRenderer's drawn preview changes, and a photo
 * taken with the volume key and saved by PhotoPreviewActivity is no longer red. CameraScreen feeds
 * the frames and drives the camera, while PreviewFixture registers MediaStore and resets
 * preferences.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.phototaker.capturemodule.PixelRenderer;
import com.cydalin.newpowerselfie.phototaker.crypto.FilterManager;
import com.cydalin.newpowerselfie.shadows.ShadowPictureCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A filter chosen on the panel applies to the live preview frames and to the saved photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPictureCamera.class)
public class LiveFilterTest {
    /**
     * Filter id looked up in FilterManager for its grid position and expected back as the
     * capture's effectid extra.
     */
    private static final int BW = 11;

    @Before
    public void setUp() throws Exception {
        CameraScreen.setUp();
        ShadowPictureCamera.setPicture(CameraScreen.jpeg(Color.RED));
        PreviewFixture.registerMediaStore();
    }

    @After
    public void tearDown() throws Exception {
        CameraScreen.tearDown();
        PreviewFixture.resetPrefs();
    }

    /** Draws one more camera frame as the GL thread would (there is none here); a pixel of the drawn preview. */
    private static int drawnPixel(PixelRenderer renderer) {
        // Queues one frame and then draws it by hand, since no GL thread runs; getFrameBitmap(4,
        // 4) reads back a small bitmap, and (2, 2) lies inside it.
        CameraScreen.frames(1);
        renderer.onDrawFrame(null);
        return renderer.getFrameBitmap(4, 4).getPixel(2, 2);
    }

    @Test
    public void theChosenFilterChangesThePreviewFramesAndTheSavedPhoto() throws Exception {
        PhotoTakerActivity activity = CameraScreen.open();
        PixelRenderer renderer = (PixelRenderer) activity.captureController.renderer;
        // Six frames go in before the baseline so the preview has settled before plain is sampled.
        CameraScreen.frames(6);
        int plain = drawnPixel(renderer);

        activity.findViewById(R.id.timer_bar_filter).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_filter_container).getVisibility());
        // a category label brings the strip to its filters
        CameraScreen.tapItem(activity.findViewById(R.id.capturectrlpanel_icongrid), 2);
        assertTrue(activity.findViewById(R.id.capturectrlpanel_modescroll).getScrollX() > 0);
        GridView filters = activity.findViewById(R.id.capturectrlpanel_modegrid);
        // The grid position follows FilterManager's order, so it is looked up rather than fixed.
        int position = FilterManager.indexOfCurrentId(BW);
        CameraScreen.tapItem(filters, position);
        // the renderer hears of the new filter on a thread of its own
        CameraScreen.until(() -> drawnPixel(renderer) != plain);

        // the volume keys are shutters too
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Idling the main looper lets the capture post the start of the preview.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The capture carries the chosen filter's id rather than the default 0.
        assertEquals(BW, intent.getIntExtra("effectid", 0));
        PhotoPreviewActivity preview = PreviewFixture.open(intent);
        // Back on the preview is expected to save and finish, leaving outputPath written.
        preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PreviewFixture.waitFor(preview::isFinishing);
        int saved = BitmapFactory.decodeFile(preview.outputPath).getPixel(2, 2);
        // The source picture is red, so a saved pixel not near red shows that the filter reached
        // the saved photo.
        assertFalse(PreviewFixture.near(Color.RED, saved));
    }
}
