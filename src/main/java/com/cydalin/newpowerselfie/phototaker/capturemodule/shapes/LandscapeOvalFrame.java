/*
 * Covers the view with a solid colour except for a transparent oval that is width times scale wide
 * and three quarters of that high, centred in the view. initShape and setScale compute the same
 * bounding rectangle, but setScale does so only once a size is known. drawFrame re-renders the
 * mask into the shared bitmap on each draw.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

class LandscapeOvalFrame extends BaseFrame {
    private RectF rect;
    private Paint fillPaint;
    public LandscapeOvalFrame(int shapeType) {
        super(shapeType);
    }

    @Override
    void initShape() {
        final float oval_width = width * scale;
        // The oval's height follows the view width, not the view height, which keeps a 4:3 ratio.
        // For example, a 1000 by 1600 view at scale 0.8 gives the rectangle (100, 500, 900, 1100).
        final float oval_height = width * 0.75f * scale;
        final float left = (width - oval_width) / 2f;
        final float top = (height - oval_height) / 2f;

        rect = new RectF(left, top, left + oval_width, top + oval_height);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
    }

    @Override
    public void drawFrame(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
            }
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            renderMask();
            canvas.drawBitmap(bitmap, new Matrix(), new Paint());
        }
    }

    @Override
    void setScale(float scale) {
        this.scale = scale;
        // This is skipped before the first setSize, and initShape then builds the rectangle from
        // the stored scale.
        if (width != 0 && height != 0) {
            final float oval_width = width * scale;
            final float oval_height = width * 0.75f * scale;
            final float left = (width - oval_width) / 2f;
            final float top = (height - oval_height) / 2f;
            rect = new RectF(left, top, left + oval_width, top + oval_height);
        }
    }

    @Override
    void renderMask() {
        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        fillPaint = new Paint();
        fillPaint.setColor(argb);
        c.drawRect(new RectF(0, 0, width, height), fillPaint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStyle(Paint.Style.FILL);
        // The CLEAR mode turns the oval into a transparent cut-out in the fill.
        c.drawOval(rect, paint);
    }
}
