/*
 * Exercises PhotoTakerActivity through the CameraScreen helper, which setUp and tearDown prepare
 * and release, and judges each rule by what the screen shows or stores. Shutter refusals show as
 * toasts, the countdown as the visibility of its panel, flings and double taps as the
 * "effect_type_id" preference, and the filter guide as its final icon, arrow alpha and
 * "filter_guide" preference. Timing-sensitive tests drive the main Looper by hand, and tearDown
 * removes "filter_guide" so the guide shows again in the next test.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.crypto.FilterManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The rules under the camera screen's jobs: when the shutter acts, the countdown, flings, the filter guide. */
@RunWith(RobolectricTestRunner.class)
public class CaptureRulesTest {

    @Before
    public void setUp() throws Exception {
        CameraScreen.setUp();
    }

    @After
    public void tearDown() throws Exception {
        CameraScreen.tearDown();
        SharedPrefsUtil.remove("filter_guide");
    }

    @Test
    public void shutterWaitsForASteadyPreviewAndFiveMegabytesOfStorage() throws Exception {
        PhotoTakerActivity activity = CameraScreen.open();
        View shutter = activity.findViewById(R.id.timer_bar_timer);
        // Five frames in, a press does nothing visible: no toast.
        CameraScreen.frames(5);
        shutter.performClick();
        assertNull(ShadowToast.getTextOfLatestToast());

        // One more frame, six in all as in the countdown test, lets the press reach the storage
        // checks.
        CameraScreen.frames(1);
        // With the shadow's 4096-byte blocks, 1000 available blocks is about 4 MB, under the five
        // the shutter needs, so the low-space toast shows.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000);
        shutter.performClick();
        assertEquals(activity.getString(R.string.no_enough_sd), ShadowToast.getTextOfLatestToast());
        // Removed storage is checked separately and gives its own toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shutter.performClick();
        assertEquals(activity.getString(R.string.sd_storage_not_active), ShadowToast.getTextOfLatestToast());
        // None of the three presses started an activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aSecondPressStopsTheCountdown() throws Exception {
        // A 3-second countdown, stored before open so the screen picks it up.
        SharedPrefsUtil.putInt("camera_time_length", 3);
        PhotoTakerActivity activity = CameraScreen.open();
        CameraScreen.frames(6);
        View shutter = activity.findViewById(R.id.timer_bar_timer);
        shutter.performClick();
        // Pausing the choreographer keeps animations from advancing while the looper idles; after
        // the idle the countdown panel must be visible.
        ShadowChoreographer.setPaused(true);
        shadowOf(Looper.getMainLooper()).idle();
        View countdown = activity.findViewById(R.id.camera_countdown_panel_text);
        assertEquals(View.VISIBLE, countdown.getVisibility());

        // A second press during the countdown hides the panel at once.
        shutter.performClick();
        assertEquals(View.GONE, countdown.getVisibility());
        ShadowChoreographer.setPaused(false);
        // Five seconds is past the 3-second countdown, and still nothing started, so the countdown
        // was cancelled rather than just hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * downTime is always the current uptime and eventTime is the given time; y stays at 100 and
     * metaState at 0.
     */
    private static void touch(View view, long time, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), time, action, x, 100, 0));
    }

    @Test
    public void aFlingPassesOverNoneAndADoubleTapTogglesTheFilterOff() throws Exception {
        PhotoTakerActivity activity = CameraScreen.open();
        // the last filter on the panel; "none" ends the list after it
        int last = FilterManager.getPreviousId(0);
        // Opens the filter panel so the last filter can be picked on its grid.
        activity.findViewById(R.id.timer_bar_filter).performClick();
        GridView filters = activity.findViewById(R.id.capturectrlpanel_modegrid);
        int position = FilterManager.indexOfCurrentId(last);
        CameraScreen.tapItem(filters, position);
        View preview = activity.findViewById(R.id.camera_preview);
        long t = SystemClock.uptimeMillis();
        // A 200-pixel right-to-left swipe in 20 ms. Starting from the last filter, it lands on the
        // first, getNextId(0), and skips id 0.
        touch(preview, t, MotionEvent.ACTION_DOWN, 300);
        touch(preview, t + 10, MotionEvent.ACTION_MOVE, 200);
        touch(preview, t + 20, MotionEvent.ACTION_UP, 100);
        int first = FilterManager.getNextId(0);
        assertEquals(first, SharedPrefsUtil.getInt("effect_type_id", -1));

        // A second later, so these taps are not taken as part of the fling.
        t += 1000;
        for (int i = 0; i < 2; i++) {
            // Two taps 100 ms apart form a double tap. The first double tap stores 0 (filter off)
            // and the second brings back the first filter.
            touch(preview, t, MotionEvent.ACTION_DOWN, 150);
            touch(preview, t + 10, MotionEvent.ACTION_UP, 150);
            touch(preview, t + 100, MotionEvent.ACTION_DOWN, 150);
            touch(preview, t + 110, MotionEvent.ACTION_UP, 150);
            assertEquals(i == 0 ? 0 : first, SharedPrefsUtil.getInt("effect_type_id", -1));
            t += 1000;
        }
    }

    @Test
    public void theFilterGuidePlaysItsStepsOnceAndRestsOnTheFirst() throws Exception {
        PhotoTakerActivity activity = CameraScreen.open();
        activity.findViewById(R.id.timer_bar_filter).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filter_guide_layout).getVisibility());
        // one step every 300 ms on a thread of its own, thirteen in all
        for (int i = 0; i < 45; i++) {
            // 45 rounds of 100 ms is 4.5 s, past the 13 steps of 300 ms (3.9 s); idling each round
            // draws steps as they are posted.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ImageView icon = activity.findViewById(R.id.filter_guide_filter_icon);
        // The guide ends on the first step's icon, leaves the right arrow at alpha 64 and records
        // 1 so it plays only once.
        assertEquals(R.drawable.filter_guide_top_1, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(64, ((ImageView) activity.findViewById(R.id.filter_guide_right)).getImageAlpha());
        assertEquals(1, SharedPrefsUtil.getInt("filter_guide", 0));
    }

    @Test
    public void filterGuideStepsDrawnLateByABusyScreenStillRestOnTheFirst() throws Exception {
        PhotoTakerActivity activity = CameraScreen.open();
        activity.findViewById(R.id.timer_bar_filter).performClick();
        // the guide's thread runs all its steps before the UI thread gets to draw any of them
        Thread.sleep(4500);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = activity.findViewById(R.id.filter_guide_filter_icon);
        assertEquals(R.drawable.filter_guide_top_1, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
