/*
 * Owns the camera-side objects of the capture screen and rebuilds the mode-specific parts each
 * time the capture mode changes. The constructor creates the focus handler and preview manager,
 * chooses a pixel or no-op renderer, starts ImageManager and subscribes to device rotation.
 * switchMode builds new effect settings, a new two-buffer frame pool and the fragment for the
 * mode. applyModeToEngine then links all of them so that engine, renderer and preview manager
 * share one pool and one settings object. Listeners are told of the change afterwards. release
 * tears this down in roughly the reverse order, and pause and resume run camera work on their own
 * threads.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.os.Handler;
import android.view.ViewGroup;

import com.cydalin.newpowerselfie.PowerCamApplication;
import com.cydalin.newpowerselfie.common.DeviceOrientationListener;
import com.cydalin.newpowerselfie.common.RotationCallback;
import com.cydalin.newpowerselfie.helper.DigitUtils;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.crypto.FilterManager;
import com.cydalin.newpowerselfie.phototaker.view.PreviewSurfaceView;
import com.cydalin.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class CaptureModule implements RotationCallback {

    /**
     * Holds mode 9, the mode whose case builds CollageCaptureFragment and the only one that
     * enables the frame pool.
     */
    public static final ArrayList specialModes = new ArrayList();

    /**
     * Settings of the current mode; switchMode always stores a CaptureEffectSettings here.
     */
    public ConfigNotifier captureParams;
    /**
     * Two-buffer pool shared by the engine, the renderer and the preview manager. It is replaced
     * on every switch and nulled by release.
     */
    public FrameBufferPool modeStatus;
    public final FocusHandler cameraSettings;
    public final CameraPreviewManager captureSettings;
    public BaseEffectRenderer renderer;
    /**
     * Fragment for the current mode; null until the first switchMode, and methods below that call
     * it need that switch first.
     */
    public CaptureFragment captureEngine;
    /**
     * A HashSet, so registering the same listener twice has no effect. The set is emptied by
     * release.
     */
    private final HashSet modeListeners = new HashSet();
    private final DeviceOrientationListener appState;
    private PreviewSurfaceView previewView;
    /**
     * -1 until the first switchMode, so a first switch to any other mode passes the change check.
     */
    private int currentMode = -1;
    private int lastMode = -1;
    private int previewWidth;
    private int previewHeight;
    private int currentCamera = -1;

    static {
        specialModes.add(Integer.valueOf(9));
    }

    public CaptureModule() {
        this.cameraSettings = new FocusHandler(PowerCamApplication.getAppContext());
        this.captureSettings = new CameraPreviewManager();
        // Both device checks lead to the pixel renderer. The no-op renderer is used only when
        // neither check passes.
        if (DeviceUtil.supportsPixelRenderer(PowerCamApplication.getAppContext())) {
            this.renderer = new PixelRenderer();
        } else if (DeviceUtil.allowsPixelRenderer(PowerCamApplication.getAppContext())) {
            this.renderer = new PixelRenderer();
        } else {
            this.renderer = new NoopRenderer();
        }

        // ImageManager is started here and stopped in release, and its listener is cleared there
        // too.
        ImageManager.getInstance().start();
        this.appState = PowerCamApplication.getInstance().getOrientationListener();
        this.appState.addListener(this);
    }

    /**
     * switchMode passes this view to every new engine, so attaching it before the first switch
     * lets the engine receive it; an engine wired earlier gets null.
     */
    public void attachPreview(PreviewSurfaceView view) {
        this.previewView = view;
        this.previewView.setRenderer(this.renderer);
    }

    /**
     * Detaches this module from every shared service and frame consumer; afterwards renderer and
     * modeStatus are null, so switchMode must not be called again.
     */
    public void release() {
        this.cameraSettings.setHandler((Handler) null);
        ImageManager.getInstance().setListener((ProcessListener) null);
        ImageManager.getInstance().stop();
        this.appState.removeListener(this);
        this.modeListeners.clear();
        if (this.renderer != null) {
            this.renderer.setRenderCallback((FrameBufferPool) null);
            // With its frame callback removed, the renderer is resumed, one render is requested if
            // a view is attached, and then it is paused and dropped.
            this.renderer.onResume();
            if (this.previewView != null) {
                this.previewView.requestRender();
            }

            this.renderer.onPause();
            this.renderer = null;
        }

        if (this.captureEngine != null) {
            this.captureEngine.setFrameListener((FrameBufferPool) null);
        }

        if (this.captureSettings != null) {
            this.captureSettings.setRenderer((FrameBufferPool) null);
            this.captureSettings.clearFrameBuffer();
        }

        this.modeStatus = null;
    }

    /**
     * Only overwrites the value; nothing is rebuilt, but it changes what switchMode's same-mode
     * check compares against.
     */
    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }

    public int getCurrentMode() {
        return this.currentMode;
    }

    public void setLastMode(int lastMode) {
        this.lastMode = lastMode;
    }

    public int getLastMode() {
        return this.lastMode;
    }

    public void switchMode(int mode) {
        // A switch to the mode already current runs again only when DigitUtils.isDigit accepts the
        // mode; otherwise the call does nothing.
        if (mode != this.currentMode || DigitUtils.isDigit(mode)) {
            if (this.captureEngine != null) {
                // The outgoing fragment is unsubscribed from the focus handler so it no longer
                // receives its events once replaced.
                this.cameraSettings.removeListener(this.captureEngine);
            }

            this.lastMode = this.currentMode;
            this.currentMode = mode;
            // A fresh pool is made for every switch, so buffers never carry over between modes.
            this.modeStatus = new FrameBufferPool(2);
            switch (mode) {
                case 0:
                    this.captureParams = new CaptureEffectSettings(153, true);
                    FilterManager.setGroupId(11001);
                    // The group is set just before this check. If FilterManager does not accept
                    // the settings' effect id, the id is replaced by FilterManager's first id.
                    if (!FilterManager.containsCurrentId(((CaptureEffectSettings) this.captureParams).effectTypeId)) {
                        ((CaptureEffectSettings) this.captureParams).effectTypeId = FilterManager.getCurrentFirstId();
                    }

                    this.modeStatus.setEnabled(false);
                    this.captureEngine = (CaptureFragment) CaptureFragment.newInstance(this);
                    break;
                // Unlike modes 0, 9 and 2, this mode and the default keep the effect id they were
                // built with and skip the fallback.
                case 5:
                    this.captureParams = new CaptureEffectSettings(1041, true);
                    FilterManager.setGroupId(11013);
                    this.modeStatus.setEnabled(false);
                    this.captureEngine = (CaptureFragment) CaptureFragment2.newInstance4(this);
                    break;
                // The collage mode is the only one that enables the frame pool.
                case 9:
                    this.captureParams = new CaptureEffectSettings();
                    FilterManager.setGroupId(11001);
                    if (!FilterManager.containsCurrentId(((CaptureEffectSettings) this.captureParams).effectTypeId)) {
                        ((CaptureEffectSettings) this.captureParams).effectTypeId = FilterManager.getCurrentFirstId();
                    }

                    this.modeStatus.setEnabled(true);
                    this.captureEngine = (CaptureFragment) CollageCaptureFragment.newInstance2(this);
                    break;
                case 2:
                    this.captureParams = new CaptureEffectSettings();
                    FilterManager.setGroupId(11012);
                    if (!FilterManager.containsCurrentId(((CaptureEffectSettings) this.captureParams).effectTypeId)) {
                        ((CaptureEffectSettings) this.captureParams).effectTypeId = FilterManager.getCurrentFirstId();
                    }

                    this.modeStatus.setEnabled(false);
                    this.captureEngine = (CaptureFragment) ColorPickerFragment.newInstance3(this);
                    break;
                default:
                    this.captureParams = new CaptureEffectSettings(0, true);
                    FilterManager.setGroupId(11000);
                    this.modeStatus.setEnabled(false);
                    this.captureEngine = (CaptureFragment) CaptureFragment.newInstance(this);
            }

            // The mode is stored under "capture_mode" only after the new parts are wired.
            // Listeners are called last, so they see the finished state.
            this.applyModeToEngine();
            SharedPrefsUtil.putInt("capture_mode", this.currentMode);
            Iterator iterator = this.modeListeners.iterator();

            while (iterator.hasNext()) {
                ModeChangeListener listener = (ModeChangeListener) iterator.next();
                listener.onModeChanged();
            }
        }

    }

    /**
     * Expects captureEngine and renderer to be non-null; the engine is added to the focus handler
     * last, after every other link is made.
     */
    private void applyModeToEngine() {
        this.captureEngine.setEffectController(this.captureParams);
        this.captureEngine.setPreviewSurface(this.previewView);
        this.captureEngine.setListener(this.renderer);
        this.captureEngine.setCaptureCallback(this.captureSettings);
        this.captureEngine.setFrameListener(this.modeStatus);
        this.captureEngine.setModeListener(this.cameraSettings);
        // The engine starts with the current device orientation; later changes arrive through
        // onRotationChanged.
        this.captureEngine.setOrientation(this.appState.getOrientation());
        this.renderer.setRenderCallback(this.modeStatus);
        this.renderer.attachEngine(this.captureParams);
        this.captureSettings.setRenderer(this.modeStatus);
        this.captureSettings.setController(this.cameraSettings);
        this.cameraSettings.addListener(this.captureEngine);
    }

    /**
     * Returns false if the listener was already registered.
     */
    public boolean addModeListener(ModeChangeListener mode) {
        return this.modeListeners.add(mode);
    }

    /**
     * The engine's timer is stopped on the calling thread; the camera is closed on a new thread,
     * so this returns at once.
     */
    public void pausePreview() {
        this.captureEngine.stopTimerIfRunning();
        (new Thread("Pause Preview Thread") {
            @Override
            public void run() {
                // Waits for any camera-open thread to finish, so the preview is not released while
                // the camera is still being opened.
                captureSettings.joinOpenThread();
                captureSettings.setPaused(true);
                captureSettings.stopPreviewAndRelease();
            }
        }).start();
    }

    /**
     * Clears the paused flag before reopening, on a new thread, so the caller is not blocked by
     * the camera open.
     */
    public void resumePreview() {
        (new Thread("Resume Preview Thread") {
            @Override
            public void run() {
                captureSettings.setPaused(false);
                captureSettings.openCamera(false);
            }
        }).start();
    }

    @Override
    public void onRotationChanged(int oldRotation, int newRotation) {
        if (this.captureEngine != null) {
            // Brings the angle into 0..359, for example -90 becomes 270 and 450 becomes 90.
            // oldRotation is passed on unchanged.
            newRotation = (newRotation + 360) % 360;
            this.captureEngine.setOrientation(newRotation);
            this.captureEngine.setButtonDegrees(oldRotation, newRotation, 500);
        }

    }

    /**
     * Needs an engine from switchMode; the stored size is read back through the getters below.
     */
    public void setPreviewSize(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
        this.captureEngine.refreshLayout();
    }

    public int getPreviewWidth() {
        return this.previewWidth;
    }

    public int getPreviewHeight() {
        return this.previewHeight;
    }

    /** 1 front, 0 back: the camera the collage screen last put the preview on, -1 before that. */
    public int getCurrentCamera() {
        return this.currentCamera;
    }

    public void setCurrentCamera(int camera) {
        this.currentCamera = camera;
    }

    /** Collages are selfies, so they start on the front camera. */
    public int getPreferredCamera() {
        return 1;
    }

    /**
     * All three delegate to the current engine, so they need a prior switchMode.
     */
    public boolean isEngineReady() {
        return this.captureEngine.isPanelShowing();
    }

    public void clearOverlay() {
        this.captureEngine.showPanel((ViewGroup) null);
    }

    public void stopEngine() {
        this.captureEngine.onShutterClick();
    }
}
