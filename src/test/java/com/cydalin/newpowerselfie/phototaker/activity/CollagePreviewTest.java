/*
 * Opens PhotoPreviewActivity the way a 2x2 collage is opened: four 320x240 cell JPEGs go in the
 * intent and a 640x480 image becomes the capture session. On an unlocked collage, the test checks
 * that the cells are drawn as a grid and that back saves one JPEG registered in the media store.
 * On a locked one, the share popup shows at once, every back press asks before leaving, and a
 * success broadcast unlocks it. The jpeg, open, near, waitFor, TL, BR and resetPrefs helpers come
 * from the PreviewFixture static import.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import static com.cydalin.newpowerselfie.phototaker.activity.PreviewFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.capturemodule.ImageItem;
import com.cydalin.newpowerselfie.phototaker.capturemodule.util.CollageCaptureHelper.PictureItem;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A collage (PictureItem list) on the preview screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollagePreviewTest {

    @Before
    @After
    public void resetSettings() {
        // Running before and after each test keeps the grid type written here from leaking into
        // other tests in the same process.
        resetPrefs();
    }

    /** Starts the screen as CollageCaptureFragment does, with four cells of a 2x2 grid. */
    private static PhotoPreviewActivity openCollage(boolean locked) throws Exception {
        // The grid type comes from preferences rather than the intent, so it must be stored before
        // the screen opens.
        SharedPrefsUtil.putString("multi_grid_type", "2x2");
        ArrayList<PictureItem> items = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            PictureItem item = new PictureItem();
            item.path = jpeg("cell" + i + ".jpg", 320, 240);
            items.add(item);
        }
        ImageItem session = ImageItem.create();
        session.setPath(jpeg("collage.jpg", 640, 480));
        // The static session has to be in place before open, since the intent carries only the
        // cell paths.
        PhotoPreviewActivity.captureSession = session;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
                .putParcelableArrayListExtra("imagePaths", items).putExtra("effectid", 0)
                .putExtra("flip", 0).putExtra("rotate", 0).putExtra("imageLock", locked);
        return open(intent);
    }

    @Test
    public void cellsShowAsAGridAndBackSavesOneCollageJpeg() throws Exception {
        registerMediaStore();
        PhotoPreviewActivity a = openCollage(false);
        Bitmap shown = ((BitmapDrawable) a.sourceImage.getDrawable()).getBitmap();
        // With the shown bitmap split at its centre, 2 px past the centre lies at the top-left of
        // the lower-right cell. 3 px before it lies at the bottom-right of the upper-left cell,
        // and these must match TL and BR.
        int cellW = shown.getWidth() / 2, cellH = shown.getHeight() / 2;
        assertTrue(near(TL, shown.getPixel(cellW + 2, cellH + 2)));
        assertTrue(near(BR, shown.getPixel(cellW - 3, cellH - 3)));

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(a::isFinishing);
        Bitmap saved = BitmapFactory.decodeFile(a.outputPath);
        assertEquals(640, saved.getWidth());
        assertEquals(480, saved.getHeight());
        // The saved file is 640x480 with its centre at (320, 240), so (325, 245) and (315, 235)
        // probe the same two cell corners at full size.
        assertTrue(near(TL, saved.getPixel(325, 245)));
        assertTrue(near(BR, saved.getPixel(315, 235)));
        // Exactly one media row, so saving registered the collage once.
        assertEquals(1, mediaRows(a.outputPath));
    }

    @Test
    public void aLockedCollageOpensTheShareMenuAtOnceAsksAtEachBackAndASuccessfulShareUnlocksIt() throws Exception {
        PhotoPreviewActivity a = openCollage(true);
        // A locked collage shows the share popup with no tap at all.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(View.VISIBLE, a.lockIcon.getVisibility());

        // back on the locked collage asks before leaving; declined, a second back asks again
        for (int i = 0; i < 2; i++) {
            a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            // rightBtn declines leaving, and the loop's second pass proves the question is asked
            // again at each back press.
            ask.findViewById(R.id.rightBtn).performClick();
        }
        // A declined back must leave no pending exit behind, not just an unfinished activity.
        assertFalse(a.isFinishing() || a.exitPending);

        a.sendBroadcast(new Intent("notification_shared").putExtra("success", true));
        // Idling the main looper runs the broadcast receiver before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.lockIcon.getVisibility());
        // The delete option appears only once the collage is unlocked.
        assertEquals(View.VISIBLE, a.findViewById(R.id.delete_imageTV).getVisibility());
    }
}
