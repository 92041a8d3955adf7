/*
 * Builds a 100x100 FrameView for each frame type, tinted green at full alpha, draws it once and
 * reads back its bitmap. Types 1 to 10 must give an opaque green mask at one or more corners and a
 * transparent point near the middle. Types 11 to 18 must leave visible pixels along the middle
 * row, and type 0 gives a null bitmap.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The frames over the preview: a coloured mask with the shape cut out, or a picture; 0 is none. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameFactoryTest {

    private static Bitmap cover(int type) {
        FrameView view = new FrameView(RuntimeEnvironment.getApplication(), type, null, 255, 1f, 100, 100);
        view.setRgb(0, 255, 0);
        // The view is drawn once before getBitmap is read; the canvas it draws on is thrown away.
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        return view.getBitmap(true);
    }

    @Test
    public void shapesMaskAroundAClearMiddlePicturesDrawAndNoneGivesNothing() {
        for (int type = 1; type <= 10; type++) {
            Bitmap mask = cover(type);
            boolean masked = false;                                                        // tinted, opaque
            for (int[] c : new int[][] {{0, 0}, {99, 0}, {0, 99}, {99, 99}}) {
                // 0xff00ff00 is the setRgb(0, 255, 0) tint at alpha 255. One matching corner is
                // enough, since the shapes need not cover the same corners.
                masked |= mask.getPixel(c[0], c[1]) == 0xff00ff00;
            }
            assertTrue("shape " + type, masked);
            assertEquals("shape " + type, 0, Color.alpha(mask.getPixel(50, 55)));         // cut out
        }
        for (int type = 11; type <= 18; type++) {
            Bitmap picture = cover(type);
            int drawn = 0;
            // Samples every fifth pixel of row 50; one visible sample is enough for a picture
            // frame.
            for (int x = 0; x < 100; x += 5) {
                drawn += Color.alpha(picture.getPixel(x, 50)) > 0 ? 1 : 0;
            }
            assertTrue("picture " + type, drawn > 0);
        }
        assertNull(cover(0));
    }
}
