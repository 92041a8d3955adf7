package com.cydalin.newpowerselfie.phototaker.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip of hues from left to right, white at the top and black at the bottom fading into the
 * full colour at mid height; a touch reports the colour under the finger.
 */
public class RectangleColorSelectorView extends View {

    private final Paint paint = new Paint();
    private ColorChangeListener listener;

    public RectangleColorSelectorView(Context context) {
        super(context);
    }

    public RectangleColorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorChangeListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    /** The colour at (x, y) of a width x height strip. */
    static int colorAt(float x, float y, int width, int height) {
        // x and y are clamped to the strip, and the size is taken as at least 1. A touch outside
        // the view gives an edge colour, and a zero size does not divide by zero.
        float hue = Math.max(0f, Math.min(1f, x / Math.max(1, width))) * 360f;
        float v = Math.max(0f, Math.min(1f, y / Math.max(1, height)));
        // Upper half: saturation rises 0 to 1 at full value. Lower half: value falls 1 to 0 at
        // full saturation. A quarter of the height gives saturation 0.5 and value 1.
        float[] hsv = {hue, v < 0.5f ? v * 2f : 1f, v < 0.5f ? 1f : (1f - v) * 2f};
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // Each pixel column gets its own gradient of three stops: top, middle and bottom. Every
        // draw builds one shader per column.
        for (int x = 0; x < w; x++) {
            paint.setShader(new LinearGradient(0, 0, 0, h,
                    new int[]{colorAt(x, 0, w, h), colorAt(x, h / 2f, w, h), colorAt(x, h, w, h)},
                    null, Shader.TileMode.CLAMP));
            canvas.drawRect(x, 0, x + 1, h, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            // Up reports as well, so the last colour heard is where the finger lifted.
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onColorChanged(colorAt(event.getX(), event.getY(), getWidth(), getHeight()));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
