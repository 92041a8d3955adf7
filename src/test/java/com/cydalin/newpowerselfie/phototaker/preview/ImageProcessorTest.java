/*
 * Exercises the preview's save path on real bitmaps, using Robolectric's native graphics mode.
 * Each test writes small two-colour JPEGs and hands their paths to ImageProcessor.prepareBatch. It
 * then starts the batch and polls until the result callback has stored the output path and success
 * flag in the shared volatile fields. The checks cover the grid size and pixel colours after a
 * turn, which files are removed or left alone, and the failure report for an undecodable input. A
 * last test calls BitmapRotator directly.
 */
package com.cydalin.newpowerselfie.phototaker.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules the preview's save rests on: the collage batch and the preview's bitmap turns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcessorTest {
    /**
     * Written by the result callback, which may run on another thread, and read by the polling
     * loop; volatile makes the writes visible. resultOk stays null until the callback fires.
     */
    private volatile String resultPath;
    private volatile Boolean resultOk;

    /** 40x30, red above blue. */
    private static String picture(File dir, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColor(Color.RED);
        new Canvas(b).drawRect(0, 0, 40, 15, p);
        p.setColor(Color.BLUE);
        new Canvas(b).drawRect(0, 15, 40, 30, p);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // JPEG is lossy, so the pixel checks below use a threshold (> 200) rather than exact
            // colours.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f.getPath();
    }

    /**
     * Polls at most 1000 times, 10 ms apart (about 10 s), and stops as soon as the callback has
     * set resultOk; if it never does, resultOk is still null when the caller asserts.
     */
    private void run(ImageProcessor processor) throws Exception {
        processor.startBatch();
        for (int i = 0; i < 1000 && resultOk == null; i++) Thread.sleep(10);
    }

    /**
     * Builds a processor whose result callback only records the output path and success flag.
     */
    private ImageProcessor processor() {
        return new ImageProcessor(RuntimeEnvironment.getApplication(), null, (path, ok) -> {
            resultPath = path;
            resultOk = ok;
            return true;
        });
    }

    @Test
    public void batchTurnsEveryCellIntoOneGridAndDropsItsWorkingCopies() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cells");
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        paths.add(picture(dir, "a.jpg"));
        paths.add(picture(dir, "b.jpg"));
        ImageProcessor processor = processor();
        // Two cells across and one down, as the 60x40 result below shows; this is also where the
        // numbered working copies are made next to the inputs.
        processor.prepareBatch(2, 1, paths);
        assertTrue(new File(dir, "1.jpg").isFile());
        processor.setRotation(90);
        run(processor);

        assertTrue(resultOk);
        Bitmap collage = BitmapFactory.decodeFile(resultPath);
        // two cells of the turned 30x40 picture side by side; turned clockwise, blue is on the left
        assertEquals(60, collage.getWidth());
        assertEquals(40, collage.getHeight());
        // x = 3 and x = 27 lie in the first cell (columns 0–29), and x = 33 and x = 57 in the
        // second (30–59); y = 20 is mid-height, clear of the JPEG blur at the cell seam.
        assertTrue(Color.blue(collage.getPixel(3, 20)) > 200 && Color.red(collage.getPixel(27, 20)) > 200);
        assertTrue(Color.blue(collage.getPixel(33, 20)) > 200 && Color.red(collage.getPixel(57, 20)) > 200);
        // Working copies are deleted once the grid is written, while the caller's source files
        // survive.
        assertFalse(new File(dir, "0.jpg").exists());
        assertFalse(new File(dir, "1.jpg").exists());
        assertTrue(new File(paths.get(0)).isFile());
    }

    @Test
    public void batchLeavesTheUsersOwnPhotoNamedLikeAWorkingCopyUntouched() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mine");
        dir.mkdirs();
        // The user's own photo already carries the name a working copy would take; its bytes are
        // read before the batch so they can be compared afterwards.
        byte[] own = Files.readAllBytes(new File(picture(dir, "0.jpg")).toPath());
        List<String> paths = new ArrayList<>();
        paths.add(picture(dir, "a.jpg"));
        ImageProcessor processor = processor();
        processor.prepareBatch(1, 1, paths);
        processor.setRotation(90);
        run(processor);

        assertTrue(resultOk);
        assertArrayEquals(own, Files.readAllBytes(new File(dir, "0.jpg").toPath()));
    }

    @Test
    public void batchOfAnUnreadablePictureReportsFailure() throws Exception {
        File bad = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bad.jpg");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            // Plain text bytes, so decoding fails and the batch has no bitmap to work with.
            out.write("not a picture".getBytes());
        }
        List<String> paths = new ArrayList<>();
        paths.add(bad.getPath());
        ImageProcessor processor = processor();
        processor.prepareBatch(1, 1, paths);
        run(processor);
        // Failure is reported through the same callback, with ok false and no output path.
        assertFalse(resultOk);
        assertNull(resultPath);
    }

    @Test
    public void rotatorReplacesAndRecyclesOnATurnAndKeepsTheBitmapOnNone() {
        Bitmap original = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A 90-degree turn returns a new bitmap with width and height swapped and recycles the
        // input. A 0-degree turn returns the same object untouched, and null input gives null.
        Bitmap turned = BitmapRotator.rotateBitmap(original, 90);
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertTrue(original.isRecycled());
        assertSame(turned, BitmapRotator.rotateBitmap(turned, 0));
        assertFalse(turned.isRecycled());
        assertNull(BitmapRotator.rotateBitmap(null, 90));
    }
}
