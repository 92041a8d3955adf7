/*
 * Tests FrameBufferPool's hand-off between a producer pushing camera frames and a consumer polling
 * them. pushFrame copies bytes into a free buffer or, failing that, over the oldest queued frame.
 * pollFrame returns queued frames oldest first, and recycle or recycleAll hands buffers back. A
 * buffer a consumer holds is never overwritten; when every buffer is held, a push returns false.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Preview frames pass from the camera callback to the renderer through the pool, oldest first. */
@RunWith(RobolectricTestRunner.class)
public class FrameBufferPoolTest {

    /**
     * Pushes a 2x2 frame whose first byte and timestamp are both n, so a polled buffer shows which
     * frame it carries.
     */
    private static boolean push(FrameBufferPool pool, int n) {
        return pool.pushFrame(new byte[]{(byte) n, 0, 0, 0}, 2, 2, n);
    }

    @Test
    public void fullPoolReusesTheOldestQueuedFrameButNeverOneAConsumerHolds() {
        FrameBufferPool pool = new FrameBufferPool(2);
        assertTrue(push(pool, 1));
        assertTrue(push(pool, 2));
        assertTrue(push(pool, 3));   // no free buffer: frame 1 is overwritten

        // The polled buffer belongs to the caller until it is recycled.
        FrameBuffer held = pool.pollFrame();
        assertEquals(2, held.timestamp);
        assertEquals(2, held.data.get(0));

        assertTrue(push(pool, 4));   // reuses queued frame 3, not the held frame 2
        // The held buffer still carries frame 2, so the overwrite went to the queued one.
        assertEquals(2, held.timestamp);
        FrameBuffer second = pool.pollFrame();
        assertEquals(4, second.timestamp);
        assertNull(pool.pollFrame());

        assertFalse(push(pool, 5));  // every buffer is held: the frame is dropped
        pool.recycle(held);
        assertTrue(push(pool, 6));
        // The recycled buffer is the one refilled, now holding frame 6's bytes.
        assertSame(held, pool.pollFrame());
        assertEquals(6, held.data.get(0));
    }

    @Test
    public void arrivalOrderHoldsAcrossWrapAndGrowthAndRecycleAllEmptiesTheQueue() {
        FrameBufferPool pool = new FrameBufferPool(40);
        for (int n = 0; n < 12; n++) push(pool, n);
        // Draining the first 12 moves the read position forward, so the next 40 frames wrap past
        // the end of the ring.
        for (int n = 0; n < 12; n++) pool.recycle(pool.pollFrame());
        for (int n = 12; n < 52; n++) push(pool, n);   // wraps the ring, then outgrows it

        for (int n = 12; n < 30; n++) {
            FrameBuffer frame = pool.pollFrame();
            assertEquals(n, frame.timestamp);
            pool.recycle(frame);
        }
        pool.recycleAll();
        assertNull(pool.pollFrame());
        // All 40 pushes succeed, so recycleAll returned every queued buffer to the free set; the
        // first poll gives frame 100.
        for (int n = 0; n < 40; n++) assertTrue(push(pool, 100 + n));
        assertEquals(100, pool.pollFrame().timestamp);
    }
}
