/*
 * Draws a frame that is a solid sheet of colour `argb` with a diamond-shaped hole through which
 * whatever lies beneath shows. `initShape` and `setScale` compute the four corners from `width`,
 * `height` and `scale` using `computeVertices`. `drawFrame` creates the bitmap on first use, has
 * `renderMask` repaint it, then draws it at the parent canvas origin.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

class Diamond extends BaseFrame {

    PointF points[] = new PointF[4];
    private Paint fillPaint;

    private float centerX, centerY;

    public Diamond(int shape) {
        super(shape);
        points[0] = new PointF();
        points[1] = new PointF();
        points[2] = new PointF();
        points[3] = new PointF();
    }

    /**
     * Puts the corners at the edge midpoints of a square of side `width*scale`, centred in the
     * frame. For example, width 100, height 160 and scale 0.8 give r 80, x 10 and y 30+10=40, so
     * the points are (50,40), (10,80), (50,120) and (90,80).
     */
    private void computeVertices() {
        float r = width*scale;
        float x = (width-width*scale)/2.0f;
        float y = (height - width)/2 + (width-width*scale)/2.0f;
        float x2 = x + r;

        points[0].x = x + r / 2;
        points[0].y = y;

        points[1].x = x;
        points[1].y = y + r / 2;

        points[2].x = x + r / 2;
        points[2].y = y + r;

        points[3].x = x + r;
        points[3].y = y + r / 2;
    }

    @Override
    void initShape() {
        centerX = width / 2;
        centerY = height / 2;

        computeVertices();

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
    }

    @Override
    public void drawFrame(Canvas parent) {
        // If `createBitmap` throws `OutOfMemoryError`, the error is swallowed and `bitmap` stays
        // null or recycled, so the check below skips drawing for this call.
        if (bitmap == null || bitmap.isRecycled()) {
            // create the frame;
            try {
                bitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
            }
            catch(OutOfMemoryError e) {

            }
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            renderMask();

            Matrix mm = new Matrix();
            Paint pp = new Paint();
            parent.drawBitmap(bitmap, mm, pp);
        }
    }

    @Override
    void setScale(float scale) {
        this.scale = scale;
        // Zero width or height means the frame has no size yet, so the vertices are left for
        // `initShape` to compute.
        if (width != 0 && height != 0) {
            computeVertices();
        }
    }

    @Override
    void renderMask() {
        Canvas canvas = new Canvas(bitmap);
        // Clearing first stops pixels from an earlier scale from surviving the repaint.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        fillPaint = new Paint();
        fillPaint.setColor(argb);
        canvas.drawRect(new RectF(0, 0, width, height), fillPaint);

        // Clear mode makes the polygon erase the fill to transparent rather than paint over it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        paint.setStyle(Paint.Style.FILL);

        Path pat = new Path();
        pat.moveTo(points[0].x, points[0].y);

        pat.lineTo(points[1].x, points[1].y);

        pat.lineTo(points[2].x, points[2].y);

        pat.lineTo(points[3].x, points[3].y);

        pat.close();

        canvas.drawPath(pat, paint);

    }

}
