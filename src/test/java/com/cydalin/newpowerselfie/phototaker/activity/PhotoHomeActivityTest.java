/*
 * Runs PhotoHomeActivity against an UpdateServer started for each test, whose base URL reaches the
 * app through the selfie.update.server system property. freshProcess clears the static instances
 * of SharedPrefsUtil and FeedbackManager before each test, so stored flags such as agreement start
 * unset. The tests cover the first-use policy gate and its stored agreement flag,
 * AgreementActivity sharing that flag, the downloaded ad icon with its cache file and link, and
 * the two-press back exit.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.feedback.FeedbackManager;
import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.PhotoPaths;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.standin.UpdateServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The home screen, its agreement gate, its two buttons, its ad and the double back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoHomeActivityTest {
    private final UpdateServer server = new UpdateServer();

    /** SharedPrefsUtil and FeedbackManager keep the first Application they are given: a new test
     * is a new process. */
    static void freshProcess() throws Exception {
        // Both classes keep a static field named instance; nulling it by reflection makes the next
        // use bind to this test's Application.
        for (Class<?> c : new Class<?>[] {SharedPrefsUtil.class, FeedbackManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // SharedPrefsUtil must be initialised again after the reset, before any test reads or
        // writes preferences.
        SharedPrefsUtil.init(RuntimeEnvironment.getApplication());
    }

    @Before
    public void setUp() throws Exception {
        freshProcess();
        server.start();
        // Set after start so the property holds the address the running server actually has.
        System.setProperty("selfie.update.server", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // Cleared and stopped so that no later test reaches this server.
        System.clearProperty("selfie.update.server");
        server.stop();
    }

    private PhotoHomeActivity start() {
        PhotoHomeActivity home = Robolectric.buildActivity(PhotoHomeActivity.class).setup().get();
        // One second of main looper time lets the entry animation finish before the views are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the slide-in
        return home;
    }

    private static String next(PhotoHomeActivity home) {
        // Each call takes the next entry from the started-activity queue, so the calls must follow
        // the clicks in order.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstUseShowsThePolicyAndAcceptingEnablesTheButtons() {
        PhotoHomeActivity home = start();
        View camera = home.findViewById(R.id.photo_home_btn_gallery);
        View gallery = home.findViewById(R.id.photo_home_btn_mgallery);
        // With no agreement stored, the policy container shows and both buttons stay disabled.
        assertTrue(home.findViewById(R.id.photo_policy_container).isShown());
        String policy = ((TextView) home.findViewById(R.id.photo_policy_text)).getText().toString();
        assertTrue(policy, policy.startsWith(home.getString(R.string.welcome)));
        assertTrue(policy.contains(home.getString(R.string.privacy_policy)));
        assertFalse(camera.isEnabled() || gallery.isEnabled());

        // The click on photo_taker_activity accepts the policy and writes agreement true into the
        // SharePrefs preferences.
        home.findViewById(R.id.photo_taker_activity).performClick();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("SharePrefs", Context.MODE_PRIVATE)
                .getBoolean("agreement", false));
        assertFalse(home.findViewById(R.id.photo_policy_container).isShown());
        assertTrue(camera.isEnabled() && gallery.isEnabled());
        camera.performClick();
        // photo_home_btn_gallery, held as camera, starts PhotoTakerActivity, while
        // photo_home_btn_mgallery starts the gallery.
        assertEquals(PhotoTakerActivity.class.getName(), next(home));
        gallery.performClick();
        assertEquals(PhotoLoadPictureActivity.class.getName(), next(home));
    }

    @Test
    public void agreementScreenAndDeclineShareTheGate() {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        // Clicking this view on the agreement screen stores the same agreement flag, so the home
        // screen then starts past the gate.
        agreement.findViewById(2131558509).performClick();
        PhotoHomeActivity home = start();
        assertFalse(home.findViewById(R.id.photo_policy_container).isShown());
        assertTrue(home.findViewById(R.id.photo_home_btn_gallery).isEnabled());

        // Clearing the flag brings the gate back on the next start, where photo_back finishes the
        // home activity.
        SharedPrefsUtil.putBoolean("agreement", false);
        PhotoHomeActivity again = start();
        again.findViewById(R.id.photo_back).performClick();
        assertTrue(again.isFinishing());
    }

    /**
     * A PNG of the given width and 4 pixels high; the width tells the icons apart through
     * getIntrinsicWidth, 8 for the first and 6 for the second.
     */
    private static byte[] png(int width, int color) {
        Bitmap icon = Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888);
        icon.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void adFromTheAdServerIsSavedShownAndOpensItsLink() throws Exception {
        server.putFile("/icon.png", png(8, Color.RED));
        // The ad entry pairs an icon URL on the test server with the link the ad opens.
        server.putAd(server.getBaseUrl() + "/icon.png", "http://127.0.0.1/offer");
        SharedPrefsUtil.putBoolean("agreement", true);

        PhotoHomeActivity home = start();
        ImageView ad = (ImageView) home.findViewById(R.id.photo_home_ad_image);
        // The downloaded icon is kept as ads.png in the image directory.
        File saved = new File(PhotoPaths.getImageDir() + "ads.png");
        // Download and save run off the main thread, so the test waits until the icon shows and
        // the file has bytes.
        CameraScreen.waitFor(0, () -> ad.getDrawable() != null && saved.length() > 0);
        assertEquals(8, ad.getDrawable().getIntrinsicWidth());
        ad.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/offer", open.getDataString());

        // The next start shows the saved icon at once; the ad has changed, so the saved icon goes
        // and the start after shows the new one.
        server.putFile("/new.png", png(6, Color.BLUE));
        server.putAd(server.getBaseUrl() + "/new.png", "http://127.0.0.1/new");
        // The next start shows the saved icon at once, before the changed ad is fetched.
        assertNotNull(((ImageView) start().findViewById(R.id.photo_home_ad_image)).getDrawable());
        // Finding the ad changed removes the saved icon.
        CameraScreen.waitFor(0, () -> !saved.exists());
        ImageView changed = (ImageView) start().findViewById(R.id.photo_home_ad_image);
        // The start after that downloads the new icon, 6 pixels wide.
        CameraScreen.waitFor(0, () -> changed.getDrawable() != null && changed.getDrawable().getIntrinsicWidth() == 6);
    }

    @Test
    public void backTwiceWithinASecondExits() {
        PhotoHomeActivity home = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.dispatchKeyEvent(back);
        assertFalse(home.isFinishing());
        // The first back only shows the tip toast.
        assertEquals(home.getString(R.string.tip_back_again), ShadowToast.getTextOfLatestToast());
        // 1001 ms is just past one second, so the next back counts as a new first press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        home.dispatchKeyEvent(back);
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(back);
        // The third press falls within the window opened by the second, so it finishes the
        // activity.
        assertTrue(home.isFinishing());
    }
}
