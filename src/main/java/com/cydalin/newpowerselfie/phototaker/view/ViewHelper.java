package com.cydalin.newpowerselfie.phototaker.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

/** Small view animations and sizing; a null view is left alone. */
public class ViewHelper {

    /** Turns the view about its centre from one angle to another over duration ms, and keeps it there. */
    public static void rotateView(View view, int fromDegrees, int toDegrees, int duration) {
        if (view == null) {
            return;
        }
        // Pivots of 0.5 relative to the view itself put the centre of rotation in the middle of
        // the view.
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        // Fill-after keeps only the drawn result. The view's bounds and touch area stay where the
        // layout put them.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /** Scales the view about its centre over duration ms, and keeps the end scale. */
    public static void scaleView(View view, float fromX, float toX, float fromY, float toY, int duration) {
        if (view == null) {
            return;
        }
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * This sets the layout size in pixels, or to MATCH_PARENT or WRAP_CONTENT. A view without
     * params gets plain ViewGroup.LayoutParams.
     */
    public static void setViewSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        // Setting the params back is what makes the new size take effect in the next layout.
        view.setLayoutParams(params);
    }
}
