/*
 * Runs CollageCaptureHelper over three grid types with a bold purple border. Each cell is filled
 * with its own hue and added until the grid is full, and getCollage then writes the JPEG to
 * data.outputPath. The decoded collage is checked for its size, the border colour and each cell's
 * centre colour, row by row. The listener counts requestCapture calls to show the helper asks
 * exactly once, when the last cell arrives.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A collage's cells, laid out row by row on the chosen grid, border and colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageCaptureHelperTest {

    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    @Test
    public void eachGridTypeLaysItsCellsOutRowByRowInsideTheBorder() throws Exception {
        SharedPrefsUtil.putString("frame_space", "bold");       // a twentieth of the cell's short side
        SharedPrefsUtil.putString("frame_color", "purple");
        // With 200x100 cells the short side is 100, and 100 / 20 gives the 5-pixel gap.
        int cw = 200, ch = 100, gap = 5;
        for (String grid : new String[] {"2x1", "1x2", "3x3"}) {
            SharedPrefsUtil.putString("multi_grid_type", grid);
            CollageData data = new CollageData();
            data.outputPath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "collage.jpg").getPath();
            CollageCaptureHelper helper = new CollageCaptureHelper(data);
            int[] asked = {0};
            helper.setListener(new CollageListener() {
                @Override
                public boolean requestCapture(boolean showGuide, String guideText) {
                    // Counts each call; the answer is always true, because the count is above 0
                    // after the increment.
                    return ++asked[0] > 0;
                }

                @Override
                public void openGallery() {
                }
            });
            // Reads multi_grid_type into data.columns and data.rows, which the loops below rely
            // on.
            helper.applyGridType();
            // 3x3 gives 9 cells, so hues run from 0 to 320 degrees in steps of 40 and stay
            // distinct.
            int cells = data.columns * data.rows;
            for (int i = 0; i < cells; i++) {
                Bitmap cell = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);
                cell.eraseColor(Color.HSVToColor(new float[] {i * 40f, 1f, 1f}));
                assertTrue(helper.addPhoto(cw, ch, 0, 90, 0, cell));
                Thread.sleep(2);                                 // cell files are named by the millisecond
                assertEquals(i == cells - 1 ? 1 : 0, asked[0]);  // asked to finish once the grid is full
            }
            // A photo beyond the grid's cell count is refused.
            assertFalse(helper.addPhoto(cw, ch, 0, 90, 0, Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888)));
            assertTrue(helper.getCollage());

            Bitmap collage = BitmapFactory.decodeFile(data.outputPath);
            // A gap sits before, between and after the cells; with 2 columns the width is 2 * 200
            // + 3 * 5 = 415.
            assertEquals(grid, data.columns * cw + (data.columns + 1) * gap, collage.getWidth());
            assertEquals(grid, data.rows * ch + (data.rows + 1) * gap, collage.getHeight());
            // Pixel (2, 2) lies inside the first 5-pixel border, so it must be purple, 0xff800080.
            assertTrue(grid, near(0xff800080, collage.getPixel(2, 2)));
            for (int i = 0; i < cells; i++) {
                // Cell i sits at column i % columns and row i / columns. On 3x3, cell 5 is column
                // 2, row 1, with its centre at (5 + 2 * 205 + 100, 5 + 1 * 105 + 50) = (515, 160).
                int x = gap + i % data.columns * (cw + gap) + cw / 2, y = gap + i / data.columns * (ch + gap) + ch / 2;
                assertTrue(grid + " cell " + i, near(Color.HSVToColor(new float[] {i * 40f, 1f, 1f}), collage.getPixel(x, y)));
            }
            // clearPhotos drops the added cells, so the count goes back to 0.
            helper.clearPhotos();
            assertEquals(0, helper.getPhotoCount());
        }
    }
}
