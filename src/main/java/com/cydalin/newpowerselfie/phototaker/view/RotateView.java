/*
 * Draws up to three bitmaps, background, image and foreground, each turned by one shared angle and
 * stretched to fill its area, in place of TextView's own drawing. Setters store a bitmap or angle
 * and redraw only on change. onDraw draws the background over the whole view, then the image
 * inside the padding, then the foreground over the whole view. The drawing helper reuses one
 * Matrix and one Rect, resetting or setting them before each use.
 */
package com.cydalin.newpowerselfie.phototaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class RotateView extends TextView {

    protected int angle;
    protected PaintFlagsDrawFilter drawFilter;
    protected Matrix matrix;
    protected Rect drawRect;
    protected Bitmap bitmap_i;
    protected Bitmap bitmap_bg;
    protected Bitmap bitmap_fg;

    public RotateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotateView(final Context context) {
        super(context);
        init();
    }

    private void init() {
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        matrix = new Matrix();
        drawRect = new Rect();
    }

    public void setBackgroundBitmap(Bitmap bmp) {
        if (bitmap_bg != bmp) {
            bitmap_bg = bmp;
            invalidate();
        }
    }

    public void setforegroundBitmap(Bitmap bmp) {
        if (bitmap_fg != bmp) {
            bitmap_fg = bmp;
            invalidate();
        }
    }

    public void setImageBitmap(Bitmap bmp) {
        if (bitmap_i != bmp) {
            bitmap_i = bmp;
            invalidate();
        }
    }

    public void setImageAngle(int angle) {
        // Wraps the input into 0..359, e.g. -90 becomes 270; drawBitmp relies on this to see exact
        // 90 and 270.
        angle = (angle + 360) % 360;
        if (this.angle != angle) {
            this.angle = angle;
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
    	// save and restore keep the draw filter set here from staying on the canvas after this
    	// view is drawn.
    	canvas.save();
        int w = getWidth();
        int h = getHeight();
        Paint paint = getPaint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        canvas.setDrawFilter(drawFilter);
        
        // Recycled bitmaps are skipped because drawing them would fail.
        if (bitmap_bg != null && !bitmap_bg.isRecycled()) {
            drawRect.set(0, 0, w,h);
            drawBitmp(canvas, bitmap_bg, paint, drawRect, angle);
        }
        if (bitmap_i != null && !bitmap_i.isRecycled()) {
            drawRect.set(getPaddingLeft(), getPaddingTop(), w
                    - getPaddingRight(), h - getPaddingBottom());
            drawBitmp(canvas, bitmap_i, paint, drawRect, angle);
        }

        if (bitmap_fg != null && !bitmap_fg.isRecycled()) {
        	drawRect.set(0, 0, w, h);
            drawBitmp(canvas, bitmap_fg, paint, drawRect, angle);
        }
        canvas.restore();
    }

    /**
     * Centres the bitmap in rect, turns it about the centre and stretches it to fill rect,
     * ignoring aspect ratio; quarter turns swap which bitmap side each scale divides by.
     */
    protected void drawBitmp(Canvas canvas, Bitmap bitmap, Paint paint, Rect rect,
                             int orientation) {
        float centerX = rect.exactCenterX(), centerY = rect.exactCenterY();
        float containerWitdh = rect.width(), containerHeight = rect.height();
        float bitmapWidth = bitmap.getWidth(), bitmapHeight = bitmap.getHeight();
        float bitmapX = centerX - bitmapWidth / 2, bitmapY = centerY - bitmapHeight / 2;
        float wScale = containerWitdh / bitmapWidth, hScale = containerHeight / bitmapHeight;
        // 90 || 270 rotate
        if (orientation == 270 || orientation == 90) {
            wScale = containerWitdh / bitmapHeight;
            hScale = containerHeight / bitmapWidth;
        } 
        matrix.reset();
        // Order matters: translate to centre first, then rotate and scale about the same centre.
        matrix.setTranslate(bitmapX, bitmapY);
        matrix.postRotate(orientation, centerX, centerY);
        matrix.postScale(wScale, hScale, centerX, centerY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
