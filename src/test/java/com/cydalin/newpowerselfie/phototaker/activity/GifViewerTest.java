/*
 * Writes a two-frame 40 by 30 GIF with GifEncoder into the app's external files directory and
 * registers it in MediaStore as image/gif. It then opens PhotoGifShowActivity either through a
 * VIEW intent on that row or with a gif_path extra. The tests check that the viewer plays the GIF,
 * that delete removes both the file and the row, that the camera button hands over to
 * PhotoTakerActivity, and that an intent carrying neither input shows the empty view.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.standin.MediaProvider;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import wshz.GifHelper.GifEncoder;

/** The GIF viewer, opened by another app for an image/gif, plays and deletes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifViewerTest {

    private File gif;
    /**
     * The content Uri returned by the insert, used as the VIEW intent's data and queried again
     * after the delete.
     */
    private Uri row;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        gif = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "anim.gif");
        GifEncoder encoder = GifEncoder.getInstance();
        // Call order matters: size, repeat and delay are set before start opens the file, the
        // frames follow, and finish and then release close it.
        encoder.setSize(40, 30);
        encoder.setRepeat(0);
        encoder.setDelay(200);
        encoder.start(gif.getPath());
        for (int color : new int[] { 0xffff0000, 0xff0000ff }) {
            // Each frame matches the encoder size set above.
            Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color);
            encoder.addFrame(frame);
        }
        encoder.finish();
        encoder.release();
        ContentValues values = new ContentValues();
        values.put("_data", gif.getPath());
        values.put("mime_type", "image/gif");
        row = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void viewIntentPlaysTheGifAndDeleteRemovesFileAndRow() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(row, "image/gif");
        // Resolving through the package manager checks that the manifest routes an image/gif VIEW
        // intent to the viewer.
        assertEquals(PhotoGifShowActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);

        PhotoGifShowActivity activity = Robolectric.buildActivity(PhotoGifShowActivity.class, view).setup().get();
        // Gives the main looper 300 ms for the viewer to load the file and lay out its preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The viewer turns the content Uri back into the row's file path.
        assertEquals(gif.getPath(), activity.gifPath);
        // getGifWidth reports the encoded width, while getWidth greater than 0 shows that the view
        // was laid out.
        assertEquals(40, activity.gifPreview.getGifWidth());
        assertTrue(activity.gifPreview.getWidth() > 0);

        activity.findViewById(R.id.btn_delete).performClick();
        // Deletion finishes the activity off the main thread, so the test waits for it.
        CameraScreen.waitFor(10, activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertFalse(gif.exists());
        assertEquals(0, RuntimeEnvironment.getApplication().getContentResolver()
                .query(row, null, null, null, null).getCount());
    }

    @Test
    public void cameraButtonOpensTheCamera() {
        // A gif_path extra is the other way in, with no MediaStore row involved.
        Intent intent = new Intent().putExtra("gif_path", gif.getPath());
        PhotoGifShowActivity activity = Robolectric.buildActivity(PhotoGifShowActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_taker).performClick();
        assertEquals(PhotoTakerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startedWithoutAGifPathTheViewerShowsTheEmptyViewInsteadOfCrashing() {
        // The intent has no data Uri and no gif_path extra.
        PhotoGifShowActivity activity = Robolectric.buildActivity(PhotoGifShowActivity.class, new Intent()).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.preview_container).getVisibility());
    }
}
