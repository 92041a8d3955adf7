/*
 * Draws the tap-to-focus ring over the camera preview and turns the tap into a camera focus area.
 * A tap goes through show, which places and animates the ring via showAt, applyVisibilityAt and
 * layoutAt, converts the screen point into a focus rectangle in sendFocusArea, asks the
 * FocusHandler to autofocus and arms a five-second timeout. If the timeout fires, it swaps to
 * another ring image, tells the CaptureFragment, cancels autofocus and schedules hiding one second
 * later. cancelAll drops both pending runnables. show, showAt and the applyVisibility methods do
 * nothing unless isAutoFocusEnabled passes, and initViews must run before them so focusView
 * exists.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydalin.newpowerselfie.PowerCamApplication;
import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;
import com.cydalin.newpowerselfie.phototaker.camera.FocusArea;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.phototaker.camera.params.CameraParameters;

/**
 * 可用来实现拖动和点击后的焦点显示。
 */
public class FocusIndicator {
    CaptureFragment listener;
    FocusHandler controller;

    /**
     * Reset to 10100 when a focus starts and when the ring is hidden; this class only writes it.
     */
    int focusState = 10100;

    private View parentView;
    ImageView focusView;
    private ImageView innerView;
    boolean animating;

    /**
     * Last tap position in parent-view pixels; initViews seeds it, and centerX/centerY below, with
     * the parent's centre.
     */
    protected float touchX;
    protected float touchY;

    protected float centerX;
    protected float centerY;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this object; the runnables touch views, so that must be the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Hides the ring outright and resets focusState; posted one second after a timeout by
     * scheduleHide.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            focusView.setVisibility(View.GONE);
            focusState = 10100;
        }
    };

    /**
     * Runs five seconds after show unless cancelled: it shows the picture_focus2 ring, queues the
     * hide, notifies the fragment and stops autofocus. controller is used without a null check, so
     * it must be non-null.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            focusView.setBackgroundResource(R.drawable.picture_focus2);
            scheduleHide();
            if (listener != null) {
                listener.onFocusTimeout();
            }
            controller.cancelAutoFocus();
        }
    };

    protected FocusIndicator(CaptureFragment listener, FocusHandler controller, View rootView) {
        this.listener = listener;
        this.controller = controller;
        this.parentView = rootView;
    }

    /**
     * Must run after parentView has been laid out: before that getWidth and getHeight return 0,
     * and the stored tap and centre points become (0, 0).
     */
    protected void initViews() {
        focusView = (ImageView) parentView.findViewById(R.id.focus_indicator);
        innerView = (ImageView) parentView.findViewById(R.id.focus_indicator_inner);

        touchX = parentView.getWidth() * 0.5f;
        touchY = parentView.getHeight() * 0.5f;
        centerX = parentView.getWidth() * 0.5f;
        centerY = parentView.getHeight() * 0.5f;
    }

    /**
     * postDelayed does not remove an earlier post of the same runnable, so two calls queue two
     * hides.
     */
    protected void scheduleHide() {
        handler.postDelayed(hideRunnable, 1000);
    }

    protected void scheduleTimeout() {
        handler.postDelayed(timeoutRunnable, 5000);
    }

    protected void cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Call before the views go away so that no hide or timeout fires against them later.
     */
    protected void cancelAll() {
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Records the tap even when autofocus is not allowed, but only positions the ring, sends the
     * focus area, requests autofocus and arms the timeout when it is.
     */
    protected void show(float x, float y, boolean alwaysOn) {
        touchX = x;
        touchY = y;
        if (isAutoFocusEnabled()) {
            // With alwaysOn false the ring is still positioned but stays hidden, while focus is
            // requested as usual.
            int visibility = alwaysOn ? View.VISIBLE : View.GONE;

            showAt(visibility, x, y);

            sendFocusArea((int) x, (int) y);
            // send auto focus command
            focusState = 10100;
            controller.requestAutoFocus();
            scheduleTimeout();
        }
    }

    /**
     * Only states 2 and 3 change the ring image; any other value leaves it as is, and an
     * OutOfMemoryError while decoding keeps the previous image.
     */
    protected void setBackgroundState(int state) {
        try {
            if (state == 2) {
                focusView.setBackgroundResource(R.drawable.picture_focus3);
            } else if (state == 3) {
                focusView.setBackgroundResource(R.drawable.picture_focus2);
            }
        } catch (OutOfMemoryError e) {
            // no op.
        }
    }

    /**
     * Animates only when showing; hiding clears any running animation without starting a new one.
     */
    protected void updateVisibility(int visibility) {
        boolean shouldAnimate = (visibility == View.VISIBLE);
        applyVisibility(visibility, shouldAnimate);
    }

    /**
     * 显示焦点指示器
     *
     * @param visibility 焦点指示器 visibility
     * @param x 指示器所在x坐标
     * @param y 指示器所在y坐标
     */
    private void showAt(int visibility, float x, float y) {
        if (isAutoFocusEnabled()) {
            boolean shouldAnimate = (visibility == View.VISIBLE);
            // layoutAt expects offsets from the parent's centre, so the tap is shifted here; for
            // example, a tap at (740, 960) in a 1080x1920 view becomes (200, 0).
            applyVisibilityAt(visibility, shouldAnimate, (int) (x - parentView.getWidth() * 0.5f), (int) (y - parentView.getHeight() * 0.5f));
        }
    }

    /**
     * Resets the ring to picture_focus1 every time, so images set by setBackgroundState or the
     * timeout last only until the next call. The current layout position is kept.
     */
    protected void applyVisibility(int visibility, boolean animate) {
        if (isAutoFocusEnabled()) {
            focusView.clearAnimation();
            focusView.setVisibility(visibility);
            try {
                focusView.setBackgroundResource(R.drawable.picture_focus1);
            } catch (OutOfMemoryError e) {
                // no op
            }
            if (animate) {
                Animation anim =
                        AnimationUtils.loadAnimation(PowerCamApplication.getAppContext(), R.anim.focus_anim);
                // The listener only toggles the animating flag that isAnimating returns.
                anim.setAnimationListener(animationListener);
                focusView.startAnimation(anim);
            }
        }
    }

    protected void applyVisibilityAt(int visibility, boolean animate, int x, int y) {
        if (isAutoFocusEnabled()) {
            focusView.clearAnimation();
            focusView.setVisibility(visibility);
            try {
                // The image is set before layoutAt because layoutAt sizes the ring from the
                // background drawable's intrinsic size.
                focusView.setBackgroundResource(R.drawable.picture_focus1);
            } catch (OutOfMemoryError e) {
                // no op
            }
            // 更改指示器所在位置
            layoutAt(x, y);
            if (animate) {
                Animation anim =
                        AnimationUtils.loadAnimation(PowerCamApplication.getAppContext(), R.anim.focus_anim);
                anim.setAnimationListener(animationListener);
                focusView.startAnimation(anim);
            }
        }
    }

    private final Animation.AnimationListener animationListener = new Animation
            .AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
        }
    };

    protected boolean isShowing() {
        return (focusView == null || focusView.getVisibility() == View.VISIBLE);
    }

    protected boolean isAnimating() {
        return animating;
    }

    protected boolean isAutoMode() {
        return (controller.getFocusState() == 1);
    }

    /**
     * The front camera always counts as unsupported. Otherwise the current camera parameters must
     * exist and list the "auto" focus mode.
     */
    private boolean isAutoFocusEnabled() {
        CameraHolder holder = CameraHolder.getInstance();
        if (holder == null) {
            return false;
        }
        if (CameraHolder.isFrontCamera()) {
            // 前摄像头不启用自动对焦
            return false;
        }
        CameraParameters settings = holder.getSettings();
        if (settings != null) {
            return settings.supportsFocusMode("auto");
        }
        return false;

    }

    /**
     * x and y are offsets from the parent's centre. Example: for a 1080x1920 parent, an offset of
     * (200, 0) and a 128-pixel drawable, leftMargin = 540 + 200 - 64 = 676 and topMargin = 960 + 0
     * - 64 = 896, so the ring is centred on the tap. Does nothing before the parent has a size.
     */
    private void layoutAt(int x, int y) {
        int dw = parentView.getWidth();
        int dh = parentView.getHeight();
        if (dw < 1 || dh < 1) {
            return;
        }
        int width;
        int height;
        Drawable d = focusView.getBackground();
        if (d != null) {
            width = d.getIntrinsicWidth();
            height = d.getIntrinsicHeight();
        } else {
            width = height = 128; // Defaults: 128 px
        }
        // Falls back to 128x128 when the intrinsic width is under 10, which includes the -1
        // returned by drawables with no intrinsic size.
        if (width < 10) { // sanity check
            width = height = 128;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        if (params != null) {
            // An offset of exactly (0, 0) uses centre gravity instead of margins; that gives the
            // same position up to rounding.
            if (x == 0 && y == 0) {
                // center
                params.leftMargin = params.rightMargin = 0;
                params.topMargin = params.bottomMargin = 0;
                params.gravity = Gravity.CENTER;
            } else {
                params.leftMargin = dw / 2 + x - width / 2;
                params.rightMargin = 0;
                params.topMargin = dh / 2 + y - height / 2;
                params.bottomMargin = 0;
                params.gravity = Gravity.TOP | Gravity.LEFT;
            }
            focusView.setLayoutParams(params);
        }
    }

    /**
     * Maps a tap in parent-view pixels to a focus rectangle in the ±1000 camera space. The
     * vertical offset from the centre becomes x, and the negated horizontal offset becomes y; both
     * are scaled to preview pixels and then to ±1000. Example: parent 1080x1920, preview
     * 1920x1080, tap (740, 460) gives (-500, -200), which the scale of 1080/1080 leaves unchanged.
     * Multiplying by 1000/960 and 1000/540 with integer truncation gives (-520, -370), so the box
     * is left -620, right -420, top -470, bottom -270.
     */
    protected void sendFocusArea(int x, int y) {
        CameraHolder holder = CameraHolder.getInstance();
        if (holder == null) {
            return;
        }
        CameraParameters settings = holder.getSettings();
        if (settings == null) {
            return;
        }
        // 屏幕坐标旋转到传感器坐标
        int offsetY = y - (parentView.getHeight() / 2);
        y = parentView.getWidth() / 2 - x;
        x = offsetY;
        int dh = parentView.getHeight();
        int dw = parentView.getWidth();
        Size effectsViewSize = settings.getPreviewSize();
        // Compares the view and preview aspect ratios by cross-multiplying, then scales both axes
        // either by preview width over view height or by preview height over view width.
        if (dw * effectsViewSize.width < dh * effectsViewSize.height) {
            x = (x * effectsViewSize.width) / dh;
            y = (y * effectsViewSize.width) / dh;
        } else {
            x = (x * effectsViewSize.height) / dw;
            y = (y * effectsViewSize.height) / dw;
        }
        if (settings != null && effectsViewSize.width != 0) {
            // Normalises against the half preview size; the next lines build a ±100 box whose
            // centre is kept within ±900 so the box stays inside ±1000 near the edges.
            x = 1000 * x / (effectsViewSize.width / 2);
            y = 1000 * y / (effectsViewSize.height / 2);
            x = Math.max(-900, Math.min(900, x));
            y = Math.max(-900, Math.min(900, y));
            FocusArea focusArea = new FocusArea(0, 0, 0, 0, 500);
            focusArea.area.left = x - 100;
            focusArea.area.right = x + 100;
            focusArea.area.top = y - 100;
            focusArea.area.bottom = y + 100;
            focusArea.weight = 1000;
            settings.setFocusAreas(focusArea);
        }
    }

}
