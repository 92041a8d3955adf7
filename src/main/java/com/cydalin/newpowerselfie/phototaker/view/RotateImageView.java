package com.cydalin.newpowerselfie.phototaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is turned about its centre against the device orientation, so the icon
 * stays upright as the phone turns.
 */
public class RotateImageView extends ImageView {

    private int degree;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The device orientation in degrees; any value is brought into 0..359. */
    public void setDegree(int degree) {
        // Java's % keeps the sign, so -90 % 360 is -90; adding 360 and taking % again gives 270.
        // This also holds for 720, which gives 0.
        degree = (degree % 360 + 360) % 360;
        // An unchanged angle triggers no redraw.
        if (this.degree != degree) {
            this.degree = degree;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The negative angle undoes the device turn. restore() below keeps the rotation from
        // reaching anything drawn later on this canvas.
        canvas.rotate(-degree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
