/*
 * Runs the rotation wizard of CorrectActivity with one back camera reporting 90 degrees and
 * ShadowPictureCamera returning a set JPEG. The first test enters through
 * PhotoCameraSettingActivity's reset row. It picks the preview rotation with Retry and Next, then
 * the photo rotation from four turned copies, and checks the stored back_preview_rotation and
 * back_photo_rotation. The second feeds bytes that are not an image and checks that the wizard
 * still reaches its results step. tearDown removes both keys and releases the camera for the next
 * test.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;
import com.cydalin.newpowerselfie.shadows.ShadowPictureCamera;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The rotation wizard turns the preview, takes a picture and stores the rotations picked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPictureCamera.class)
public class CorrectionTest {

    @Before
    public void setUp() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The preview starts at this orientation, as the first assertion of the wizard test shows.
        back.orientation = 90;
        CameraScreen.useCameras(back);
        // 80x60 shot: red left half, blue right half
        Bitmap shot = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        // Opaque blue in ARGB; the red rectangle then covers columns 0 to 40 of 80, the left half.
        shot.eraseColor(0xff0000ff);
        Paint red = new Paint();
        red.setColor(0xffff0000);
        new Canvas(shot).drawRect(0, 0, 40, 60, red);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        ShadowPictureCamera.setPicture(jpeg.toByteArray());
    }

    @After
    public void tearDown() {
        // SharedPrefsUtil keeps the first test's preferences for the whole run
        SharedPrefsUtil.remove("back_preview_rotation");
        SharedPrefsUtil.remove("back_photo_rotation");
        // Releases the camera so the next test opens it afresh.
        CameraHolder.releaseAll();
    }

    /**
     * Tests the ARGB pixel for red above 200 and blue below 80; thresholds rather than exact
     * values, because JPEG shifts colours.
     */
    private static boolean red(ImageView view, int x, int y) {
        int pixel = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y);
        return ((pixel >> 16) & 0xff) > 200 && (pixel & 0xff) < 80;
    }

    @Test
    public void wizardStoresPreviewAndPhotoRotationOfTheBackCamera() throws Exception {
        // camera settings → reset rotation → back camera
        PhotoCameraSettingActivity settings = Robolectric.buildActivity(PhotoCameraSettingActivity.class).setup().get();
        // The reset row opens a dialog whose back-camera button starts CorrectActivity; that
        // intent is replayed to build the activity.
        settings.findViewById(R.id.reset_rotation_row).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_reset_back).performClick();
        Intent fromSettings = shadowOf(settings).getNextStartedActivity();
        assertEquals(CorrectActivity.class.getName(), fromSettings.getComponent().getClassName());
        CorrectActivity activity = Robolectric.buildActivity(CorrectActivity.class, fromSettings).setup().get();
        SurfaceView surface = activity.findViewById(R.id.unused_correct_preview);
        // Called by hand; the camera opens and starts previewing without blocking this call, so
        // waitFor polls for up to 10 seconds.
        activity.surfaceCreated(surface.getHolder());
        CameraScreen.waitFor(10, () -> CameraHolder.getCamera() != null && shadowOf(CameraHolder.getCamera()).isPreviewing());
        Dialog wizard = ShadowDialog.getLatestDialog();

        // step 1: each Retry turns the preview back by 90 degrees; Next keeps it
        assertEquals(90, shadowOf(CameraHolder.getCamera()).getDisplayOrientation());
        // Each Retry raises the displayed orientation by 90: 90, 180, 270.
        wizard.findViewById(R.id.choose_retry).performClick();
        assertEquals(180, shadowOf(CameraHolder.getCamera()).getDisplayOrientation());
        wizard.findViewById(R.id.choose_retry).performClick();
        assertEquals(270, shadowOf(CameraHolder.getCamera()).getDisplayOrientation());
        // With the preview shown at 270 on a camera reporting 90, Next stores 180.
        wizard.findViewById(R.id.choose_next).performClick();
        assertEquals(180, SharedPrefsUtil.getInt("back_preview_rotation", -1));

        // step 2: the picture, cropped square and turned; step 3 shows it at 0, 90, 180 and 270
        wizard.findViewById(R.id.choose_confirm).performClick();
        // After confirm, waits until the picture is processed and the selection bar shows.
        CameraScreen.waitFor(10, () -> wizard.isShowing() && wizard.findViewById(R.id.bottom_select_bar).isShown());
        ImageView first = wizard.findViewById(R.id.select_1);
        ImageView half = wizard.findViewById(R.id.select_3);
        // The copies are square: the same width and height.
        int size = ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth();
        assertEquals(size, ((BitmapDrawable) first.getDrawable()).getBitmap().getHeight());
        // select_1 has the shot's red half at the top, and select_3 has it at the bottom, so the
        // two are half a turn apart.
        assertTrue(red(first, size / 2, 2) && !red(first, size / 2, size - 3));
        assertTrue(red(half, size / 2, size - 3) && !red(half, size / 2, 2));

        // Picking select_3 and confirming stores 180 and closes the wizard's activity.
        half.performClick();
        wizard.findViewById(R.id.choose_confirm).performClick();
        assertEquals(180, SharedPrefsUtil.getInt("back_photo_rotation", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPictureThatCannotBeReadClosesTheLoadingDialogAndShowsTheResultsStep() throws Exception {
        ShadowPictureCamera.setPicture(new byte[] {1, 2, 3});             // not an image
        // Starts CorrectActivity directly for the back camera, skipping the settings screen.
        Intent back = new Intent().putExtra("isfrontcamera", false);
        CorrectActivity activity = Robolectric.buildActivity(CorrectActivity.class, back).setup().get();
        SurfaceView surface = activity.findViewById(R.id.unused_correct_preview);
        activity.surfaceCreated(surface.getHolder());
        CameraScreen.waitFor(10, () -> CameraHolder.getCamera() != null && shadowOf(CameraHolder.getCamera()).isPreviewing());
        Dialog wizard = ShadowDialog.getLatestDialog();
        wizard.findViewById(R.id.choose_next).performClick();
        wizard.findViewById(R.id.choose_confirm).performClick();
        // Confirm shows a separate loading dialog on top of the wizard.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotSame(wizard, loading);

        // Even with an unreadable picture the wizard reaches its results step. The loading dialog
        // is closed and the preview keeps running.
        CameraScreen.waitFor(10, () -> wizard.isShowing() && wizard.findViewById(R.id.bottom_select_bar).isShown());
        assertFalse(loading.isShowing());
        assertTrue(shadowOf(CameraHolder.getCamera()).isPreviewing());
    }
}
