package com.cydalin.newpowerselfie.phototaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.lang.reflect.Field;
import java.nio.IntBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J12: a filter chosen on the panel applies to the live preview frames and to the saved photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPictureCamera.class)
public class LiveFilterTest {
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

    /**
     * Draws one more camera frame as the GL thread would (there is none here) and returns a pixel
     * of what the renderer hands to the texture.
     */
    private static int drawnPixel(PixelRenderer renderer) {
        CameraScreen.frames(1);
        renderer.onDrawFrame(null);
        try {
            Field pixels = PixelRenderer.class.getDeclaredField("pixelBuffer");
            pixels.setAccessible(true);
            return ((IntBuffer) pixels.get(renderer)).get(0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theChosenFilterChangesThePreviewFramesAndTheSavedPhoto() throws Exception {
        PhotoTakerActivity activity = CameraScreen.open();
        PixelRenderer renderer = (PixelRenderer) activity.captureController.renderer;
        CameraScreen.frames(6);
        int plain = drawnPixel(renderer);

        activity.findViewById(R.id.timer_bar_filter).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_filter_container).getVisibility());
        GridView filters = activity.findViewById(R.id.capturectrlpanel_modegrid);
        int position = FilterManager.indexOfCurrentId(BW);
        filters.performItemClick(filters.getAdapter().getView(position, null, filters), position, position);
        // the renderer hears of the new filter on a thread of its own
        CameraScreen.until(() -> drawnPixel(renderer) != plain);

        activity.findViewById(R.id.timer_bar_timer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BW, intent.getIntExtra("effectid", 0));
        PhotoPreviewActivity preview = PreviewFixture.open(intent);
        preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PreviewFixture.waitFor(preview::isFinishing);
        int saved = BitmapFactory.decodeFile(preview.outputPath).getPixel(2, 2);
        assertFalse(PreviewFixture.near(Color.RED, saved));
    }
}
