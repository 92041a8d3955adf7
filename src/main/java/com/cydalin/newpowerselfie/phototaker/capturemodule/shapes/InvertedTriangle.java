/*
 * Draws a frame of solid colour `argb` with a hole shaped as a triangle pointing down.
 * `computeVertices` derives the three corners from `width`, `height` and `scale`, and runs from
 * both `initShape` and `setScale`. `drawFrame` creates an ARGB_8888 bitmap of the frame size on
 * first use, repaints it through `renderMask` and draws it at the parent origin.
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

class InvertedTriangle extends BaseFrame{

    PointF points[] = new PointF[3];
    private Paint fillPaint;

    private float centerX, centerY;

    public InvertedTriangle(int shape) {
        super(shape);
        points[0] = new PointF();
        points[1] = new PointF();
        points[2] = new PointF();
    }

    /**
     * The top edge spans the full side of a square of side r, centred in the frame, and the apex
     * sits at the bottom centre. For example, width 100, height 160 and scale 0.8 give (10,40),
     * (90,40) and (50,120).
     */
    private void computeVertices() {
        float r = width*scale;
        float x = (width-width*scale)/2.0f;
        float y = (height - width)/2 + (width-width*scale)/2.0f;
        float x2 = x + r;

        points[0].x = x;
        points[0].y = y;

        points[1].x = x + r;
        points[1].y = y;

        points[2].x = x + r / 2;
        points[2].y = y + r;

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
        // A failed allocation leaves `bitmap` unusable, and the next check then skips drawing.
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
        // The vertices are only recomputed once the frame has a size.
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

        // The path is drawn with the clear mode, so it cuts a transparent hole in the coloured
        // fill.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStyle(Paint.Style.FILL);

        Path pat = new Path();
        pat.moveTo(points[0].x, points[0].y);
        pat.lineTo(points[1].x, points[1].y);
        pat.lineTo(points[2].x, points[2].y);

        pat.close();

        canvas.drawPath(pat, paint);
    }
}
