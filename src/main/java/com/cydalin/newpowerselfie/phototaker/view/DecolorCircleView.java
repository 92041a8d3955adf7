/*
 * Fills one anti-aliased circle centred in the view, with the shorter side as its diameter;
 * setColor swaps the paint colour and asks for a redraw.
 */
package com.cydalin.newpowerselfie.phototaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A disc in the colour the colour-pick mode keeps. */
public class DecolorCircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DecolorCircleView(Context context) {
        super(context);
    }

    public DecolorCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int argb) {
        paint.setColor(argb);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 100x60 view the centre is (50, 30) and the radius 30, so the disc touches the top
        // and bottom edges.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
