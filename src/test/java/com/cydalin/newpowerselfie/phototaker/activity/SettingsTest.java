/*
 * Walks the settings screens under Robolectric. Each settings row must start its own screen, and
 * the update row queries a local update server whose address is passed through a system property.
 * The camera settings make the location option depend on GPS being on, and they either clear the
 * stored rotations or start calibration for the back camera. Every test begins from
 * PhotoHomeActivityTest.freshProcess, and the next helper finds a started screen whether it was
 * launched from the activity or from the application.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.android.feedback.ui.FeedbackActivity;
import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.PhotoPaths;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.dialog.ActionDialog;
import com.cydalin.newpowerselfie.phototaker.dialog.NoticeDialog;
import com.cydalin.newpowerselfie.phototaker.dialog.UpdateDialog;
import com.cydalin.newpowerselfie.phototaker.share.ShareTasksActivity;
import com.cydalin.newpowerselfie.standin.UpdateServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings menu, its update check, the camera settings and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() throws Exception {
        // Shared with PhotoHomeActivityTest, so both suites start from the same state.
        PhotoHomeActivityTest.freshProcess();
    }

    /**
     * Returns the class name of the next started activity, checking the activity first and then
     * the application context. If neither started anything, started stays null and the call
     * throws.
     */
    private static String next(Activity a) {
        Intent started = shadowOf(a).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return started.getComponent().getClassName();
    }

    @Test
    public void settingRowsOpenTheirScreensAndAboutShowsTheVersion() {
        PhotoSettingActivity settings = Robolectric.buildActivity(PhotoSettingActivity.class).setup().get();
        assertEquals("V1.0.0", ((TextView) settings.findViewById(R.id.version_show)).getText().toString());
        // The two arrays are paired by index, so a new row needs its screen class at the same
        // position.
        int[] rows = {R.id.camera_setting_row, R.id.social_row, R.id.upload_manager, R.id.about_row, R.id.feedback_row};
        Class<?>[] screens = {PhotoCameraSettingActivity.class, PhotoShareSettingActivity.class,
                ShareTasksActivity.class, PhotoAboutActivity.class, FeedbackActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), next(settings));
        }
        settings.findViewById(R.id.share_row).performClick();
        // The share row starts a chooser, and the text to share travels in the wrapped intent
        // under EXTRA_INTENT.
        Intent tell = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings.getString(R.string.setting_share_link), tell.getStringExtra(Intent.EXTRA_TEXT));

        PhotoAboutActivity about = Robolectric.buildActivity(PhotoAboutActivity.class).setup().get();
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.version_name_text)).getText().toString());
        about.findViewById(R.id.bg_back_img).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void updateRowGivesTheChangeLogTheUpToDateNoticeOrTheNetworkError() throws Exception {
        UpdateServer server = new UpdateServer();
        server.start();
        // The property points the update check at the local server, and it stays set until the
        // offline check below has run.
        System.setProperty("selfie.update.server", server.getBaseUrl());
        try {
            PhotoSettingActivity settings = Robolectric.buildActivity(PhotoSettingActivity.class).setup().get();
            // Release 1.1.0 is newer than the V1.0.0 shown above, so the change log dialog must
            // appear.
            server.putRelease(settings.getPackageName(), "1.1.0", "http://127.0.0.1/app.apk", "<b>New frames</b>");
            settings.findViewById(R.id.update_row).performClick();
            // The check answers asynchronously, so the test polls until the dialog appears.
            CameraScreen.waitFor(0, () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
            WebView log = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
            // The change log is loaded into the WebView as raw HTML data, compared byte for byte.
            assertEquals("<b>New frames</b>", shadowOf(log).getLastLoadDataWithBaseURL().data);

            // The same version as installed, with no apk link and an empty log, must give the
            // up-to-date notice instead.
            server.putRelease(settings.getPackageName(), "1.0.0", null, "");
            settings.findViewById(R.id.update_row).performClick();
            CameraScreen.waitFor(0, () -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
            assertEquals(settings.getString(R.string.setting_update_new),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        } finally {
            // Stopping in finally frees the server even when an assertion above fails.
            server.stop();
        }
        // The property still names the stopped server, so this check can only end in the network
        // error.
        PhotoSettingActivity offline = Robolectric.buildActivity(PhotoSettingActivity.class).setup().get();
        offline.findViewById(R.id.update_row).performClick();
        CameraScreen.waitFor(0, () -> ShadowToast.getLatestToast() != null);
        assertEquals(offline.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
        // The latest dialog here is the progress spinner shown during the check, and it must be
        // dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the spinner is gone
        // Cleared only now because the offline check above depends on the dead address.
        System.clearProperty("selfie.update.server");
    }

    @Test
    public void locationNeedsGpsAndResetClearsOrRecalibratesTheRotations() {
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, ticking the location box must ask first.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        PhotoCameraSettingActivity camera = Robolectric.buildActivity(PhotoCameraSettingActivity.class).setup().get();
        assertEquals(PhotoPaths.getPhotoDir(), ((TextView) camera.findViewById(R.id.save_path_text)).getText().toString());
        CompoundButton location = (CompoundButton) camera.findViewById(R.id.location_checkbox);

        location.setChecked(true);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ActionDialog && ask.isShowing());
        ask.findViewById(R.id.shutter_negative).performClick();
        // Reading with default true proves the preference was written false, not merely left
        // unset.
        assertFalse(location.isChecked() || SharedPrefsUtil.getBoolean("save_photo_location", true));
        location.setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.shutter_positive).performClick();
        // The positive button opens the system location settings and does not tick the box by
        // itself.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(camera).getNextStartedActivity().getAction());
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setChecked(false);
        // With GPS on, the box is toggled off and back on, and this time it saves without a
        // dialog.
        location.setChecked(true);
        // Default false here proves the preference was actually written true.
        assertTrue(SharedPrefsUtil.getBoolean("save_photo_location", false));
        // The latest dialog is still the earlier question, now closed, so no new one was shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        camera.findViewById(R.id.reset_rotation_row).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_reset_back).performClick();
        Intent calibrate = shadowOf(camera).getNextStartedActivity();
        assertEquals(CorrectActivity.class.getName(), calibrate.getComponent().getClassName());
        // Default true proves the calibration intent explicitly names the back camera.
        assertFalse(calibrate.getBooleanExtra("isfrontcamera", true));
        for (String key : new String[] {"front_photo_rotation", "back_photo_rotation", "front_preview_rotation", "back_preview_rotation"}) {
            // All four rotations are set to 90 so that the reset below has something visible to
            // clear.
            SharedPrefsUtil.putInt(key, 90);
        }
        camera.findViewById(R.id.reset_rotation_row).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_reset_all).performClick();
        for (String key : new String[] {"front_photo_rotation", "back_photo_rotation", "front_preview_rotation", "back_preview_rotation"}) {
            // None of the keys reads back 90 any longer; each gives -1.
            assertEquals(-1, SharedPrefsUtil.getInt(key, -1));
        }
        // The camera settings have their own about row, reached the same way.
        camera.findViewById(R.id.about_row).performClick();
        assertEquals(PhotoAboutActivity.class.getName(), next(camera));
        camera.findViewById(R.id.bg_back_img).performClick();
        assertTrue(camera.isFinishing());
    }
}
