package com.cydalin.newpowerselfie.phototaker.capturemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydalin.newpowerselfie.jni.CSConvEngine;
import com.cydalin.newpowerselfie.util.listener.CaptureCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live renderer takes each preview frame from the pool, applies the effect and draws it. */
@RunWith(RobolectricTestRunner.class)
public class PixelRendererTest {

    @Test
    public void eachDrawnFrameGoesBackToThePoolAndTellsTheCaptureOnce() {
        PixelRenderer renderer = new PixelRenderer();
        FrameBufferPool pool = new FrameBufferPool(1);
        renderer.setRenderCallback(pool);
        renderer.attachEngine(new CaptureEffectSettings(153, false));
        int[] told = {0};
        renderer.addObserver((CaptureCallback) () -> told[0]++);
        byte[] nv21 = new byte[8 * 6 * 3 / 2];

        assertTrue(pool.pushFrame(nv21, 8, 6, CSConvEngine.mapFormat(17)));
        renderer.onDrawFrame(null);
        assertEquals(1, told[0]);

        // one buffer only: the next frame fits because the drawn one was handed back
        assertTrue(pool.pushFrame(nv21, 8, 6, CSConvEngine.mapFormat(17)));
        renderer.onDrawFrame(null);
        assertEquals(2, told[0]);
    }
}
