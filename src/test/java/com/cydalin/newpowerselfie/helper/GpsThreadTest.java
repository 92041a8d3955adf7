/*
 * Drives GpsThread through three runs that post to one results handler. In the first, a last known
 * GPS fix is posted straight back as a message. In the second, with no known fix, the thread stays
 * alive until a simulated fix arrives. In the third, with no fix at all, the thread ends once the
 * shadow clock passes a minute. Messages are copied into a queue owned by a separate looper
 * thread, so the test thread can block on them with a timeout.
 */
package com.cydalin.newpowerselfie.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

/** The location tag of a saved photo: a known fix is handed on at once, else the next one is
 * awaited, for a minute at most; either way the thread then ends. */
@RunWith(RobolectricTestRunner.class)
public class GpsThreadTest {
    /**
     * The shadow lets the test switch the provider on, plant or clear the last known fix, and see
     * which update requests are registered.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager gps =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    /**
     * Builds a GPS-provider fix stamped with the current wall-clock time.
     */
    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void knownFixIsHandedOnAndANewOneAwaitedForAMinute() throws Exception {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(48.5, 2.25));
        HandlerThread results = new HandlerThread("results");
        results.start();
        LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<>();
        // Message.obtain copies each message because the looper recycles the original after
        // handling it, which would leave the queue holding a cleared message.
        Handler handler = new Handler(results.getLooper(), msg -> messages.add(Message.obtain(msg)));
        GpsThread known = new GpsThread(app, "/sdcard/p.png", handler);
        known.start();
        // poll gives null after five seconds, so a thread that never posts fails on the next line
        // instead of hanging the test.
        Message msg = messages.poll(5, TimeUnit.SECONDS);
        assertEquals(12001, msg.what);
        // The message object is a map, and the planted longitude 2.25 must come back exactly,
        // hence a delta of 0.
        assertEquals(2.25, (Double) ((Map<?, ?>) msg.obj).get("longitude"), 0);
        known.join(5000);
        assertFalse(known.isAlive());

        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        GpsThread waiting = new GpsThread(app, "/sdcard/p.png", handler);
        waiting.start();
        // Polls for up to 1000 × 10 ms = 10 s until the thread has registered for GPS updates, so
        // the simulated fix is not sent before anyone listens.
        for (int i = 0; i < 1000 && gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(waiting.isAlive());
        gps.simulateLocation(fix(10, 20));
        waiting.join(5000);
        assertFalse(waiting.isAlive());
        // The field holds the awaited fix's longitude (20), not a planted value.
        assertEquals(20, waiting.longitude, 0);

        // no fix within a minute (indoors): the updates stop and the thread ends
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        GpsThread indoors = new GpsThread(app, "/sdcard/p.png", handler);
        indoors.start();
        for (int i = 0; i < 1000 && gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
            Thread.sleep(10);
        }
        // Moving the shadow clock 61 s, one past the minute, triggers the time limit without any
        // real waiting.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        indoors.join(5000);
        assertFalse(indoors.isAlive());
        // An empty request list shows the thread removed its update listener before ending.
        assertTrue(gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
