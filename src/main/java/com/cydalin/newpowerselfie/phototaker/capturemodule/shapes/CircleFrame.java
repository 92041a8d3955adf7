/*
 * Covers the view with a solid colour except for a transparent circle centred in it, whose radius
 * is half the smaller side times scale. initShape fixes the centre and the radius from the size,
 * while setScale refreshes only the radius. drawFrame re-renders the mask into the shared bitmap
 * on each draw and then copies it to the view canvas.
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

class CircleFrame extends BaseFrame {
    private float radius;
    private float centerX, centerY;
    private Paint fillPaint;

    public CircleFrame(int shapeType) {
        super(shapeType);
    }

    @Override
    void initShape() {
        centerX = width / 2;
        centerY = height / 2;
        // Example: a 1000 by 1600 view at scale 0.8 gives radius 400 around the point (500, 800).
        radius = Math.min(width, height) * 0.5f * scale;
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
        if (width != 0 && height != 0) {
            radius = Math.min(width, height) * 0.5f * scale;
        }
    }

    @Override
    public void renderMask() {
        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        fillPaint = new Paint();
        fillPaint.setColor(argb);
        c.drawRect(new RectF(0, 0, width, height), fillPaint);
        // The CLEAR mode makes the circle punch a transparent hole through the colour fill drawn
        // just before it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStyle(Paint.Style.FILL);
        c.drawCircle(centerX, centerY, radius, paint);
    }
}
