/*
 * A view that paints the current frame over its normal content. The constructor builds the frame
 * through FrameFactory and gives it the size, alpha, scale and this view, so the frame can ask for
 * redraws. The first non-null layout params then resize the frame to the laid-out size. The
 * colour, alpha and scale setters change the frame and invalidate the view. draw lets the frame
 * paint after the view's own content, and release frees the frame's bitmaps.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.shapes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.newpowerselfie.phototaker.capturemodule.CaptureFragment;

public class FrameView extends View {

    private boolean layoutApplied;
    private int frameType;
    private BaseFrame frame;
    private CaptureFragment callback;


    public FrameView(Context context, int frameType, CaptureFragment callback, int alpha, float scale, int width, int height) {
        super(context);
        this.frameType = frameType;
        this.callback = callback;
        frame = FrameFactory.create(frameType);
        if (frame != null) {
            // Size is set before scale, so initShape first runs with scale 0. setScale then
            // rebuilds the geometry, because width and height are already known by then.
            frame.setSize(width, height);
            frame.setAlpha(alpha);
            frame.setScale(scale);
            frame.setView(this);
        }
        layoutApplied = false;
    }

    public void release() {
        if (frame != null) {
            frame.recycle();
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Only the first non-null params resize the frame. Later params reach the view but leave
        // the frame at its first size.
        if (!layoutApplied &&params != null && frame != null) {
            frame.setSize(params.width, params.height);
            layoutApplied = true;
        }
        super.setLayoutParams(params);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (frame != null) {
            frame.drawFrame(canvas);
        }
    }

    public void setRgb(int red, int green, int blue) {
        if (frame != null) {
            frame.setRgb(red, green, blue);
            frame.invalidateView();
        }
    }

    public void setFrameAlpha(int a) {
        if (frame != null) {
            frame.setAlpha(a);
            frame.invalidateView();
        }
    }

    public void setFrameScale(float scale) {
        if (frame != null) {
            frame.setScale(scale);
            frame.invalidateView();
        }
    }

    /**
     * The flag is passed on as getBitmap's copy argument.
     */
    public Bitmap getBitmap(boolean scaled) {
        return frame.getBitmap(scaled);
    }
}
