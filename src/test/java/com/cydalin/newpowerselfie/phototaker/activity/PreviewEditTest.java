/*
 * Covers the edit tools of the preview screen under native graphics, comparing pixels with the
 * fixture's quarter colours within the near tolerance. The first test checks that the watermark
 * sits a few pixels in from the corner and is rebuilt by compose from the stored water_mark
 * choice. The second test flips the photo, picks a watermark thumbnail, and then tries the colour,
 * texture and blur backgrounds with the size bar. It then saves and checks that the file keeps the
 * flip and the watermark but none of the background.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import static com.cydalin.newpowerselfie.phototaker.activity.PreviewFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The edit tools of the preview screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewEditTest {

    @Before
    @After
    public void resetSettings() {
        resetPrefs();
    }

    /**
     * Returns null when the view has no drawable, so a test can assert that no background is
     * shown.
     */
    private static Bitmap shown(ImageView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Sends one touch event at (1, 1); a down followed by an up acts as a tap on views that react
     * to touches rather than clicks.
     */
    private static void tap(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    @Test
    public void watermarkSitsInsetFromTheCornerAndFollowsTheChoice() throws Exception {
        PhotoPreviewActivity a = openPhoto(jpeg("mark.jpg", 640, 480));
        Bitmap photo = shown(a.sourceImage);
        int w = photo.getWidth(), h = photo.getHeight();
        // (w-8, h-8) falls inside the watermark while (w-2, h-2) still shows the photo's
        // bottom-right quarter, which proves the inset.
        assertTrue(near(0xffff5722, photo.getPixel(w - 8, h - 8)));
        assertTrue(near(BR, photo.getPixel(w - 2, h - 2)));
        // compose builds the image again from the stored choice, so changing the preference alone
        // changes nothing on screen.
        SharedPrefsUtil.putInt("water_mark", 3);
        a.imageEditor.compose();
        assertTrue(near(0xff9c27b0, shown(a.sourceImage).getPixel(w - 8, h - 8)));
        // Choice 0 leaves no watermark, so the photo's own corner shows again.
        SharedPrefsUtil.putInt("water_mark", 0);
        a.imageEditor.compose();
        assertTrue(near(BR, shown(a.sourceImage).getPixel(w - 8, h - 8)));
    }

    @Test
    public void flipWatermarkAndBackgroundsChangeThePreviewAndFlipAndWatermarkTheSavedImage() throws Exception {
        SharedPrefsUtil.putString("preview_aspect_ratio", "4:3");
        registerMediaStore();
        PhotoPreviewActivity a = openPhoto(jpeg("edit.jpg", 640, 480));

        a.findViewById(R.id.flipH).performClick();
        a.findViewById(R.id.add_image_shape).performClick();
        // The thumbnail at index 5 is picked with a down and then an up.
        View mark5 = a.thumbnailContainer.getChildAt(5);
        tap(mark5, MotionEvent.ACTION_DOWN);
        tap(mark5, MotionEvent.ACTION_UP);
        Bitmap photo = shown(a.sourceImage);
        // After a horizontal flip the photo's top-right quarter sits at the top left.
        assertTrue(near(TR, photo.getPixel(2, 2)));
        assertTrue(near(0xff3f51b5, photo.getPixel(photo.getWidth() - 8, photo.getHeight() - 8)));
        // No background is chosen yet, so the back image is empty.
        assertNull(shown(a.previewImage));

        // colour background (swatch 4 is black), photo at 60 % of the screen width
        a.findViewById(R.id.edit_pic_color).performClick();
        CameraScreen.tapItem(a.pickerGrid, 4);
        ((android.widget.SeekBar) a.findViewById(R.id.edit_seekbar)).setProgress(60);
        // The size bar sets the photo's width as a percentage of the screen, so 60 on a 320 px
        // screen gives 192 px.
        assertEquals(ScreenUtil.getScreenWidth() * 60 / 100, shown(a.sourceImage).getWidth());
        assertTrue(near(0xff000000, shown(a.previewImage).getPixel(3, 3)));
        // texture 0 is the "camera" tile, blur shows the photo's centre square behind it
        a.findViewById(R.id.edit_pic_pattern).performClick();
        assertTrue(near(0xff8d6e63, shown(a.previewImage).getPixel(20, 20)));
        a.findViewById(R.id.edit_pic_blur).performClick();
        assertTrue(near(TL, shown(a.previewImage).getPixel(3, 3)));
        a.findViewById(R.id.edit_pic_none).performClick();
        assertNull(shown(a.previewImage));

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(a::isFinishing);
        Bitmap saved = BitmapFactory.decodeFile(a.outputPath);
        // The saved file is the full 640x480 photo, flipped, with no background: the top-right
        // quarter shows at (10, 10).
        assertTrue(near(TR, saved.getPixel(10, 10)));
        // (630, 410) lies in the right half, where the flip moved the bottom-left quarter, and 60
        // px above the bottom to stay clear of the watermark.
        assertTrue(near(BL, saved.getPixel(630, 470 - 60)));
        // The chosen watermark also lands near the bottom-right corner of the saved image.
        assertTrue(near(0xff3f51b5, saved.getPixel(600, 460)));
    }
}
