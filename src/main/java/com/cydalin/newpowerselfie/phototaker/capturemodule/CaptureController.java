/*
 * Takes a still picture through the shared CameraHolder instance and reports progress to a
 * CaptureCallback. Collaborators are injected through setters, and setCallback must run before
 * takePicture, because takePicture calls the callback on its first line. takePicture clears the
 * preview callbacks, picks a silent or audible capture from a stored preference, and hands the
 * JPEG data to the callback. The callback can then run later, after takePicture has returned.
 * switchCamera asks the CameraPreviewManager to open the camera on the other side.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.content.Context;

import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;
import com.cydalin.newpowerselfie.phototaker.camera.DeviceIdentifier;
import com.cydalin.newpowerselfie.phototaker.camera.OnPictureTakenListener;
import com.cydalin.newpowerselfie.phototaker.camera.OnShutterListener;
import com.cydalin.newpowerselfie.phototaker.camera.params.CameraParameters;
import com.cydalin.util.LeakTracker;

public class CaptureController {
    public final LeakTracker log = new LeakTracker(this.getClass().getSimpleName() + "+" + this.hashCode());
    private final Context context;
    private FocusHandler cameraState;
    CaptureCallback callback;
    private CameraPreviewManager settings;
    private CaptureEffectSettings captureConfig;

    public CaptureController(Context context) {
        this.context = context;
    }

    public void setConfig(ConfigNotifier config) {
        // The cast means only a CaptureEffectSettings may be passed; any other ConfigNotifier
        // throws ClassCastException here.
        this.captureConfig = (CaptureEffectSettings) config;
    }

    public void setCameraState(FocusHandler state) {
        this.cameraState = state;
    }

    public void setSettings(CameraPreviewManager settings) {
        this.settings = settings;
    }

    public void setCallback(CaptureCallback callback) {
        this.callback = callback;
    }

    /** Turns to the other camera and starts its preview; called off the UI thread. */
    public void switchCamera() {
        settings.switchCamera(!CameraHolder.isFrontCamera(), true);
    }

    public boolean takePicture() {
        boolean result = false;

        // This fires before any check, so it is called even when no camera is available and the
        // method returns false.
        callback.onCaptureStarted();

        CameraHolder camera = CameraHolder.getInstance();
        if (camera != null) {
            CameraParameters params = camera.getSettings();
            // On one device id, a torch flash mode is switched off before capturing. params is
            // checked for null first, because getSettings may return none.
            if (params != null && "torch".equals(params.getFlashMode()) && DeviceIdentifier.deviceId == 83886160) {
                params.setFlashMode("off");
            }

            // Both preview-frame callbacks are detached before the capture request.
            camera.setPreviewCallbackWithBuffer(null);
            camera.setOneShotPreviewCallback(null);

            try {
                // In silent mode no shutter listener is passed, so onCaptureFinished is never
                // called from here and only onPictureTaken reaches the callback.
                if (SharedPrefsUtil.getBoolean("silent", false)) {
                    camera.takePicture(null, null, new OnPictureTakenListener() {
                        @Override
                        public void onPictureTaken(byte[] data, CameraHolder camera) {
                            callback.onPictureTaken(data, camera);
                        }
                    });
                } else {
                    // In audible mode the shutter event reports onCaptureFinished, and the picture
                    // listener relays the JPEG data as in silent mode.
                    camera.takePicture(new OnShutterListener() {
                        @Override
                        public void onShutter() {
                            callback.onCaptureFinished();
                        }

                    }, null, new OnPictureTakenListener() {

                        @Override
                        public void onPictureTaken(byte[] data, CameraHolder camera) {
                            callback.onPictureTaken(data, camera);
                        }

                    });
                }

                // True only means the capture request was made without throwing; the image itself
                // arrives later through onPictureTaken.
                result = true;
            } catch (Exception exception) {
            }
        }

        // False when CameraHolder has no instance or takePicture threw; onCaptureStarted has still
        // been called in both cases.
        return result;
    }

}
