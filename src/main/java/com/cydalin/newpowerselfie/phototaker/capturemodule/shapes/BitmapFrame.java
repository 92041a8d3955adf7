/*
 * Draws a picture overlay instead of a geometric mask. The frame type picks a PNG from the app
 * assets, which is fitted to the view size. That image is drawn, shrunk about the centre by scale,
 * into an offscreen bitmap, and drawFrame copies that bitmap onto the view canvas. The class owns
 * two bitmaps, the loaded overlay frameBitmap and the rendered bitmap. setSize and recycle free
 * both of them, and getBitmap and drawFrame reload whichever one is missing. The alpha of the
 * shared paint sets how opaque the overlay is.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.shapes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;

import com.cydalin.newpowerselfie.PowerCamApplication;
import com.cydalin.newpowerselfie.helper.BitmapUtils;

import java.io.File;
import java.io.IOException;

public class BitmapFrame extends BaseFrame {
    /**
     * The asset image after loadFrameBitmap has fitted it to the current size. It is null for type
     * 0 or when loading fails.
     */
    protected Bitmap frameBitmap;

    public BitmapFrame(int type) {
        super(type);
    }

    @Override
    public void setView(final FrameView view) {
        this.view = view;
    }

    @Override
    public void setSize(int width, int height) {
        // A change in either dimension updates the size. initShape is skipped because this
        // frame keeps no geometry.
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            recycle();
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The overlay is reloaded for every new size because loadFrameBitmap fits it to
                // width and height.
                frameBitmap = loadFrameBitmap();
            } catch (OutOfMemoryError e) {
            }
        }
    }

    @Override
    protected void invalidateView() {
        if (view != null) {
            view.invalidate();
        }
    }

    @Override
    public Bitmap getBitmap(boolean copy) {
        Bitmap result = null;
        final int frameType = this.frameType;
        try {
            // Type 0 has no overlay, so null is returned without allocating anything.
            if (frameType != 0) {
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    if (frameBitmap == null || frameBitmap.isRecycled()) {
                        frameBitmap = loadFrameBitmap();
                    }
                    // If frameBitmap still failed to load, the empty bitmap is freed and null is
                    // returned. The catch handles only OutOfMemoryError.
                    if (frameBitmap == null || frameBitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                        return null;
                    }
                    // This point is reached only with both bitmaps present, which renderMask
                    // requires.
                    renderMask();
                    result = copy ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : bitmap;
                } else {
                    result = copy ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : bitmap;
                }
            }
        } catch (OutOfMemoryError e) {
        }
        return result;
    }

    @Override
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }

    /**
     * Decodes an asset at full resolution (inSampleSize 1) as ARGB_8888. An unreadable asset has
     * its stack trace printed and gives null.
     */
    private Bitmap loadAsset(String name) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bmp = BitmapUtils.decodeStreamWithOptions(PowerCamApplication.getAppContext().getAssets().open(name), options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    private Bitmap loadFrameBitmap() {
        Bitmap result = null;
        final int frameType = this.frameType;
        // Types 11 to 18 each pick their own asset. Type 0 gives no overlay, and any other type
        // falls back to art1.png.
        switch (frameType) {
            case 0:
                return null;
            case 11:
                result = loadAsset("frame" + File.separator + "art1.png");
                break;
            case 12:
                result = loadAsset("frame" + File.separator + "art2.png");
                break;
            case 13:
                result = loadAsset("frame" + File.separator + "art3.png");
                break;
            case 14:
                result = loadAsset("frame" + File.separator + "art4.png");
                break;
            case 15:
                result = loadAsset("frame" + File.separator + "art5.png");
                break;
            case 16:
                result = loadAsset("frame" + File.separator + "mc1.png");
                break;
            case 17:
                result = loadAsset("frame" + File.separator + "mc2.png");
                break;
            case 18:
                result = loadAsset("frame" + File.separator + "mc3.png");
                break;
            default:
                result = loadAsset("frame" + File.separator + "art1.png");
                break;
        }
        // If fitting runs out of memory, the image is returned as decoded, without fitting.
        try {
            // A square view gets a centre crop of width by width. The decoded source is recycled
            // only when a crop was actually produced.
            if (width == height || result == null) {
                Bitmap result1 = BitmapUtils.cropCenterScaled(result, width, width);
                if (result1 != null) {
                    BitmapUtils.recycleBitmap(result);
                    result = result1;
                }
            } else {
                // Any other view stretches the image to exactly width by height, unless it already
                // matches. The source is recycled only when createScaledBitmap returned a
                // different object.
                if (result.getWidth() != width || result.getHeight() != height) {
                    Bitmap result2 = Bitmap.createScaledBitmap(result, width, height, true);
                    if (result2 != result) {
                        BitmapUtils.recycleBitmap(result);
                    }
                    result = result2;
                }
            }
        } catch (OutOfMemoryError e) {
        }
        return result;
    }

    @Override
    protected void renderMask() {
        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The matrix shrinks the overlay by scale and then shifts it by half the freed space so it
        // stays centred. For example, width 1000 and scale 0.8 give an image 800 wide that starts
        // at x 100.
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(width * (1 - scale) / 2, height * (1 - scale) / 2);
        // The draw filter turns on anti-aliasing and bitmap filtering for every draw on this
        // canvas, which smooths the scaled overlay.
        c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        c.drawBitmap(frameBitmap, matrix, paint);
    }

    @Override
    protected void drawFrame(Canvas canvas) {

        if (frameType == 0) {
            return;
        }

        // Both bitmaps are created lazily, so drawing still works after recycle. The mask is
        // re-rendered on every draw, which picks up changes to scale and alpha.
        if (bitmap == null || bitmap.isRecycled()) {
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            } catch (OutOfMemoryError e) {
            }
        }
        if (frameBitmap == null || frameBitmap.isRecycled()) {
            frameBitmap = loadFrameBitmap();
        }
        if (bitmap != null && !bitmap.isRecycled() && frameBitmap != null && !frameBitmap.isRecycled()) {
            renderMask();
            canvas.drawBitmap(bitmap, new Matrix(), new Paint());
        }
    }
    @Override
    protected void setRgb(int r, int g, int b) {
        red = r;
        green = g;
        blue = b;
        argb = Color.argb(alpha, red, green, blue);
        paint.setColor(argb);
        paint.setAlpha(alpha);
    }
    @Override
    protected void setAlpha(int a) {
        this.alpha = a;
        // argb becomes an opaque grey whose channels all equal a; for example, 128 gives
        // 0xFF808080. The paint.setAlpha call below then sets the paint's alpha to a, and that
        // alpha sets the overlay's opacity in renderMask.
        argb = Color.argb(255, alpha, alpha, alpha);
        paint.setColor(argb);
        paint.setAlpha(alpha);
    }
    @Override
    protected void setScale(float scale1) {
        // The value is only stored, because renderMask reads it on the next draw and there is no
        // precomputed geometry.
        this.scale = scale1;
    }
    @Override
    void initShape() {
        // do-nothing
    }
}
