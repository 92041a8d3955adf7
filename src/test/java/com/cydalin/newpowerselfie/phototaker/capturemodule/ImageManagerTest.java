package com.cydalin.newpowerselfie.phototaker.capturemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import com.cydalin.newpowerselfie.helper.PhotoPaths;
import com.cydalin.newpowerselfie.jni.BitmapEngine;
import com.cydalin.newpowerselfie.phototaker.activity.CameraScreen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The photo post-processing queue: ImageItem.process on the worker, the result on the main thread. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageManagerTest {

    private static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = Color.GREEN;

    private ImageItem result;
    private int resultCode = -1;
    /** Held here: the manager keeps its listener only weakly, as the capture fragment holds it. */
    private final ProcessListener listener = (item, code) -> {
        result = item;
        resultCode = code;
        return true;
    };

    private static byte[] jpeg(Bitmap picture) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    /** The colour as the preview screen shows it with the effect (BitmapEngine.applyEffect). */
    private static int filtered(int color, int effect) {
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        pixel.eraseColor(color);
        BitmapEngine.applyEffect(pixel, null, effect);
        return pixel.getPixel(0, 0);
    }

    @Test
    public void squareCropTurnMirrorEffectAndFrameCoverGoIntoTheSavedJpeg() throws Exception {
        // 80x60 shot: a yellow strip on the left edge (cut by the 1:1 crop), red top, blue bottom
        Bitmap shot = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        Paint paint = new Paint();
        paint.setColor(RED);
        canvas.drawRect(0, 0, 80, 30, paint);
        paint.setColor(BLUE);
        canvas.drawRect(0, 30, 80, 60, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawRect(0, 0, 10, 60, paint);
        // frame cover: a green band over the top tenth, transparent elsewhere
        Bitmap cover = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        new Canvas(cover).drawRect(0, 0, 10, 1, paintOf(GREEN));

        ImageManager manager = ImageManager.getInstance();
        manager.setListener(listener);
        manager.start();

        ImageItem item = ImageItem.create();
        item.setCallback((i, ok) -> ok);
        assertTrue(item.importBytes(RuntimeEnvironment.getApplication(), jpeg(shot), true));
        item.filterId = 1;     // front camera: mirrored left to right
        item.rotation = 90;
        item.effectType = 153;
        item.bitmap = cover;
        manager.enqueue(item);

        CameraScreen.waitFor(0, () -> result != null);
        manager.stop();

        assertEquals(item, result);
        assertEquals(1, resultCode);
        Bitmap saved = BitmapFactory.decodeFile(item.getOutputPath());
        assertNotNull(saved);
        assertEquals(60, saved.getWidth());
        assertEquals(60, saved.getHeight());
        // turned clockwise the red top lands on the right; mirrored it comes back to the left,
        // coloured by the effect as the preview screen colours it; the cover is not
        assertFalse(near(RED, saved.getPixel(10, 40)));
        assertTrue(near(filtered(RED, 153), saved.getPixel(10, 40)));
        assertTrue(near(filtered(BLUE, 153), saved.getPixel(50, 40)));
        assertTrue(near(GREEN, saved.getPixel(30, 2)));
        // the shot itself was moved into the originals folder
        assertTrue(item.getPath().startsWith(PhotoPaths.getOriginalDir()));
        assertTrue(new File(item.getPath()).isFile());
    }

    /** A file taken in place (a collage not moved in) keeps its path and size; one that can't be read fails. */
    @Test
    public void fileImportedInPlaceCanBeProcessedOrFails() throws Exception {
        File photo = new File(PhotoPaths.getImageDir(), "collage.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        }
        ImageItem item = ImageItem.create();
        assertTrue(item.importFile(photo.getPath(), false));
        assertEquals(photo.getPath(), item.getPath());
        item.skipEffects = true;
        assertTrue(item.process());
        assertFalse(ImageItem.create().importFile(new File(PhotoPaths.getImageDir(), "none.jpg").getPath(), false));
    }

    @Test
    public void gpsPositionIsWrittenAsDegreesMinutesSecondsWithItsHemisphere() throws Exception {
        File photo = new File(PhotoPaths.getImageDir(), "gps.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        }

        ImageManager.writeLocation(photo.getPath(), 0, 13.5125, -52.25);

        ExifInterface exif = new ExifInterface(photo.getPath());
        assertEquals("52/1,15/1,0/1", exif.getAttribute("GPSLatitude"));
        assertEquals("S", exif.getAttribute("GPSLatitudeRef"));
        assertEquals("13/1,30/1,45/1", exif.getAttribute("GPSLongitude"));
        assertEquals("E", exif.getAttribute("GPSLongitudeRef"));
    }

    private static Paint paintOf(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }
}
