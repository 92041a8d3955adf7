/*
 * Draws a white ring that a linear animator sweeps from 0 to 360 degrees over a set time. It calls
 * the listener when a run finishes on its own, and not when it is stopped or restarted. The stroke
 * scales with the view's size.
 */
package com.cydalin.newpowerselfie.phototaker.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** A ring that fills once over a given time, then tells its listener (the interval shot timer). */
public class CircleProgress extends View {

    /** Told on the UI thread when a ring has filled. */
    public interface CartoomEndListener {
        void cartoomEnd();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * May be null, in which case a finished ring tells no one.
     */
    private CartoomEndListener listener;
    private ValueAnimator animator;
    /**
     * The arc drawn so far, in degrees from 0 to 360.
     */
    private float sweep;

    public CircleProgress(Context context) {
        super(context);
        init();
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    public void setCartoomEndListener(CartoomEndListener listener) {
        this.listener = listener;
    }

    /** Fills the ring over duration ms; a ring already running starts again. */
    public void startCartoom(int duration) {
        // Cancelling the old animator first keeps it from calling the listener for a ring that was
        // replaced.
        stopCartoom();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(duration);
        // Linear timing, so half the duration gives a 180-degree arc.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweep = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator.cancel calls onAnimationCancel and then onAnimationEnd. This flag,
            // held separately by each animator, keeps a stopped ring from looking finished.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.cartoomEnd();
                }
            }
        });
        animator.start();
    }

    /** Stops the ring without telling the listener, and empties it. */
    public void stopCartoom() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resetting the sweep empties the ring on the next draw.
        sweep = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the smaller side. For example, a 200 by 100 view gets a 10 px
        // stroke.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        // The stroke is centred on the oval, so insetting by a full stroke keeps it inside the
        // view. In the 200 by 100 example the bounds are 10, 10, 190, 90, which draws an oval.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // Starting at -90 degrees puts the start at the top, and a positive sweep runs clockwise.
        canvas.drawArc(bounds, -90f, sweep, false, paint);
    }
}
