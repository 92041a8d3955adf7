/*
 * Drives PixelRenderer directly, without a GL surface view: NV21 frames are pushed into a
 * FrameBufferPool and onDrawFrame is called with a null GL object. The first test counts observer
 * calls to show that each drawn frame is handed back and reported once, even after onResume. The
 * second reads the drawn frame back through getFrameBitmap under different turn, mirror and
 * surface shapes.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cydalin.newpowerselfie.jni.CSConvEngine;
import com.cydalin.newpowerselfie.util.listener.CaptureCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The live renderer takes each preview frame from the pool, applies the effect and draws it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PixelRendererTest {

    @Test
    public void eachDrawnFrameGoesBackToThePoolAndTellsTheCaptureOnce() {
        PixelRenderer renderer = new PixelRenderer();
        // A pool of one buffer, so a second push succeeds only if the renderer gave the first
        // buffer back.
        FrameBufferPool pool = new FrameBufferPool(1);
        // The pool is the render callback, which is how drawn buffers get back to it.
        renderer.setRenderCallback(pool);
        renderer.attachEngine(new CaptureEffectSettings(153, false));
        // An array, so the lambda can increment it.
        int[] told = {0};
        renderer.addObserver((CaptureCallback) () -> told[0]++);
        // NV21 takes width * height * 3 / 2 bytes: 48 bytes of luma and 24 of chroma for 8x6, 72
        // in all.
        byte[] nv21 = new byte[8 * 6 * 3 / 2];

        // true means a free buffer took the frame.
        assertTrue(pool.pushFrame(nv21, 8, 6, CSConvEngine.mapFormat(17)));
        renderer.onDrawFrame(null);
        assertEquals(1, told[0]);

        // one buffer only: the next frame fits because the drawn one was handed back
        assertTrue(pool.pushFrame(nv21, 8, 6, CSConvEngine.mapFormat(17)));
        renderer.onDrawFrame(null);
        assertEquals(2, told[0]);

        // resuming with a texture drops it; the next frame builds it again and is drawn
        renderer.onResume();
        assertTrue(pool.pushFrame(nv21, 8, 6, CSConvEngine.mapFormat(17)));
        renderer.onDrawFrame(null);
        assertEquals(3, told[0]);
    }
    @Test
    public void theDrawnFrameComesBackTurnedAndMirroredAsTheQuadShowsIt() {
        PixelRenderer renderer = new PixelRenderer();
        FrameBufferPool pool = new FrameBufferPool(1);
        renderer.setRenderCallback(pool);
        renderer.attachEngine(new CaptureEffectSettings(0, false));
        // nv21 with two colours gives a left and a right half, red and blue.
        pool.pushFrame(ModeScreens.nv21(8, 6, Color.RED, Color.BLUE), 8, 6, CSConvEngine.mapFormat(17));
        renderer.onDrawFrame(null);

        renderer.setHeight(0);                                 // unturned
        Bitmap plain = renderer.getFrameBitmap(8, 6);
        assertTrue(ModeScreens.near(Color.RED, plain.getPixel(1, 3)) && ModeScreens.near(Color.BLUE, plain.getPixel(6, 3)));
        renderer.setHeight(1);                                 // a quarter turn clockwise: left goes on top
        // The requested size is swapped to 6x8 for the quarter turn.
        Bitmap turned = renderer.getFrameBitmap(6, 8);
        // Red at (3, 1) is on top and blue at (3, 6) is below it.
        assertTrue(ModeScreens.near(Color.RED, turned.getPixel(3, 1)) && ModeScreens.near(Color.BLUE, turned.getPixel(3, 6)));
        renderer.setHeight(0);
        renderer.setMirrorMode(1);                             // mirrored left to right
        Bitmap mirrored = renderer.getFrameBitmap(8, 6);
        assertTrue(ModeScreens.near(Color.BLUE, mirrored.getPixel(1, 3)) && ModeScreens.near(Color.RED, mirrored.getPixel(6, 3)));

        // on a surface of another shape the frame covers it: a 16x12 frame on a square is cut at
        // the sides, so its green edge (2 px) is not shown
        pool.pushFrame(ModeScreens.nv21(16, 12, (x, y) -> x < 2 ? Color.GREEN : Color.RED), 16, 12, CSConvEngine.mapFormat(17));
        renderer.setMirrorMode(0);
        // A square 12x12 surface, while the frame stays 16x12.
        renderer.onSurfaceChanged(null, 12, 12);
        renderer.onDrawFrame(null);
        // Covering keeps the height at 12, so 4 of 16 columns are cut, 2 each side; shown column 0
        // is source column 2, which is red.
        assertTrue(ModeScreens.near(Color.RED, renderer.getFrameBitmap(12, 12).getPixel(0, 6)));
        // a frame twice as wide, in green, red, blue and green quarters, shows its red and blue half
        pool.pushFrame(ModeScreens.nv21(24, 12, (x, y) -> x < 6 || x >= 18 ? Color.GREEN : x < 12 ? Color.RED : Color.BLUE),
                24, 12, CSConvEngine.mapFormat(17));
        renderer.onDrawFrame(null);
        // 24 columns on 12: 12 are cut, 6 each side, so shown columns 0–5 are source 6–11 (red)
        // and 6–11 are source 12–17 (blue).
        Bitmap shown = renderer.getFrameBitmap(12, 12);
        assertTrue(ModeScreens.near(Color.RED, shown.getPixel(0, 6)) && ModeScreens.near(Color.RED, shown.getPixel(4, 6)));
        assertTrue(ModeScreens.near(Color.BLUE, shown.getPixel(7, 6)) && ModeScreens.near(Color.BLUE, shown.getPixel(11, 6)));
    }

}
