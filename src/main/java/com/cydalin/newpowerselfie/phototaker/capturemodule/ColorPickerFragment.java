/*
 * Lets the user place a circle on the preview to choose a color point, then feeds that point and a
 * set of color channels to the effect controller as DecolorParams. Touches move the circle, and
 * updateColorData turns its position into percentages of the scaled preview. While unlocked, a
 * Handler loop every 100 ms passes colorArgs to the shared DecolorParams and repaints the color
 * circle. Pressing the pick button locks the color, saves the channels to preferences, parks the
 * circle on the button and stops the loop. The mode button switches the effect type between 63 and
 * 75, and buildPhotoTask copies the channels and percentages into each captured ImageItem.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.phototaker.camera.params.CameraParameters;
import com.cydalin.newpowerselfie.phototaker.view.DecolorCircleView;
import com.cydalin.newpowerselfie.phototaker.view.ViewHelper;

public class ColorPickerFragment extends CaptureFragment implements Handler.Callback {

    private static final String KEY_TMP_DECOLOR = "key_tmp_decolor";
    private static final int MSG_REFRESH_COLOR_PICKER = 2401;
    private static final int MSG_CENTER_DECOLOR_CIRCLE = 2402;

    private RelativeLayout containerLayout;
    private ImageView toggleButton;
    private DecolorCircleView colorCircle;
    private ImageView pickButton;
    private LinearLayout circleLayout;
    private ImageView rotatingImage;

    /**
     * Channel values in the order blue, green, red, tolerance, as read by pushColorData,
     * updateColorData and the color packing in handleMessage.
     */
    private int[] colorArgs;
    /**
     * When true, touches do not move the circle, position changes do not recompute the
     * percentages, and the refresh loop stops rescheduling itself.
     */
    private boolean colorLocked;
    /**
     * Last computed position as percentages of the scaled preview; pushColorData and
     * buildPhotoTask reuse these while the color is locked.
     */
    private float percentX;
    private float percentY;

    /**
     * Circle center in rootView pixels, set only by positionCircle.
     */
    private int centerX;
    private int centerY;
    private int captureMode; // effect type id passed to the effect controller

    /**
     * Circle diameter, one tenth of the smaller preview side; 0 means it has not been sized yet,
     * which refreshLayout checks.
     */
    private int circleSize;

    protected DecolorParams colorData;

    public ColorPickerFragment() {
    }

    public static Fragment newInstance3(CaptureModule previewSource) {
        ColorPickerFragment fragment = new ColorPickerFragment();
        fragment.previewSource = previewSource;
        return fragment;
    }

    @Override
    public int getSceneMode() {
        return 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.color_pick, container, false);
        previewController = new TouchGestureHandler(previewSurface, this);
        colorArgs = new int[4];
        colorLocked = false;
        captureMode = 63;
        colorData = new DecolorParams();
        initViews();
        effectController.setEffectTypeId(captureMode);

        // colorLocked was reset just above, so this takes the unlocked path: it computes data from
        // the current center and starts the refresh loop after one second.
        if (!colorLocked) {
            updateColorData(centerX, centerY);
            handler.sendEmptyMessageDelayed(MSG_REFRESH_COLOR_PICKER, 1000);
        } else {
            pushColorData(colorArgs);
            handler.removeMessages(MSG_REFRESH_COLOR_PICKER);
        }

        // captureMode was set to 63 just above, so the mode button starts unselected here.
        if (captureMode == 75) {
            toggleButton.setSelected(true);
        } else {
            toggleButton.setSelected(false);
        }
        previewSource.setLastMode(previewSource.getCurrentMode());
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the spinner and both pending messages so that the handler does not update views
        // while the fragment is paused.
        rotatingImage.clearAnimation();
        handler.removeMessages(MSG_REFRESH_COLOR_PICKER);
        handler.removeMessages(MSG_CENTER_DECOLOR_CIRCLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        startRotatingAnimation();
        if (!colorLocked) {
            // Removing before sending leaves only one pending refresh, so resuming several times
            // does not start parallel loops.
            handler.removeMessages(MSG_REFRESH_COLOR_PICKER);
            handler.sendEmptyMessageDelayed(MSG_REFRESH_COLOR_PICKER, 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setButtonDegrees(int labelDegree, int labelRotateDegree, int duration) {
        super.setButtonDegrees(labelDegree, labelRotateDegree, duration);

        // The buttons turn opposite to the label angles: a labelDegree of 90 gives 270.
        int reverse = 360 - labelDegree;
        int labelDeg = 360 - labelRotateDegree;

        ViewHelper.rotateView(toggleButton, reverse, labelDeg, duration);
        ViewHelper.rotateView(pickButton, reverse, labelDeg, duration);
    }

    @Override
    public void refreshLayout() {
        super.refreshLayout();
        lastWidth = getPreviewWidth();
        lastHeight = getPreviewHeight();
        // Resizes only on the first layout or after the preview size changes; for example, a
        // 1080x1920 preview gives a 108-pixel circle, which is then centered.
        if (circleSize == 0 || isPreviewSizeChanged()) {
            int x = 0;
            int y = 0;
            circleSize = Math.min(lastWidth, lastHeight) / 10;
            positionCircle(x, y, circleSize, circleSize, true);
            startRotatingAnimation();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        containerLayout = (RelativeLayout) rootView.findViewById(R.id.cl_control_panel);
        toggleButton = (ImageView) rootView.findViewById(R.id.btn_select_mode);
        toggleButton.setOnClickListener(this);

        colorCircle = (DecolorCircleView) rootView.findViewById(R.id.cc_color_pick);

        pickButton = (ImageView) rootView.findViewById(R.id.btn_pick_color);
        pickButton.setOnClickListener(this);

        circleLayout = (LinearLayout) rootView.findViewById(R.id.cl_circle_indicator);
        rotatingImage = (ImageView) rootView.findViewById(R.id.iv_rotating_x);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) containerLayout.getLayoutParams();
        params.bottomMargin = ScreenUtil.dpToPx(80) + ScreenUtil.dpToPx(5);
        containerLayout.setLayoutParams(params);

        // If the preview is already measured, the circle is sized and centered here; otherwise
        // refreshLayout does it once circleSize is still 0.
        lastWidth = getPreviewWidth();
        lastHeight = getPreviewHeight();
        if (lastWidth != 0 && lastHeight != 0) {
            int x = 0;
            int y = 0;
            circleSize = Math.min(lastWidth, lastHeight) / 10;
            positionCircle(x, y, circleSize, circleSize, true);
            startRotatingAnimation();
        }
    }

    /**
     * Clears any running animation first so that repeated calls do not stack; the image spins once
     * per second, around its center, without end.
     */
    private void startRotatingAnimation() {
        rotatingImage.clearAnimation();

        // Do rotating animation
        RotateAnimation ra = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        ra.setDuration(1000);
        ra.setRepeatCount(Animation.INFINITE);
        ra.setInterpolator(getActivity(), android.R.anim.linear_interpolator);
        rotatingImage.startAnimation(ra);
    }

    /**
     * With devicePreview true, the given coordinates are ignored and the circle is centered in
     * rootView; with false, the margins put its center on the given point, so a centerX of 500
     * with width 108 gives a leftMargin of 446.
     */
    private void positionCircle(int centerX, int centerY, int width, int height, boolean devicePreview) {
        if (!devicePreview) {
            this.centerX = centerX;
            this.centerY = centerY;
        } else {
            this.centerX = rootView.getWidth() / 2;
            this.centerY = rootView.getHeight() / 2;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                width, height);
        if (params != null) {
            if (!devicePreview) {
                params.gravity = Gravity.LEFT | Gravity.TOP;
                params.leftMargin = centerX - width / 2;
                params.topMargin = centerY - height / 2;
            } else {
                params.gravity = Gravity.CENTER;
            }
            params.width = width;
            params.height = height;
            circleLayout.setLayoutParams(params);
        }

        // Skipped while locked, so moving the circle onto the pick button after locking keeps the
        // stored percentages.
        if (!colorLocked) {
            updateColorData(this.centerX, this.centerY);
        }
    }

    /**
     * Does nothing if there is no camera holder or no settings; the parameter centerX is mirrored
     * here only, and the field keeps its value.
     */
    private void updateColorData(int centerX, int centerY) {
        CameraHolder cameraHolder = CameraHolder.getInstance();
        if (cameraHolder != null) {
            CameraParameters params = cameraHolder.getSettings();
            if (params != null) {
                centerX = rootView.getWidth() - centerX;

                // Viewport size
                int height = rootView.getHeight();
                int width = rootView.getWidth();

                // Scale preview size to match viewport aspect ratio
                Size previewSize = params.getPreviewSize();
                int previewWidth = previewSize.width;
                int previewHeight = previewSize.height;

                int scaledWidth, scaledHeight;
                // Scales the preview to cover the viewport, with the preview width set against the
                // viewport height. For a 1080x2160 viewport and a 1920x1080 preview, 2073600 <
                // 2332800, so scaledWidth = 1080*2160/1920 = 1215 and scaledHeight = 2160.
                if (previewWidth * width < previewHeight * height) {
                    scaledWidth = previewHeight * height / previewWidth;
                    scaledHeight = height;
                } else {
                    scaledHeight = previewWidth * width / previewHeight;
                    scaledWidth = width;
                }
                // Offsets of the visible area inside the scaled preview: in the example, startX =
                // (1215-1080)/2 = 67 and startY = 0.
                int startY = (scaledHeight - height) / 2;
                int startX = (scaledWidth - width) / 2;


                // In the example, a touch at 540,1080 is mirrored to x 540 and gives percentX =
                // 607*100/1215, about 49.96, and percentY = 50.
                percentY = (startY + centerY) * 100.0f / scaledHeight;
                percentX = (startX + centerX) * 100.0f / scaledWidth;

                colorData.yPercent = percentY;
                colorData.xPercent = percentX;
                colorData.blue = colorArgs[0];
                colorData.green = colorArgs[1];
                colorData.red = colorArgs[2];
                colorData.tolerance = colorArgs[3];

                effectController.setDecolorParams(colorData);
            }
        }
    }

    /**
     * Sends the stored percentages without reading the layout or camera, which is how a locked
     * pick keeps its values when the mode changes.
     */
    private void pushColorData(int[] colorArgs) {
        colorData.yPercent = percentY;
        colorData.xPercent = percentX;
        colorData.blue = colorArgs[0];
        colorData.green = colorArgs[1];
        colorData.red = colorArgs[2];
        colorData.tolerance = colorArgs[3];

        effectController.setDecolorParams(colorData);
    }

    /**
     * Joins the channels with commas, so {10,20,30,40} is stored as "10,20,30,40"; a null array
     * writes nothing.
     */
    private void saveColorArgs(int[] colorArgs) {
        if (colorArgs != null) {
            String strArgs = "";
            for (int i = 0; i < colorArgs.length; i++) {
                strArgs += colorArgs[i];
                if (i < colorArgs.length - 1) {
                    strArgs += ",";
                }
            }

            SharedPrefsUtil.putString(KEY_TMP_DECOLOR, strArgs);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_mode:
                v.setSelected(!v.isSelected());
                // The selected state chooses effect type 75, and the unselected state chooses 63.
                if (v.isSelected()) {
                    captureMode = 75;
                } else {
                    captureMode = 63;
                }
                effectController.setEffectTypeId(captureMode);
                // The new effect type gets the current parameters again: the saved values when
                // locked, or a fresh calculation from the circle position when not.
                if (colorLocked) {
                    pushColorData(colorArgs);
                } else {
                    updateColorData(centerX, centerY);
                }
                break;
            case R.id.btn_pick_color:
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    // The lock is set before the circle moves, so centerOnPickButton does not
                    // overwrite the picked percentages.
                    colorLocked = true;
                    pushColorData(colorArgs);
                    saveColorArgs(colorArgs);
                    centerOnPickButton();
                    handler.removeMessages(MSG_REFRESH_COLOR_PICKER);
                } else {
                    colorLocked = false;
                    // Unlocking first lets the centered circle recompute its color data, and the
                    // refresh loop restarts at once instead of after a delay.
                    positionCircle(0, 0, circleSize, circleSize, true);
                    handler.sendEmptyMessage(MSG_REFRESH_COLOR_PICKER);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public boolean onTouch(MotionEvent event, View view) {
        // Only touches on the preview surface are handled; the method returns false in every case,
        // so the event is never marked as consumed here.
        if (view == previewSurface) {
            setTouchListener((CaptureModuleBase) null);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!colorLocked) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        positionCircle(x, y, circleSize, circleSize, false);
                        // Enlarges the circle from 1x to 2x over 100 ms while the finger is down.
                        ViewHelper.scaleView(circleLayout, 1.0f, 2.0f, 1.0f,
                                2.0f, 100);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!colorLocked) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                    }
                // ACTION_UP has no break, so it falls through here and shrinks the circle back to
                // 1x over 500 ms.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    if (!colorLocked) {
                        ViewHelper.scaleView(circleLayout, 2.0f, 1.0f, 2.0f,
                                1.0f, 500);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!colorLocked) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        positionCircle(x, y, circleSize, circleSize, false);
                        rootView.invalidate();
                    }
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY, View view) {
        return false;
    }

    @Override
    public boolean onSingleTap(MotionEvent e, View view) {
        if (view == previewSurface) {
            setTouchListener((CaptureModuleBase) null);
            updateZoomBar(false);
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_COLOR_PICKER:
                // The shared DecolorParams gets colorArgs only when an instance exists; the
                // repaint below runs either way.
                if (DecolorParams.getInstance() != null) {
                    DecolorParams.getInstance().applyArgs(colorArgs);
                }
                // Pack the picked channels into a color with fixed alpha
                int color = ((colorArgs[0] << 0) | (colorArgs[1] << 8)
                        | (colorArgs[2] << 16) | 0xAA000000);
                // Channel 0 fills the low byte, channel 1 the next and channel 2 the one above,
                // with alpha 0xAA: {10,20,30} gives 0xAA1E140A.
                colorCircle.setColor(color);
                if (!colorLocked) {
                    // The loop runs every 100 ms and ends on its own once the color is locked.
                    handler.sendEmptyMessageDelayed(MSG_REFRESH_COLOR_PICKER, 100);
                }
                break;
            case MSG_CENTER_DECOLOR_CIRCLE:
                centerOnPickButton();
                color = ((colorArgs[0] << 0) | (colorArgs[1] << 8)
                        | (colorArgs[2] << 16) | 0xAA000000);
                colorCircle.setColor(color);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
        // Returns true for every message, including those passed to the superclass.
        return true;
    }

    private void centerOnPickButton() {
        int[] location = new int[2];
        // The button center is taken in screen coordinates and passed as the circle center with
        // absolute placement.
        pickButton.getLocationOnScreen(location);
        int pickButtonX = location[0];
        int pickButtonY = location[1];
        positionCircle(
                pickButtonX + pickButton.getWidth() / 2,
                pickButtonY + pickButton.getHeight() / 2,
                circleSize, circleSize, false);
    }

    @Override
    public void onCaptureStarted() {
        super.onCaptureStarted();
        // The circle is hidden while the shot is taken; finishCapture shows it again and restarts
        // the spinner.
        circleLayout.setVisibility(View.GONE);
        rotatingImage.clearAnimation();
    }

    @Override
    public void onCaptureFinished() {
        super.onCaptureFinished();
    }

    @Override
    public void onPictureTaken(byte[] jpegData, CameraHolder camera) {
        ImageItem job = buildPhotoTask();
        job.setCallback(this);
        // The JPEG bytes are loaded into the job with the front-camera flag; only a successful
        // import is queued.
        if (job.importBytes(context, jpegData, CameraHolder.isFrontCamera())) {
            ImageManager.getInstance().enqueue(job);
        } else {
            finishCapture(true, false);
        }
    }

    @Override
    protected void finishCapture(boolean error, boolean preview) {
        super.finishCapture(error, preview);
        circleLayout.setVisibility(View.VISIBLE);
        startRotatingAnimation();
    }

    @Override
    protected ImageItem buildPhotoTask() {
        boolean saveOriginal = SharedPrefsUtil.getBoolean("save_original_photo", true);
        boolean skipEffects = SharedPrefsUtil.getBoolean("preview", false);
        boolean timeStamp = SharedPrefsUtil.getBoolean("time_stamp", false);

        ImageItem job = ImageItem.create();
        int effectType = CameraHolder.isFrontCamera() ? 1 : 0;
        job.filterId = effectType;
        job.rotation = photoRotation;
        job.orientation = orientation;
        job.skipEffects = skipEffects;
        job.timeStamp = timeStamp;
        job.setSaveCopy(saveOriginal);
        // The channels go into a new array, so later picks do not change a job already queued.
        job.colorArgs = new int[4];
        job.colorArgs[0] = colorArgs[0];
        job.colorArgs[1] = colorArgs[1];
        job.colorArgs[2] = colorArgs[2];
        job.colorArgs[3] = colorArgs[3];
        // The axes are swapped in the job: the vertical percentage goes into centerX and the
        // horizontal one into centerY.
        job.centerX = percentY;
        job.centerY = percentX;
        job.effectType = effectController.effectTypeId;

        return job;
    }
}
