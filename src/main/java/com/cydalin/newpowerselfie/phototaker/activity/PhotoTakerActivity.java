package com.cydalin.newpowerselfie.phototaker.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.common.WeakHandler;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.capturemodule.CaptureModule;
import com.cydalin.newpowerselfie.phototaker.capturemodule.ModeChangeListener;
import com.cydalin.newpowerselfie.phototaker.capturemodule.PixelRenderer;
import com.cydalin.newpowerselfie.phototaker.capturemodule.shapes.FrameView;
import com.cydalin.newpowerselfie.phototaker.capturemodule.util.AudioMuter;
import com.cydalin.newpowerselfie.phototaker.view.PreviewSurfaceView;
import com.cydalin.util.Toaster;

/**
 * The camera screen. It hosts the CaptureModule and the fragment of the current mode over the live
 * preview, with the frame drawn above the preview, and passes on what the fragments and panels
 * ask of the screen: overlay, frame, preview layout, silent mode.
 */
public class PhotoTakerActivity extends FragmentActivity implements ModeChangeListener, Handler.Callback {

    /** The mode buttons over the preview and the mode each chooses (CaptureModule.switchMode). */
    private static final int[][] MODE_BUTTONS = {
            {R.id.mode_capture, 0}, {R.id.mode_decolor, 2}, {R.id.mode_tilt, 5}, {R.id.mode_collage, 9}};

    /** Read by TakerResultReceiver, which hands share results to the mode fragment. */
    CaptureModule captureController;

    private PreviewSurfaceView previewView;
    private FrameLayout frameLayout;
    private View overlay;
    private View touchArea;
    private View mask;
    private FrameView frameView;
    private AudioMuter audioMuter;
    private TakerResultReceiver resultReceiver;
    private final Handler handler = new WeakHandler(this);
    private boolean switchingFrame;
    private int previewWidth;
    private int previewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phototaker);
        previewView = (PreviewSurfaceView) findViewById(R.id.camera_preview);
        frameLayout = (FrameLayout) findViewById(R.id.layout_frame);
        overlay = findViewById(R.id.view_black);
        touchArea = findViewById(R.id.touch_rectangle);
        mask = findViewById(R.id.mask_imageview);

        audioMuter = new AudioMuter((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        // The saved silent preference (default off) is applied before any capture can happen.
        setSilentMode(SharedPrefsUtil.getBoolean("silent", false));

        captureController = new CaptureModule();
        // The renderer goes on the preview before the mode fragment is made: the fragment takes
        // its touch handling from the preview view.
        captureController.attachPreview(previewView);
        captureController.captureSettings.setPreviewViews((SurfaceView) findViewById(R.id.unused_camera_preview), previewView);
        // Both settings post their events to this activity's handler; handleMessage reads the
        // codes.
        captureController.captureSettings.setHandler(handler);
        captureController.cameraSettings.setHandler(handler);
        captureController.addModeListener(this);
        // Each listener captures its own button row, so it switches to that row's mode.
        for (final int[] button : MODE_BUTTONS) {
            findViewById(button[0]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    captureController.switchMode(button[1]);
                }
            });
        }
        // A caller waiting for a picture (IMAGE_CAPTURE) gets it from the collage mode, the mode
        // that answers callers; it stays in that mode.
        boolean forCaller = getCallingActivity() != null;
        findViewById(R.id.layout_modes).setVisibility(forCaller ? View.GONE : View.VISIBLE);
        // Otherwise the last saved mode is used, defaulting to 0, the capture button's mode.
        captureController.switchMode(forCaller ? 9 : SharedPrefsUtil.getInt("capture_mode", 0));

        resultReceiver = new TakerResultReceiver(this);
        IntentFilter filter = new IntentFilter("notification_shared");
        // RECEIVER_NOT_EXPORTED exists from API 33 on and keeps other apps from sending this
        // broadcast.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(resultReceiver, filter);
        }

        // The touch-shot area follows its preference from the first frame.
        updateCameraLevel();
    }

    /** The mode fragment has its views once the activity has started: the preview is laid out then. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        layoutPreview();
    }

    /**
     * Back from another screen (the preview): the mode is made again, since its fragment stopped
     * its loops (the colour picker's sampling) when it was paused.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        captureController.switchMode(captureController.getCurrentMode());
    }

    /**
     * Puts the fragment of the new mode in place of the old one, marks the mode's button and gives
     * the fragment the preview's size.
     */
    @Override
    public void onModeChanged() {
        // Allowing state loss lets the mode be replaced after the state is saved, as in onRestart.
        // The swap is then not kept in the saved state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_cover, captureController.captureEngine)
                .commitAllowingStateLoss();
        // Runs the replace now, so the new fragment exists before the buttons are marked and the
        // size is passed on.
        getSupportFragmentManager().executePendingTransactions();
        for (int[] button : MODE_BUTTONS) {
            findViewById(button[0]).setSelected(button[1] == captureController.getCurrentMode());
        }
        // The size stays 0 until layoutPreview has run; the fragment gets it from there instead.
        if (previewWidth != 0) {
            captureController.setPreviewSize(previewWidth, previewHeight);
        }
    }

    /**
     * 1: the preview started, so the controls follow the opened camera (flash modes, zoom); 8: no
     * camera could be opened; 4: the phone was shaken in continuous focus mode, so focus again.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                captureController.captureEngine.refreshLayout();
                break;
            case 8:
                // The screen finishes because it has nothing to show without a camera.
                Toaster.showToast(R.string.common_no_camera, 1);
                finish();
                break;
            case 4:
                captureController.cameraSettings.requestAutoFocus();
                break;
            default:
                break;
        }
        // Every message counts as handled, unknown codes included.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureController.resumePreview();
    }

    @Override
    protected void onPause() {
        captureController.pausePreview();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver in onCreate.
        unregisterReceiver(resultReceiver);
        captureController.release();
        if (frameView != null) {
            frameView.release();
        }
        restoreAudio();
        super.onDestroy();
    }

    /** Back closes an open panel first. */
    @Override
    public void onBackPressed() {
        if (captureController.isEngineReady()) {
            captureController.clearOverlay();
        } else {
            super.onBackPressed();
        }
    }

    /** The camera and volume keys are shutters. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Only the first key-down fires, so a held key does not repeat the action.
                if (event.getRepeatCount() == 0) {
                    captureController.stopEngine();
                }
                // The event is consumed even on repeats, so these keys never reach the system
                // volume control here.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /** The black cover over the preview: the shutter flash. */
    public void setOverlayVisible(boolean visible) {
        overlay.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * With scaled, a copy of the frame as drawn over the preview, for the photo; null without a
     * frame. Without, a collage cell: the preview as the renderer last drew it, at the preview's
     * size, with the frame drawn over it; null before a frame is drawn.
     */
    public Bitmap captureFrameBitmap(boolean scaled) {
        if (scaled) {
            return frameView == null ? null : frameView.getBitmap(true);
        }
        Bitmap cell = captureController.renderer instanceof PixelRenderer
                ? ((PixelRenderer) captureController.renderer).getFrameBitmap(previewWidth, previewHeight) : null;
        Bitmap frame = frameView == null ? null : frameView.getBitmap(false);
        // A recycled frame cannot be drawn; in that case the cell is returned without it.
        if (cell != null && frame != null && !frame.isRecycled()) {
            // The frame is scaled to fill the whole cell, whatever its own size.
            new Canvas(cell).drawBitmap(frame, null, new Rect(0, 0, previewWidth, previewHeight), null);
        }
        return cell;
    }

    /**
     * The preview covers the screen, as the modes take it (colour pick, focus, 1:1 touches); the
     * picture kept is the box of the screen width in the ratio of pref preview_aspect_ratio (1:1
     * or 4:3) at the centre, where the frame, the touch-shot area and the modes' overlays lie. In
     * 1:1 the mask blacks out the preview around the box.
     */
    public void layoutPreview() {
        int width = ScreenUtil.getScreenWidth();
        // Any value other than "4:3" counts as square; the default is "1:1".
        boolean square = !"4:3".equals(SharedPrefsUtil.getString("preview_aspect_ratio", "1:1"));
        // For example, a width of 1080 gives a height of 1080 in 1:1 and 1440 in 4:3.
        int height = square ? width : width * 4 / 3;
        touchArea.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        mask.setVisibility(square ? View.VISIBLE : View.GONE);
        // The frame is rebuilt only when the box size changes, since FrameView takes the size when
        // it is created.
        if (width != previewWidth || height != previewHeight) {
            previewWidth = width;
            previewHeight = height;
            showFrame(SharedPrefsUtil.getInt("frame_type_id", 1), false, 0);
        }
        // The size is passed to the controller every time, even when it is unchanged.
        captureController.setPreviewSize(width, height);
    }

    public boolean isSwitchingFrame() {
        return switchingFrame;
    }

    /**
     * Replaces the frame over the preview. With animate the new frame slides in, from below for
     * direction 1 (next) and from above for 2 (previous).
     */
    public void switchFrame(int frameType, boolean animate, int direction) {
        showFrame(frameType, animate, direction);
    }

    private void showFrame(int frameType, boolean animate, int direction) {
        // The old frame is removed and released first, so only one frame view exists at a time.
        if (frameView != null) {
            frameLayout.removeView(frameView);
            frameView.release();
        }
        // Converts a percentage to 0 to 255. The default 50 gives 127, since 127.5 is truncated.
        int alpha = (int) (SharedPrefsUtil.getInt("frame_alpha", 50) / 100.0f * 255);
        // Maps 0 to 100 percent onto a scale of 1/3 to 1: 100 gives 1.0, 50 gives 2/3 and 0 gives
        // 1/3.
        float scale = SharedPrefsUtil.getInt("frame_size", 100) / 100.0f * 2.0f / 3.0f + 1.0f / 3.0f;
        frameView = new FrameView(this, frameType, captureController.captureEngine, alpha, scale, previewWidth, previewHeight);
        frameLayout.addView(frameView, new FrameLayout.LayoutParams(previewWidth, previewHeight, Gravity.CENTER));
        // Direction 0 means no slide even when animate is set, and switchingFrame stays false.
        if (animate && direction != 0) {
            switchingFrame = true;
            TranslateAnimation slide = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, direction == 1 ? 1f : -1f, Animation.RELATIVE_TO_SELF, 0f);
            slide.setDuration(300);
            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // isSwitchingFrame reports true only for the 300 ms of the slide.
                    switchingFrame = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            frameView.startAnimation(slide);
        }
    }

    /** Shows the touch-shot area while pref camera_level_touch (shoot on a tap) is on. */
    public void updateCameraLevel() {
        touchArea.setVisibility(SharedPrefsUtil.getBoolean("camera_level_touch", false) ? View.VISIBLE : View.GONE);
    }

    public void setSilentMode(boolean silent) {
        audioMuter.setMuted(silent);
    }

    public void restoreAudio() {
        audioMuter.restore();
    }

    public void setFrameScale(float scale) {
        if (frameView != null) {
            frameView.setFrameScale(scale);
        }
    }

    public void setFrameAlpha(int alpha) {
        if (frameView != null) {
            frameView.setFrameAlpha(alpha);
        }
    }

    public void setFrameTint(int red, int green, int blue) {
        if (frameView != null) {
            frameView.setRgb(red, green, blue);
        }
    }
}
