/*
 * Runs UpdateChecker and AdConfigFetcher against a local UpdateServer whose base URL is passed
 * through UpdateChecker.SERVER_PROPERTY. Their results arrive as Messages on a Handler with its
 * own thread, and a blocking queue hands them to the test thread. The asserted codes are 4128 for
 * a newer release, 4129 for a release that is not newer, 4130 for a 404 or a refused connection,
 * and 768 for a stored ad config. A newer release then drives UpdateDialog, whose positive button
 * opens the APK URL with ACTION_VIEW.
 */
package com.cydalin.newpowerselfie.phototaker.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.dialog.UpdateDialog;
import com.cydalin.newpowerselfie.standin.UpdateServer;

import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The update check against the update server, and the home screen's ad config fetch. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private final UpdateServer server = new UpdateServer();
    /**
     * Filled from the handler thread and drained by the test thread with a timed poll.
     */
    private final LinkedBlockingQueue<Message> results = new LinkedBlockingQueue<>();
    private Activity activity;
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty(UpdateChecker.SERVER_PROPERTY, server.getBaseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A separate looper delivers results without the test having to idle the main looper,
        // while the test thread blocks in poll.
        HandlerThread thread = new HandlerThread("results");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copies the message, because the looper recycles the original once handleMessage
                // returns.
                results.add(Message.obtain(msg));
            }
        };
    }

    @After
    public void tearDown() {
        System.clearProperty(UpdateChecker.SERVER_PROPERTY);
        server.stop();
    }

    private Message check() throws InterruptedException {
        new UpdateChecker(activity, handler).checkForUpdate();
        // Returns null if nothing arrives within 10 seconds. Reading what from null then fails the
        // test.
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void newerReleaseOpensTheUpdateDialogWithItsChangeLog() throws Exception {
        // Version 1.0.10 is newer only when compared number by number, since as text "1.0.10"
        // sorts before "1.0.9".
        server.putRelease(activity.getPackageName(), "1.0.10", "http://127.0.0.1/app.apk", "<p>Faster shutter</p>");
        Message msg = check();
        assertEquals(4128, msg.what);
        UpdateInfo info = (UpdateInfo) msg.obj;

        UpdateDialog dialog = new UpdateDialog(activity, 2131230888, info);
        dialog.loadHtml(info.changeLog);
        dialog.show();
        assertEquals("1.0.10", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        WebView log = (WebView) dialog.findViewById(R.id.dialog_content);
        // The change log HTML reaches the WebView unchanged through loadDataWithBaseURL.
        assertEquals("<p>Faster shutter</p>", shadowOf(log).getLastLoadDataWithBaseURL().data);
        dialog.findViewById(R.id.btn_positive).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1/app.apk", download.getDataString());
    }

    @Test
    public void sameOrOlderReleaseIsUpToDateAndFailuresAreNetworkErrors() throws Exception {
        assertEquals(4130, check().what); // nothing published: 404
        server.putRelease(activity.getPackageName(), "1.0.0", null, "");
        // A published 1.0.0 is treated as up to date and returns 4129, not 4128.
        assertEquals(4129, check().what);
        // Port 0 picks a free port. Closing the socket at the end of the block leaves nothing
        // listening there, so the check gets a refused connection and reports 4130.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(UpdateChecker.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
        assertEquals(4130, check().what);
    }

    @Test
    public void versionNamesCompareNumberByNumber() {
        // The third numbers decide it: 10 > 9.
        assertTrue(UpdateChecker.isNewer("1.0.10", "1.0.9"));
        // The second numbers decide it: 1 > 0, even though "1.0.9" has more parts.
        assertTrue(UpdateChecker.isNewer("1.1", "1.0.9"));
        // "1.0" against "1.0.0" does not count as newer.
        assertFalse(UpdateChecker.isNewer("1.0", "1.0.0"));
        // The first numbers decide it: 0 < 1, so the later 10 is never compared.
        assertFalse(UpdateChecker.isNewer("0.9.10", "1.0.0"));
    }

    @Test
    public void adConfigIsStoredAndAnnounced() throws Exception {
        server.putAd("http://127.0.0.1/ad.png", "http://127.0.0.1/offer");
        // start() runs the fetch, and its result arrives later through the handler.
        AdConfigFetcher fetcher = new AdConfigFetcher(handler);
        fetcher.start();
        assertEquals(768, results.poll(10, TimeUnit.SECONDS).what);
        // After message 768 the icon and click URLs are both found in SharedPrefsUtil.
        assertEquals("http://127.0.0.1/ad.png", SharedPrefsUtil.getString("ads_icon_url", ""));
        assertEquals("http://127.0.0.1/offer", SharedPrefsUtil.getString("ads_click_url", ""));
    }
}
