/*
 * Covers the view with a solid colour except for a transparent upright oval that is width times
 * scale high and three quarters of that wide, centred in the view. initShape and setScale compute
 * the same rectangle, but setScale does so only after a size is known. drawFrame re-renders the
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

class PortraitOvalFrame extends BaseFrame {
    private Paint fillPaint;
    private RectF rect;

    public PortraitOvalFrame(int shapeType) {
        super(shapeType);
    }

    @Override
    void initShape() {

        final float oval_width = width * 0.75f * scale;
        final float oval_height = width * scale;
        final float left = (width - oval_width) / 2f;
        // (height - width) / 2 centres a square as wide as the view vertically, and the second
        // term adds the margin freed by scaling. For example, a 1000 by 1600 view at scale 0.8
        // gives the rectangle (200, 400, 800, 1200).
        final float top = (height - width) / 2 + (width - width * scale) / 2f;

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
        // This is skipped while the frame has no size, and initShape later builds the rectangle
        // with this scale.
        if (width != 0 && height != 0) {
            final float oval_width = width * 0.75f * scale;
            final float oval_height = width * scale;
            final float left = (width - oval_width) / 2f;
            final float top = (height - width) / 2 + (width - width * scale) / 2f;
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
        // The shared paint keeps CLEAR and FILL once they are set, so each render cuts the oval
        // out of the fresh colour fill.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStyle(Paint.Style.FILL);
        c.drawOval(rect, paint);
    }
}
