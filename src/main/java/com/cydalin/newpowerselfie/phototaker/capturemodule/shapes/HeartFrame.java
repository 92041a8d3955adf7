/*
 * Covers the view with a solid colour except for a transparent heart. The heart is traced as a
 * closed polygon of 360 points taken from the well-known parametric heart curve. computePoints
 * scales the curve to a width of width times scale, flips it so the point faces down on screen,
 * and shifts it so it is centred vertically. initShape calls computePoints on resize and setScale
 * calls it on a scale change, and drawFrame re-renders the mask into the shared bitmap on every
 * draw.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

class HeartFrame extends BaseFrame {
    private float centerX, centerY;
    private Paint fillPaint;
    /**
     * One point per degree. The points are allocated once in the constructor and overwritten in
     * place by computePoints.
     */
    PointF[] pts = new PointF[360];

    public HeartFrame(int shapeType) {
        super(shapeType);
        for (int i = 0; i < 360; i++) {
            pts[i] = new PointF();
        }
    }

    private void computePoints() {
        float size = width * scale;
        final float centerX = width / 2;
        final float centerY = (height - width) / 2 + (width - width * scale) / 2f + size
                / 2f;
        // The x term 12 sin t - 4 sin 3t spans -16 to 16, so dividing size by 32 makes the heart
        // exactly size wide.
        final double dst = size / 32f;
        for (int index = 0; index < 360; index++) {
            final double angle = index * Math.PI / 180.0f;
            pts[index].x = (float) ((12 * Math.sin(angle) - 4 * Math.sin(3 * angle)) * dst + centerX);
            pts[index].y = (float) ((13 * Math.cos(angle) - 5 * Math.cos(2 * angle) - 2
                    * Math.cos(3 * angle) - Math.cos(4 * angle)) * dst + centerY);
            // The y value is flipped because the curve's y grows upward while canvas y grows
            // downward.
            pts[index].y = height - pts[index].y;
        }

        // The loop leaves the smallest y, which is the top of the heart, in max. min is the bottom
        // tip at 180 degrees, where the unscaled curve reaches -17.
        float max = pts[0].y;
        float min = pts[180].y;
        for (int index = 1; index < 360; index++) {
            if (max > pts[index].y) {
                max = pts[index].y;
            }
        }

        // Subtracting this from every y moves the midpoint between the top and the tip to height /
        // 2, which centres the heart vertically.
        float center = (max + min - height) / 2f;
        for (int index = 0; index < 360; index++) {
            pts[index].y -= center;
        }
    }

    @Override
    void initShape() {
        centerX = width / 2;
        centerY = height / 2;
        computePoints();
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
            computePoints();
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
        Path path = new Path();
        path.moveTo(pts[0].x, pts[0].y);
        for (int index = 1; index < 360; index++) {
            path.lineTo(pts[index].x, pts[index].y);
        }
        path.close();
        c.drawPath(path, paint);
    }
}
