/*
 * Covers the view with a solid colour except for a transparent octagon cut from a square whose
 * side is width times scale, centred in the view. computePoints places the eight corners in
 * drawing order, starting at the top midpoint and going counter-clockwise on screen. initShape
 * calls computePoints on resize and setScale calls it on a scale change once a size is known.
 * drawFrame re-renders the mask into the shared bitmap on every draw.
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

class OctagonFrame extends BaseFrame {
    private float centerX, centerY;
    private Paint fillPaint;
    PointF[] pts = new PointF[8];

    public OctagonFrame(int shapeType) {
        super(shapeType);
        pts[0] = new PointF();
        pts[1] = new PointF();
        pts[2] = new PointF();
        pts[3] = new PointF();
        pts[4] = new PointF();
        pts[5] = new PointF();
        pts[6] = new PointF();
        pts[7] = new PointF();
    }

    private void computePoints() {
        float size = width * scale;
        float left = (width - width * scale) / 2f;
        // (height - width) / 2 centres a square as wide as the view vertically, and the second
        // term adds the margin freed by shrinking it.
        float top = (height - width) / 2 + (width - width * scale) / 2f;
        float right = left + size;
        float bottom = top + size;

        // Four points sit at the midpoints of the square's sides, and the other four sit size / 8
        // in from two edges each. For example, a 1000 by 1600 view at scale 0.8 gives size 800,
        // left 100 and top 400. The points are then (500,400), (200,500), (100,800), (200,1100),
        // (500,1200), (800,1100), (900,800) and (800,500).
        pts[0].x = size / 2f + left;
        pts[0].y = top;
        pts[1].x = size / 8f + left;
        pts[1].y = size / 8f + top;
        pts[2].x = left;
        pts[2].y = size / 2f + top;
        pts[3].x = size / 8f + left;
        pts[3].y = size * 7f / 8f + top;
        pts[4].x = size / 2f + left;
        pts[4].y = bottom;
        pts[5].x = size * 7f / 8f + left;
        pts[5].y = bottom - size / 8f;
        pts[6].x = right;
        pts[6].y = size / 2f + top;
        pts[7].x = left + size * 7f / 8f;
        pts[7].y = size / 8f + top;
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
        // This is skipped while the frame has no size, and initShape computes the points later
        // with this scale.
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
        // CLEAR erases the polygon, which leaves a transparent octagon in the colour fill.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        path.moveTo(pts[0].x, pts[0].y);
        path.lineTo(pts[1].x, pts[1].y);
        path.lineTo(pts[2].x, pts[2].y);
        path.lineTo(pts[3].x, pts[3].y);
        path.lineTo(pts[4].x, pts[4].y);
        path.lineTo(pts[5].x, pts[5].y);
        path.lineTo(pts[6].x, pts[6].y);
        path.lineTo(pts[7].x, pts[7].y);
        path.close();
        c.drawPath(path, paint);
    }
}
