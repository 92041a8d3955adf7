/*
 * Holds the shared state of a frame overlay: its size, a scale factor, a colour kept as separate
 * channels and as a packed argb, a paint, an offscreen bitmap and the owning view. Subclasses
 * build their geometry in initShape and setScale, paint into the bitmap in renderMask, and copy it
 * to a canvas in drawFrame. setSize must run before drawing, because it fixes width and height,
 * rebuilds the geometry and allocates the bitmap. getBitmap rebuilds a recycled bitmap when it is
 * asked for one.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;

public abstract class BaseFrame {
    protected int frameType = 1;
    protected float scale;
    protected Bitmap bitmap;
    protected Paint paint = new Paint();
    protected int width;
    protected int height;
    protected int argb;
    protected int red;
    protected int green;
    protected int blue;
    protected int alpha;
    protected FrameView view;

    public BaseFrame(int shapeType) {
        paint.setColor(0xDDDDDDDD);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        // The stored value is read as plain RGB and alpha is forced to 255, so the default
        // 0xFFFFFF gives an opaque white argb of 0xFFFFFFFF.
        final int rgb = SharedPrefsUtil.getInt("frame_rgb", 0xFFFFFF);
        red = Color.red(rgb);
        green = Color.green(rgb);
        blue = Color.blue(rgb);
        alpha = 255;
        argb = Color.argb(alpha, red, green, blue);
        this.frameType = shapeType;
    }

    public void setView(final FrameView view) {
        this.view = view;
    }

    public void setSize(int width, int height) {
        // Either width or height must differ from the current size. If neither changes, the shape
        // and the bitmap keep the old size.
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            // The geometry is rebuilt from the new size and the current scale before the new
            // bitmap exists, so initShape may only compute shapes and must not draw.
            initShape();
            recycle();
            // On OutOfMemoryError the bitmap stays null, because recycle has already cleared it,
            // and drawFrame or getBitmap try the allocation again later.
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
            }
        }
    }

    protected void invalidateView() {
        if (view != null) {
            view.invalidate();
        }
    }

    /**
     * Returns the rendered mask and re-creates and re-renders it if it is missing or recycled.
     * EmptyFrame gets null, and so does an OutOfMemoryError. With copy true the caller gets a
     * separate immutable bitmap, which stays usable after this frame recycles its own.
     */
    public Bitmap getBitmap(boolean copy) {
        Bitmap result = null;
        try {
            if (!(this instanceof EmptyFrame)) {
                if (bitmap == null || bitmap.isRecycled()) {
                    Log.v("11", "test " +this.getClass().toString());
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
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

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            // Nulling the field makes later calls allocate a fresh bitmap.
            bitmap = null;
        }
    }
    abstract void setScale(float scale1);
    abstract void initShape();
    abstract void renderMask();
    abstract void drawFrame(Canvas canvas);

    /**
     * Replaces only the colour channels and keeps the current alpha. argb is repacked so the next
     * renderMask fills with it.
     */
    protected void setRgb(int r, int g, int b) {
        red = r;
        green = g;
        blue = b;
        argb = Color.argb(alpha, red, green, blue);
    }

    /**
     * Keeps the channels and repacks argb with the new alpha.
     */
    protected void setAlpha(int a) {
        this.alpha = a;
        argb = Color.argb(a, red, green, blue);
    }
}
