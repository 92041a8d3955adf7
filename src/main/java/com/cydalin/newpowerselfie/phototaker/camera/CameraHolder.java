/*
 * Owns the single open Camera of the process in static fields and hands out one CameraHolder that
 * wraps it. The list of camera facings is read once when the class loads. openFrontCamera and
 * openBackCamera pick an index from that list, release any open camera, open the new one and build
 * a fresh holder with its callback adapter and parameters. Instance methods act on the static
 * camera and do nothing when none is open. Each listener setter stores the listener in the adapter
 * before registering the adapter with the camera.
 */
package com.cydalin.newpowerselfie.phototaker.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.cydalin.newpowerselfie.phototaker.camera.params.CameraParameters;
import com.cydalin.util.DeviceUtil;

import java.io.IOException;
import java.util.ArrayList;

public final class CameraHolder {
    /**
     * Index i holds the facing and orientation of camera i. An entry whose lookup failed stays
     * back-facing with orientation 0.
     */
    private static ArrayList cameraInfos = loadCameraInfos();
    /**
     * Set to -1 by releaseAll and by failed opens, and to the opened index on success.
     */
    private static int cameraId;
    private static Camera camera = null;

    private static CameraHolder instance = null;

    private CameraCallbackAdapter callbacks;
    private CameraParameters settings;

    /**
     * Unhooks the error and preview listeners, resets the parameters, then closes the camera
     * through releaseAll, which also drops the static instance.
     */
    public final void release() {
        if (callbacks != null) {
            callbacks.setErrorListener((OnErrorListener) null);
            callbacks.setPreviewListener(null);
            callbacks = null;
        }

        if (settings != null) {
            settings.reset();
            settings = null;
        }

        releaseAll();
    }

    /**
     * Called by openCamera once a camera is open. It picks the adapter that also handles
     * focus-move events when DeviceUtil reports support.
     */
    protected CameraHolder() {
        if (DeviceUtil.isFocusMoveSupported()) {
            callbacks = new FocusMoveCallbackAdapter(this);
        } else {
            callbacks = new CameraCallbackAdapter(this);
        }

        settings = CameraParameters.createForDevice();
    }

    public final CameraParameters getSettings() {
        return settings;
    }

    /**
     * Returns false both when no camera is open and when setPreviewDisplay throws IOException.
     */
    public final boolean setPreviewDisplay(SurfaceHolder holder) {
        try {
            Camera camera = getCamera();
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public final void startPreview() {
        Camera camera = getCamera();
        if (camera != null) {
            camera.startPreview();
        }
    }

    /**
     * Any exception from stopPreview is swallowed, so callers never see a failure from this
     * method.
     */
    public final void stopPreview() {
        Camera camera = getCamera();
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Passing null unregisters: the adapter's listener is cleared and the camera is handed a null
     * callback. The other setters below follow the same rule.
     */
    public final void autoFocus(OnAutoFocusListener onAutoFocus) {
        Camera camera = getCamera();
        if (camera != null && callbacks != null) {
            callbacks.setAutoFocusListener(onAutoFocus);
            camera.autoFocus(onAutoFocus != null ? callbacks : null);
        }
    }

    /**
     * This setter, the buffered one and the one-shot one share a single stored preview listener,
     * so the last listener set receives frames from whichever mode is active.
     */
    public final void setPreviewCallback(OnPreviewFrameListener onFrame) {
        Camera camera = getCamera();
        if (camera != null && callbacks != null) {
            callbacks.setPreviewListener(onFrame);
            camera.setPreviewCallback(onFrame != null ? callbacks : null);
        }
    }

    /**
     * Goes through CameraCompat, so nothing is registered on platforms without the method. Frames
     * arrive only after buffers are queued with addCallbackBuffer.
     */
    public final void setPreviewCallbackWithBuffer(OnPreviewFrameListener onFrame) {
        Camera camera = getCamera();
        if (camera != null && callbacks != null) {
            callbacks.setPreviewListener(onFrame);
            CameraCompat.setPreviewCallbackWithBuffer(camera, onFrame != null ? callbacks : null);
        }
    }

    public final void setOneShotPreviewCallback(OnPreviewFrameListener onFrame) {
        Camera camera = getCamera();
        // Like the other setters this stores the given preview listener, so the frame goes to it.
        if (camera != null && callbacks != null) {
            callbacks.setPreviewListener(onFrame);
            camera.setOneShotPreviewCallback(onFrame != null ? callbacks : null);
        }
    }

    public final void addCallbackBuffer(byte[] callbackBuffer) {
        Camera camera = getCamera();
        if (camera != null) {
            CameraCompat.addCallbackBuffer(camera, callbackBuffer);
        }
    }

    public final void setErrorCallback(OnErrorListener onError) {
        Camera camera = getCamera();
        if (camera != null && callbacks != null) {
            callbacks.setErrorListener(onError);
            camera.setErrorCallback(onError != null ? callbacks : null);
        }
    }

    /**
     * Each of the three camera callbacks gets the adapter only when its own listener is non-null;
     * raw and JPEG share one listener slot in the adapter.
     */
    public final void takePicture(OnShutterListener onShutter,
            OnPictureTakenListener rawListener,
            OnPictureTakenListener jpegListener) {

        Camera camera = getCamera();
        if (camera != null && callbacks != null) {
            callbacks.setPictureListeners(onShutter, rawListener, jpegListener);
            camera.takePicture(
                    onShutter != null ? callbacks : null,
                            rawListener != null ? callbacks : null,
                                    jpegListener != null ? callbacks : null);
        }
    }

    public final void cancelAutoFocus() {
        Camera camera = getCamera();
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    public final void setDisplayOrientation(int degrees) {
        Camera camera = getCamera();
        if (camera != null) {
            camera.setDisplayOrientation(degrees);
        }
    }

    /**
     * Returns a copy, so callers can change it without altering the cached list. Returns null when
     * cameraId is -1 or past the list's end.
     */
    public final CameraInfo getCameraInfo() {
        if (cameraId >= 0 && cameraId < cameraInfos.size()) {
            return new CameraInfo((CameraInfo) cameraInfos.get(cameraId));
        } else {
            return null;
        }
    }

    /**
     * Adds an entry for every index even when loading it fails, so list positions always equal
     * camera ids.
     */
    private static ArrayList loadCameraInfos() {
        ArrayList infos = new ArrayList();

        int numOfCameras = CameraCompat.getNumberOfCameras();
        for (int i = 0; i < numOfCameras; i++) {
            CameraInfo info = new CameraInfo();

            try {
                CameraCompat.loadCameraInfo(i, info);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                infos.add(info);
            }
        }

        return infos;
    }

    /**
     * Releases any open camera, then tries the id through CameraCompat. If the id is out of range
     * or that call yields null, it uses Camera.open() and records id 0. Example: without
     * openMethod, openCamera(1) gets null and opens the default camera as id 0. An exception
     * clears the state and is rethrown as CameraException, while a null camera returns null.
     */
    private static final CameraHolder openCamera(int id) throws CameraException {
        releaseAll();

        try {
            if (id < cameraInfos.size()) {
                camera = CameraCompat.openCamera(id);
                cameraId = id;
            }

            if (camera == null) {
                camera = Camera.open();
                cameraId = 0;
            }

            if (camera == null) {
                cameraId = -1;
            }

        } catch (Exception ex) {
            ex.printStackTrace();

            camera = null;
            cameraId = -1;

            throw new CameraException(ex);
        }

        if (camera != null) {
            instance = new CameraHolder();
        } else {
            instance = null;
        }

        return instance;
    }

    /**
     * Leaves the camera alone when none is open, but always resets cameraId to -1 and drops the
     * instance.
     */
    public final static void releaseAll() {
        if (camera != null) {

            camera.release();
            camera = null;
        }

        cameraId = -1;
        instance = null;
    }

    public final static CameraHolder getInstance() {
        return instance;
    }

    public final static Camera getCamera() {
        return camera;
    }

    /**
     * Falls back to index 0 when no entry has facing 1.
     */
    public final static CameraHolder openFrontCamera() throws CameraException {
        int id = findFrontCameraIndex();
        return id > -1 ? openCamera(id) : openCamera(0);
    }

    /**
     * Falls back to index 0 when no entry has facing 0.
     */
    public final static CameraHolder openBackCamera() throws CameraException {
        int id = findBackCameraIndex();
        return id > -1 ? openCamera(id) : openCamera(0);
    }

    public final static int getNumberOfCameras() {
        return cameraInfos.size();
    }

    /**
     * Entries whose lookup failed are counted too, since their facing stays at the default 0.
     */
    public final static int getBackCameraCount() {
        int count = 0;

        for (int i = 0; i < cameraInfos.size(); i++) {
            CameraInfo info = (CameraInfo) cameraInfos.get(i);
            if (info.facing == 0) {
                count++;
            }
        }

        return count;
    }

    public final static boolean hasFrontCamera() {
        boolean exists = false;

        for (int i = 0; i < cameraInfos.size(); i++) {
            CameraInfo info = (CameraInfo) cameraInfos.get(i);
            if (info.facing == 1) {
                exists = true;
                break;
            }
        }

        return exists;
    }

    public final static int findFrontCameraIndex() {
        for (int i = 0; i < cameraInfos.size(); i++) {
            CameraInfo info = (CameraInfo) cameraInfos.get(i);
            if (info.facing == 1) {
                return i;
            }
        }

        return -1;
    }

    public final static int findBackCameraIndex() {
        for (int i = 0; i < cameraInfos.size(); i++) {
            CameraInfo info = (CameraInfo) cameraInfos.get(i);
            if (info.facing == 0) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Reads the cached list rather than the camera, and returns false when cameraId is -1 or out
     * of range.
     */
    public static final boolean isFrontCamera() {
        if (cameraId >= 0 && cameraId < cameraInfos.size()) {
            CameraInfo info = (CameraInfo) cameraInfos.get(cameraId);
            if (info != null) {
                return info.facing == 1;
            }
        }

        return false;
    }
}
