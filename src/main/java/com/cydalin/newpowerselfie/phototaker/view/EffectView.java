/*
 * Draws a stack of bitmaps and a text label in place of TextView's own drawing, all turned by one
 * shared angle. Callers hand in content, frame, "new" badge and selection bitmaps plus angles
 * through setters, and each setter redraws only when its value changes. onDraw layers, bottom to
 * top: the content (in the padded area), the frame (centred at natural size), the badge
 * (top-right), the selection overlay (in the padded area) and then the text. The helpers share one
 * Matrix and one Rect, so each draw resets or sets them before use.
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
import android.view.Gravity;
import android.widget.TextView;

public class EffectView extends TextView {

    /**
     * Rotation in degrees, 0..359 when set through setImageAngle, applied to every layer and the
     * text.
     */
    protected int angle;
    /**
     * Extra rotation added to angle for the content bitmap only.
     */
    protected int contentAngle;
    protected PaintFlagsDrawFilter drawFilter;
    protected Matrix matrix;
    protected Rect drawRect;
    protected Bitmap bitmap_content;
    protected Bitmap bitmap_frame;
    protected Bitmap bitmap_select;
    protected Bitmap bitmap_new;
    protected int textColor;
    /**
     * Used only by drawText; TextView's own gravity is left untouched.
     */
    protected int gravity;
	protected int effectId;

    public EffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EffectView(final Context context) {
        super(context);
        init();
    }

    private void init() {
        // Turns on anti-aliasing and bitmap filtering for every bitmap drawn through the canvas in
        // onDraw.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        matrix = new Matrix();
        drawRect = new Rect();
        contentAngle = angle = 0;
    }

    /**
     * Only stores the value, so TextView's own layout gravity never changes; drawText reads the
     * field instead.
     */
    @Override
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public int getGravity() {
        return this.gravity;
    }

    /**
     * The colour is also kept in a field. onDraw sets TextView's current text colour on the shared
     * paint, so colours from the layout, the theme or a colour state list are drawn too.
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        this.textColor = color;
    }

    /**
     * Drops all four bitmap references without calling invalidate, so the change shows on the next
     * redraw.
     */
    public void clear() {
        bitmap_content = null;
        bitmap_frame = null;
        bitmap_select = null;
        bitmap_new = null;
    }

    public void setContentAngle(int angle) {
        // Not normalised here; onDraw adds it to angle and drawBitmp folds the sum back into
        // 0..359.
        if (this.contentAngle != angle) {
            this.contentAngle = angle;
            invalidate();
        }
    }

    public void setContent(Bitmap bitmap) {
        if (this.bitmap_content != bitmap) {
            this.bitmap_content = bitmap;
            invalidate();
        }
    }

    public void setFrame(Bitmap bitmap) {
        if (this.bitmap_frame != bitmap) {
            this.bitmap_frame = bitmap;
            invalidate();
        }
    }

    public void setNew(Bitmap bitmap_new) {
        if (this.bitmap_new != bitmap_new) {
            this.bitmap_new = bitmap_new;
            invalidate();
        }
    }

    public void setSelect(Bitmap bitmap_select) {
        if (this.bitmap_select != bitmap_select) {
            this.bitmap_select = bitmap_select;
            invalidate();
        }
    }

    public void setImageAngle(int angle) {
        // Wraps the input into 0..359, e.g. -90 becomes 270 and 450 becomes 90.
        angle = (angle + 360) % 360;
        if (this.angle != angle) {
            this.angle = angle;
            invalidate();
        }
    }

    public void setEffectId(int id) {
		this.effectId = id;
	}
	
	public int getEffectId() {
		return this.effectId;
	}

	/**
	 * Does not call super.onDraw, so TextView's own text drawing is replaced by drawText below.
	 */
	@Override
    public void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        Paint paint = getPaint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        canvas.setDrawFilter(drawFilter);

        // Recycled bitmaps are skipped because drawing them would fail; the same check guards
        // every layer.
        if (bitmap_content != null && !bitmap_content.isRecycled()) {
            drawRect.set(getPaddingLeft(), getPaddingTop(), w
                    - getPaddingRight(), h - getPaddingBottom());
            // With angle 270 and contentAngle 180 the sum is 450, which drawBitmp turns into 90
            // and so swaps its scale axes.
            drawBitmp(canvas, bitmap_content, paint, drawRect, angle + contentAngle);
        }

        if (bitmap_frame != null && !bitmap_frame.isRecycled()) {
            // drawRect is shared, so it is set again for each layer before use.
            drawRect.set(0, 0, w, h);
            drawBitmpCenter(canvas, bitmap_frame, paint, drawRect, angle);
        }

        if (bitmap_new != null && !bitmap_new.isRecycled()) {
            drawRect.set(0, 0, w, h);
            drawBitmpTopRight(canvas, bitmap_new, paint, drawRect, angle);
        }

        if (bitmap_select != null && !bitmap_select.isRecycled()) {
            drawRect.set(getPaddingLeft(), getPaddingTop(), w
                    - getPaddingRight(), h - getPaddingBottom());
            drawBitmp(canvas, bitmap_select, paint, drawRect, angle);
        }

        if (getText() != null) {
            paint.setColor(getCurrentTextColor());
            paint.setShadowLayer(2f, 2f, 2f, 0);
            drawText(canvas, getText().toString(), paint, gravity, angle);
        }
    }

    /**
     * Draws the bitmap at its natural size, centred in rect, then turns it about that centre;
     * nothing is scaled.
     */
    protected void drawBitmpCenter(Canvas canvas, Bitmap bitmap, Paint paint, Rect rect,
                                   int orientation) {
        float centerX = rect.exactCenterX(), centerY = rect.exactCenterY();
        float bitmapWidth = bitmap.getWidth(), bitmapHeight = bitmap.getHeight();
        matrix.reset();
        matrix.setTranslate(centerX - bitmapWidth / 2, centerY - bitmapHeight / 2);
        matrix.postRotate(orientation, centerX, centerY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Places the bitmap flush with rect's top-right corner, inset by the right padding. With right
     * 120, a 30-pixel-wide bitmap and padding 10, x is 80; a bitmap wider than the space is pinned
     * at x = 0. The rotation pivot is the rect's top-right corner.
     */
    protected void drawBitmpTopRight(Canvas canvas, Bitmap bitmap, Paint paint, Rect rect,
                                     int orientation) {
        float cRight = rect.right, cTop = rect.top;
        float bitmapX = cRight - bitmap.getWidth() - getPaddingRight();
        if (bitmapX < 0)
            bitmapX = 0;
        matrix.reset();
        matrix.setTranslate(bitmapX, cTop);
        matrix.postRotate(orientation, cRight, cTop);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Centres the bitmap in rect, turns it about the centre and then stretches it to fill rect
     * exactly, without keeping its aspect ratio.
     */
    protected void drawBitmp(Canvas canvas, Bitmap bitmap, Paint paint, Rect rect,
                             int orientation) {
        float centerX = rect.exactCenterX(), centerY = rect.exactCenterY();
        float containerWitdh = rect.width(), containerHeight = rect.height();
        float bitmapWidth = bitmap.getWidth(), bitmapHeight = bitmap.getHeight();
        float bitmapX = centerX - bitmapWidth / 2, bitmapY = centerY - bitmapHeight / 2;
        float wScale = containerWitdh / bitmapWidth, hScale = containerHeight / bitmapHeight;
        // 90 || 270 rotate
        orientation = (orientation + 360) % 360;
        // After a quarter turn the bitmap's height lies along the container width. A 50x100 bitmap
        // in a 200x100 rect at 90 gets both scales 2, filling 200x100; at 0 it gets 4 and 1.
        if (orientation == 270 || orientation == 90) {
            wScale = containerWitdh / bitmapHeight;
            hScale = containerHeight / bitmapWidth;
        }
        // Order matters: translate to centre, then rotate and scale about the same centre so the
        // result stays centred.
        matrix.reset();
        matrix.setTranslate(bitmapX, bitmapY);
        matrix.postRotate(orientation, centerX, centerY);
        matrix.postScale(wScale, hScale, centerX, centerY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Draws one line centred on (x, y) in a canvas turned about the view centre. Orientations 0
     * and 180 lay the line along the width. Any other angle is treated as a quarter turn, with the
     * line along the height.
     */
    protected void drawText(Canvas canvas, CharSequence text, Paint paint, int gravity,
                            int orientation) {
        if (text == null || text.length() <= 0) {
            return;
        }
        canvas.save();
        // Default position is the view centre, with the baseline half a font height below it.
        float w = getWidth(), h = getHeight(), sw = getStringWidth(text), fh = getFontHeight();
        float x = w / 2, y = h / 2 + fh / 2;
        canvas.rotate(orientation, w / 2, h / 2);

        if (orientation == 0 || orientation == 180) {
            float offset = h / 10;
            if (sw > w) {
                // Keeps roughly as many characters as fit and drops two more to make room for the
                // ellipsis: 20 characters measuring 200 in a width of 100 keep 8, then "...".
                int index = Math.max(0, (int) (text.length() * w / sw) - 2);
                CharSequence newText = text.subSequence(0, index) + "...";
                sw = getStringWidth(newText);
                text = newText;
            }
            if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                y = h - offset;
            } else if ((gravity & Gravity.TOP) == Gravity.TOP) {
                y = fh;
            }
            if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                x = sw / 2;
            } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                x = w - sw / 2;
            }
        } else {
            float offset = w / 10;
            // In the rotated frame the view covers x from w/2 - h/2 to w/2 + h/2 and y from h/2 -
            // w/2 to h/2 + w/2; tX and tY are the offsets that give those edges.
            float tX = h / 2 - (w / 2), tY = h / 2 - (w / 2);
            // Along a quarter turn the available length is the view's height, so the text is
            // checked against h.
            if (sw > h) {
                int index = Math.max(0, (int)(text.length() * h / sw) - 2);
                CharSequence newText = text.subSequence(0, index) + "...";
                sw = getStringWidth(newText);
                text = newText;
            }
            if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                y = h / 2 + w / 2 - offset;
            } else if ((gravity & Gravity.TOP) == Gravity.TOP) {
                y = tY + fh;
            }
            if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                x = sw / 2 - tX;
            } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                x = w + tX - sw / 2;
            }
        }

        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, 0, text.length(), x, y, paint);
        canvas.restore();
    }

    /**
     * Font line height rounded up, plus 2 pixels of spacing: top -20.5 and descent 5.2 give 26 + 2
     * = 28.
     */
    public float getFontHeight() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        return (float)Math.ceil(metrics.descent - metrics.top)  + 2;
    }

    public float getStringWidth(String text) {
        return getPaint().measureText(text);
    }
    
    public float getStringWidth(CharSequence text) {
        return getPaint().measureText(text, 0, text.length());
    }

    /**
     * Measures the view's current text, or returns 0 when there is none.
     */
    public float getStringWidth() {
        String text = (String) getText();
        if (text != null)
            return getPaint().measureText(text);
        return 0f;
    }

}
