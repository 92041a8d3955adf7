/*
 * Builds each tilt-shift tool through CropToolFactory.create, with a listener that keeps the last
 * CropInfo it reports. Each tool is sized to a 200x100 view and given a one-finger drag from its
 * centre (100, 50) to (120, 60). The first test checks each shape's starting report and where the
 * drag leaves it, then the oval's ratio and an unknown code. The second test checks that a
 * 180-degree turn leaves the rotating shapes where the drag put them.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The five tilt-shift shapes: where each region starts, what it reports and how a drag moves it. */
@RunWith(RobolectricTestRunner.class)
public class CropToolFactoryTest {

    @Test
    public void eachShapeStartsCentredAndADragMovesItAlongItsFreeAxes() {
        // code: kind, angle, centre after dragging (20, 10) px on a 200x100 view
        int[][] expected = {{1, 0, 134, 65, 50}, {2, 2, 0, 60, 60}, {3, 3, 0, 60, 60}, {4, 0, 90, 60, 50}, {5, 0, 0, 50, 60}};
        for (int[] e : expected) {
            // A one-element array, so the listener lambda can store each report in it.
            CropInfo[] last = new CropInfo[1];
            CropTool tool = CropToolFactory.create(e[0], info -> last[0] = info, true);
            // The checks that follow show the tool reports once it is sized, before any touch.
            tool.setSize(200, 100);
            assertEquals(50f, last[0].getCenterXPercent(), 0.01f);
            assertEquals(50f, last[0].getCenterYPercent(), 0.01f);
            assertEquals(e[1], last[0].getKind());
            assertEquals(e[2], last[0].getAngle());
            long t = SystemClock.uptimeMillis();
            // The drag starts at the view's centre, where every shape starts.
            tool.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
            tool.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 120, 60, 0));
            tool.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 120, 60, 0));
            // A tolerance of half a percent allows for rounding of the pixel-to-percent
            // conversion.
            assertEquals("shape " + e[0], e[3], last[0].getCenterXPercent(), 0.5f);
            assertEquals("shape " + e[0], e[4], last[0].getCenterYPercent(), 0.5f);
        }
        // the oval reports its width over height with the mask: 60% of 200 over 60% of 100
        CropInfo[] oval = new CropInfo[1];
        CropToolFactory.create(CropToolFactory.OVAL, info -> oval[0] = info, true).setSize(200, 100);
        assertEquals(2f, oval[0].getAspectRatio(), 0.01f);
        // An unknown code gives null; no tool is built, so the null listener is never used.
        assertNull(CropToolFactory.create(9, null, true));
    }

    @Test
    public void turningTheDeviceUpsideDownLeavesAPlacedStripWhereItWas() {
        // code, centre after dragging (20, 10) px on a 200x100 view: the strip runs across x, the band across y
        int[][] expected = {{CropToolFactory.STRIP_ROTATE, 60, 50}, {CropToolFactory.ANGLE_ROTATE, 50, 60}};
        for (int[] e : expected) {
            CropInfo[] last = new CropInfo[1];
            CropTool tool = CropToolFactory.create(e[0], info -> last[0] = info, true);
            // Sized first, so the drag is measured against the same 200x100 view as in the first
            // test.
            tool.setSize(200, 100);
            long t = SystemClock.uptimeMillis();
            tool.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
            tool.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 120, 60, 0));
            tool.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 120, 60, 0));

            tool.setRotation(0, 180, 0);                       // same axis, so nothing moves
            assertEquals("shape " + e[0], e[1], last[0].getCenterXPercent(), 0.5f);
            assertEquals("shape " + e[0], e[2], last[0].getCenterYPercent(), 0.5f);
        }
    }
}
