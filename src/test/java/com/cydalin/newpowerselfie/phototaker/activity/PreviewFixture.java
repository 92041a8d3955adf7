/*
 * Provides helpers for the preview tests. It writes four-coloured JPEGs into the app's files
 * directory and compares colours with a tolerance for JPEG loss. It clears the shared preferences
 * the tests touch and installs MediaProvider as the media content provider, so mediaRows can count
 * rows by path. It also starts PhotoPreviewActivity with a one-path intent and waits until its
 * imageEditor is set.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.MediaStore;

import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.capturemodule.ImageItem;
import com.cydalin.newpowerselfie.standin.MediaProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Pictures, the preview screen and the media table for the preview tests. */
final class PreviewFixture {
    /**
     * Quadrant colours in order: top-left, top-right, bottom-left, bottom-right.
     */
    static final int TL = Color.RED, TR = Color.GREEN, BL = Color.BLUE, BR = Color.YELLOW;

    private PreviewFixture() {}

    /** A JPEG with four coloured quarters, so turns and mirrors can be told apart. */
    static String jpeg(String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        int[] colors = {TL, TR, BL, BR};
        for (int i = 0; i < 4; i++) {
            Paint p = new Paint();
            p.setColor(colors[i]);
            // Column is i%2 and row is i/2. With w=100 and h=80, i=3 gives the rect
            // (50,40,100,80), yellow at the bottom right.
            c.drawRect(i % 2 * w / 2, i / 2 * h / 2, (i % 2 + 1) * w / 2, (i / 2 + 1) * h / 2, p);
        }
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // JPEG at quality 95 changes colours slightly, so checks use near() rather than
            // equality.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f.getPath();
    }

    static boolean near(int expected, int actual) {
        // Each channel may differ by less than 48: red 255 against 220 passes, against 200 it
        // fails.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 48
                && Math.abs(Color.green(expected) - Color.green(actual)) < 48
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 48;
    }

    /** SharedPrefsUtil keeps its first instance for the whole run: each test starts and leaves these unset. */
    static void resetPrefs() {
        for (String key : new String[] {"water_mark", "preview_aspect_ratio", "save_photo_location", "preview_rate_count",
                "multi_grid_type", "type_color_index", "type_texture_index", "type_scale_size", "type_blur_size"}) {
            SharedPrefsUtil.remove(key);
        }
    }

    static void registerMediaStore() {
        // Registered under the authority "media", so MediaStore URIs resolve to MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    static int mediaRows(String path) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[] {path}, null)) {
            return c.getCount();
        }
    }

    /** Starts the screen as CaptureFragment does: a String list of one path and the session. */
    static PhotoPreviewActivity openPhoto(String path) {
        ImageItem item = ImageItem.create();
        item.setPath(path);
        // A static field, so it stays set for later tests until something replaces it.
        PhotoPreviewActivity.captureSession = item;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
                .putStringArrayListExtra("imagePaths", paths).putExtra("effectid", 0)
                .putExtra("flip", 0).putExtra("rotate", 0);
        return open(intent);
    }

    static PhotoPreviewActivity open(Intent intent) {
        PhotoPreviewActivity a = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        // Polls in 100 ms clock steps; CameraScreen.waitFor fails after about 10 s if imageEditor
        // stays null.
        waitFor(() -> a.imageEditor != null);
        return a;
    }

    /** Runs the main looper, 100 ms at a time, while worker threads finish. */
    static void waitFor(BooleanSupplier done) {
        CameraScreen.waitFor(100, done);
        // Runs whatever is due on the main looper once the condition holds.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
