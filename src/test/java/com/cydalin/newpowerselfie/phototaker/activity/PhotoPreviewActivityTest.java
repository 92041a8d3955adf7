/*
 * Drives the photo preview screen under Robolectric with native graphics, so the pixels of decoded
 * and saved JPEGs can be read back. Each test writes a generated JPEG through the shared fixture,
 * opens the screen on it and acts through clicks and key events. It then checks the shown bitmap,
 * the saved file and its media row, the EXIF position, or the rate prompt. Preferences are reset
 * around every test so stored values never carry over.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import static com.cydalin.newpowerselfie.phototaker.activity.PreviewFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.PhotoPaths;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.dialog.RateAppDialog;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** One photo from the camera on the preview screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPreviewActivityTest {

    /**
     * Running both before and after each test keeps a counter or flag left by one test, such as
     * preview_rate_count, from changing another.
     */
    @Before
    @After
    public void resetSettings() {
        resetPrefs();
    }

    @Test
    public void photoShowsWithWatermarkAndBackSavesItTurnedWithItsLocation() throws Exception {
        // The save is checked through mediaRows, so the media store is registered before the
        // screen opens.
        registerMediaStore();
        // Both settings are stored before opening so the screen has them from the start.
        SharedPrefsUtil.putString("preview_aspect_ratio", "4:3");
        SharedPrefsUtil.putBoolean("save_photo_location", true);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(2.25);
        // GPS is enabled and given a fix so a position exists to write; its latitude, 48.5, is
        // checked at the end.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);

        // A 640x480 landscape photo, so a quarter turn is visible in the saved size.
        PhotoPreviewActivity a = openPhoto(jpeg("shot.jpg", 640, 480));
        Bitmap shown = ((BitmapDrawable) a.sourceImage.getDrawable()).getBitmap();
        // watermark 1 (placeholder colour ff5722) in the bottom right corner, 5 px in
        assertTrue(near(0xffff5722, shown.getPixel(shown.getWidth() - 8, shown.getHeight() - 8)));
        // The top-left corner still shows the photo's own top-left quarter, so the watermark only
        // covers the corner.
        assertTrue(near(TL, shown.getPixel(2, 2)));

        a.findViewById(R.id.d_rotate_image).performClick();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Saving finishes asynchronously, so the test polls until the activity is finishing.
        waitFor(a::isFinishing);

        String out = a.outputPath;
        assertTrue(out.startsWith(PhotoPaths.getPhotoDir()));
        Bitmap saved = BitmapFactory.decodeFile(out);
        // A quarter turn of 640x480 gives 480 wide by 640 high.
        assertEquals(480, saved.getWidth());
        assertEquals(640, saved.getHeight());
        // turned clockwise: the bottom-left quarter is now top left
        assertTrue(near(BL, saved.getPixel(10, 10)));
        // In the 480 px wide result, (470, 10) is the top right, where a clockwise turn moves the
        // old top-left quarter.
        assertTrue(near(TL, saved.getPixel(470, 10)));
        assertEquals(1, mediaRows(out));
        // The EXIF position can appear after the activity finishes, so this polls; a read that
        // throws while the file is incomplete counts as not yet.
        waitFor(() -> {
            try {
                return new ExifInterface(out).getLatLong(new float[2]);
            } catch (Exception e) {
                return false;
            }
        });
        float[] latLong = new float[2];
        new ExifInterface(out).getLatLong(latLong);
        // The 0.01 tolerance allows for EXIF storing the latitude as rational degrees, minutes and
        // seconds.
        assertEquals(48.5, latLong[0], 0.01);
    }

    @Test
    public void deleteAfterAShareRemovesTheSavedFileAndItsMediaRow() throws Exception {
        registerMediaStore();
        PhotoPreviewActivity a = openPhoto(jpeg("shared.jpg", 320, 240));
        // Sharing goes through a popup; the save is triggered by the chosen target, not by this
        // click.
        a.findViewById(R.id.gifTV).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.share_btn_others).performClick();
        // The share saves first, so this waits for an output path with no save still pending.
        waitFor(() -> a.outputPath != null && !a.pendingSave);
        String out = a.outputPath;
        assertEquals(1, mediaRows(out));
        // Unlike back, a save made for sharing leaves the screen open.
        assertFalse(a.isFinishing());

        // Delete removes both the file and its media row, then finishes the screen.
        a.findViewById(R.id.delete_imageTV).performClick();
        assertFalse(new File(out).exists());
        assertEquals(0, mediaRows(out));
        assertTrue(a.isFinishing());
    }

    @Test
    public void theFifthBackShowsTheRateDialogInsteadOfSaving() throws Exception {
        // Storing 4 makes this back press the fifth.
        SharedPrefsUtil.putInt("preview_rate_count", 4);
        PhotoPreviewActivity a = openPhoto(jpeg("rate.jpg", 320, 240));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateAppDialog);
        // The dialog takes the place of the save, so the screen stays open and the counter starts
        // again from 0.
        assertFalse(a.isFinishing());
        assertEquals(0, SharedPrefsUtil.getInt("preview_rate_count", -1));
    }
}
