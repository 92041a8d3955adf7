/*
 * Drives the in-app gallery end to end against a MediaStore served by MediaProvider. picture()
 * writes real JPEGs into folders under external storage and inserts rows with rising datetaken, so
 * each later call is the newest. The first test checks the album order and counts, waits for the
 * background cover decode, opens an album grid and then a picture, and runs the started
 * PhotoPreviewActivity through an effect choice and Save, which must write a new file into the own
 * folder. The second test inserts a file that cannot be decoded and expects only a toast.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.crypto.FilterManager;
import com.cydalin.newpowerselfie.standin.MediaProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The in-app gallery lists MediaStore albums, opens one as a grid, and a picture for editing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    private final File root = Environment.getExternalStorageDirectory();
    /**
     * datetaken for the next picture(). It starts at 1000 and rises by one per call, so the six
     * pictures of the first test get 1000 to 1005 and Download's three are the newest.
     */
    private long taken = 1000;

    @Before
    public void setUp() {
        // Registers MediaProvider under the authority "media", which MediaStore content URIs use,
        // so the resolver inserts below and the gallery's queries reach it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // the platform's extension table, which Robolectric's MimeTypeMap starts without
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        // Marks root/Selfie/, with its trailing separator, as the app's own photo folder; the
        // first test expects that album listed first and the edited copy saved there.
        SharedPrefsUtil.putString("store_photo_path", new File(root, "Selfie").getPath() + File.separator);
    }

    @After
    public void tearDown() {
        // SharedPrefsUtil keeps the first test's preferences for the whole run
        SharedPrefsUtil.remove("store_photo_path");
    }

    /** A real JPEG in folder dir, put into MediaStore as the camera app would; each is newer. */
    private String picture(String dir, int color) throws Exception {
        // The name carries the current taken value, so the first call writes p1000.jpg and no two
        // files share a name.
        File file = new File(new File(root, dir), "p" + taken + ".jpg");
        file.getParentFile().mkdirs();
        // 64 by 48 pixels, the width later checked on the saved edited copy.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("mime_type", "image/jpeg");
        // Post-increment: this row stores the current value and the next picture gets one more,
        // which keeps the newest-first order predictable.
        values.put("datetaken", taken++);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    /**
     * Reads an album row's folder name and picture count, which the test joins with a space:
     * "Selfie" and "(2)" give "Selfie (2)".
     */
    private static String[] row(View view) {
        return new String[] { ((TextView) view.findViewById(R.id.folderNameText)).getText().toString(),
                ((TextView) view.findViewById(R.id.picCountText)).getText().toString() };
    }

    @Test
    public void albumsThenGridThenPictureOpensForEditing() throws Exception {
        picture("Selfie", 0xffff0000);
        // Second picture in Selfie, with datetaken 1001, so it is that album's newest and its
        // cover.
        String ownNewest = picture("Selfie", 0xff00ff00);
        // Listed under its last folder name, "Camera", not the full DCIM/Camera path.
        picture("DCIM/Camera", 0xff0000ff);
        picture("Download", 0xffffff00);
        picture("Download", 0xffffff00);
        picture("Download", 0xffffff00);

        ActivityController<PhotoLoadPictureActivity> controller = Robolectric.buildActivity(PhotoLoadPictureActivity.class).setup();
        PhotoLoadPictureActivity activity = controller.get();
        ListView albums = activity.findViewById(R.id.folder_list);

        // own folder first, DCIM second, although Download holds the newest pictures
        assertEquals(3, albums.getAdapter().getCount());
        assertEquals("Selfie (2)", String.join(" ", row(albums.getAdapter().getView(0, null, albums))));
        assertEquals("Camera (1)", String.join(" ", row(albums.getAdapter().getView(1, null, albums))));
        assertEquals("Download (3)", String.join(" ", row(albums.getAdapter().getView(2, null, albums))));

        // the loader thread decodes the covers (the newest picture of each album) and says 1501
        for (int i = 0; i < 1000 && activity.bitmapCache.get(ownNewest) == null; i++) {
            // Polls up to 1000 times at 10 ms each, about ten seconds, for the loader thread to
            // put the cover into bitmapCache under its path.
            Thread.sleep(10);
        }
        // The cached bitmap reaches the ImageView through the main looper, so posted work must run
        // before the cover is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        ImageView cover = albums.getAdapter().getView(0, null, albums).findViewById(R.id.logoImg);
        // A freshly built row must now show the decoded cover rather than placeholderBitmap.
        assertNotSame(activity.placeholderBitmap, ((BitmapDrawable) cover.getDrawable()).getBitmap());

        // Opening the first album, Selfie, swaps the list for the photo grid.
        albums.performItemClick(albums, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.photo_list);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, albums.getVisibility());
        assertEquals(3, grid.getNumColumns());
        assertEquals(2, grid.getAdapter().getCount());
        // The grid is newest first: position 0 is p1001, not p1000.
        assertEquals(ownNewest, grid.getAdapter().getItem(0));

        grid.performItemClick(grid, 0, 0);
        // The picture is opened for a result, so the test takes it from the for-result queue.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPreviewActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("imageExternal", false));
        ArrayList items = edit.getParcelableArrayListExtra("imagePaths");
        assertEquals(1, items.size());
        // The chosen picture is also handed over through the static captureSession, besides the
        // intent's single imagePaths entry.
        assertEquals(ownNewest, PhotoPreviewActivity.captureSession.getPath());

        // the preview's Save (the relabelled delete button) writes the edited copy: result 200
        ActivityController<PhotoPreviewActivity> previewController = Robolectric.buildActivity(PhotoPreviewActivity.class, edit).setup();
        PhotoPreviewActivity preview = previewController.get();
        // Waits for the editor to be created before the effect controls are used.
        CameraScreen.waitFor(0, () -> preview.imageEditor != null);
        // its effect strip: a tap picks an effect, a tap on a category brings the strip there
        preview.findViewById(R.id.filter_image).performClick();
        CameraScreen.tapItem(preview.findViewById(R.id.ph_thumb_list), 1);
        // Tapping position 1 of the thumbnail list sets the session's effect to the itemId that
        // FilterManager reports for that position.
        assertEquals(FilterManager.getCurrentItem(1).itemId, PhotoPreviewActivity.captureSession.effectType);
        CameraScreen.tapItem(preview.findViewById(R.id.ph_thumb_list_2), 2);
        assertTrue(preview.findViewById(R.id.ph_thumb_scroll).getScrollX() > 0);
        preview.findViewById(R.id.delete_imageTV).performClick();
        // Save finishes the activity off the main thread, so the result is read only after
        // isFinishing.
        CameraScreen.waitFor(0, preview::isFinishing);
        assertEquals(200, shadowOf(preview).getResultCode());
        // outputPath names the written copy; it must sit in Selfie, differ from the source path
        // and decode at the source's 64 pixel width.
        File copy = new File(preview.outputPath);
        assertEquals(new File(root, "Selfie"), copy.getParentFile());
        assertNotEquals(ownNewest, copy.getPath());
        assertEquals(64, BitmapFactory.decodeFile(copy.getPath()).getWidth());
        previewController.destroy();
    }

    @Test
    public void unreadablePictureOnlyShowsANotice() throws Exception {
        // Text bytes under a jpg name with an image/jpeg row, so MediaStore lists the file but no
        // decoder can read it.
        File broken = new File(new File(root, "Download"), "broken.jpg");
        broken.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        // No datetaken here; this is the only row, so Download is album 0 and the file is grid
        // item 0.
        ContentValues values = new ContentValues();
        values.put("_data", broken.getPath());
        values.put("mime_type", "image/jpeg");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        PhotoLoadPictureActivity activity = Robolectric.buildActivity(PhotoLoadPictureActivity.class).setup().get();
        ListView albums = activity.findViewById(R.id.folder_list);
        albums.performItemClick(albums, 0, 0);
        GridView grid = activity.findViewById(R.id.photo_list);
        grid.performItemClick(grid, 0, 0);
        // Clicking the unreadable picture must only show the gallery_no_files toast and start no
        // activity.
        assertEquals(activity.getString(R.string.gallery_no_files), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
