/*
 * Draws a frame of solid colour `argb` with a five-pointed star cut out of it. `computeVertices`
 * turns `width`, `height`, `scale` and the centre set by `initShape` into ten alternating inner
 * and outer vertices, then shifts them down so the star sits centred vertically in its square.
 * `drawFrame` creates the bitmap on first use, repaints it through `renderMask` and draws it at
 * the parent origin. `initShape` must run before `setScale` gives useful points, because only
 * `initShape` sets `centerX` and `centerY`.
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

class Star extends BaseFrame{

    PointF points[] = new PointF[10];
    private Paint fillPaint;
    private float centerX, centerY;

    public Star(int shape) {
        super(shape);
        points[0] = new PointF();
        points[1] = new PointF();
        points[2] = new PointF();
        points[3] = new PointF();
        points[4] = new PointF();
        points[5] = new PointF();
        points[6] = new PointF();
        points[7] = new PointF();
        points[8] = new PointF();
        points[9] = new PointF();
    }

    /**
     * Uses a square of side r = `width*scale` centred in the frame. The outer radius is r/2, so
     * the topmost outer point (angle 270°) lands exactly on the square's top edge y.
     */
    private void computeVertices() {
        float r = width*scale;
        float x = (width-width*scale)/2.0f;
        float y = (height - width)/2 + (width-width*scale)/2.0f;
        float x2 = x + r;
        float y2 = y + r;
        float radius = r / 2;

        float radiusOuter = radius;
        // Inner vertices sit at half the outer radius, which gives the star's notch depth.
        float radiusInner = radiusOuter * .5f;

        // inner and outer vertices alternate; angles are 2*PI/5 steps offset by PI/10
        for (int i=0; i<5; i++) {
            points[i*2+0].x = (float) (centerX + radiusInner * Math.cos(1.2566371f * i + 0.31415927f));
            points[i*2+0].y = (float) (centerY + radiusInner * Math.sin(1.2566371f * i + 0.31415927f));
            points[i*2+1].x = (float) (centerX + radiusOuter * Math.cos(1.2566371f * i + 0.62831855f + 0.31415927f));
            points[i*2+1].y = (float) (centerY + radiusOuter * Math.sin(1.2566371f * i + 0.62831855f + 0.31415927f));
        }

        // Keeps the largest y, which is the star's lowest vertex on screen.
        float top = points[0].y;
        for (int i=1; i<10; i++) {
            if (top < points[i].y) {
                top = points[i].y;
            }
        }

        // Moves the star down by half the gap between the square's bottom and the lowest vertex,
        // so the top and bottom gaps are equal. For example, with width and height 100 and scale
        // 1, the lowest outer points are at 50+50·sin54°≈90.45, so padding≈4.77.
        float padding = (y2 - top) / 2;
        for (int i=0; i<10; i++) {
            points[i].y += padding;

        }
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
        if (bitmap == null || bitmap.isRecycled()) {
            // create the frame;
            try {
                // If `createBitmap` runs out of memory, the error is swallowed and the check below
                // skips drawing.
                bitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
            }
            catch(OutOfMemoryError e) {

            }
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            renderMask();

            Matrix matrix = new Matrix();
            Paint paint1 = new Paint();
            parent.drawBitmap(bitmap, matrix, paint1);
        }
    }

    @Override
    void setScale(float scale) {
        this.scale = scale;
        if (width != 0 && height != 0) {
            computeVertices();
        }
    }

    @Override
    void renderMask() {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        fillPaint = new Paint();
        fillPaint.setColor(argb);
        canvas.drawRect(new RectF(0, 0, width, height), fillPaint);

        // Clear mode makes the star path erase the fill to transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        paint.setStyle(Paint.Style.FILL);

        Path pat = new Path();
        // The path visits the vertices in index order, alternating inner and outer around the
        // centre, to outline the star.
        pat.moveTo(points[0].x, points[0].y);

        pat.lineTo(points[1].x, points[1].y);
        pat.lineTo(points[2].x, points[2].y);
        pat.lineTo(points[3].x, points[3].y);
        pat.lineTo(points[4].x, points[4].y);
        pat.lineTo(points[5].x, points[5].y);
        pat.lineTo(points[6].x, points[6].y);
        pat.lineTo(points[7].x, points[7].y);
        pat.lineTo(points[8].x, points[8].y);
        pat.lineTo(points[9].x, points[9].y);


        pat.close();

        canvas.drawPath(pat, paint);

    }
}
