/*
 * Turns the raw android.hardware.Camera callbacks into the app's listener interfaces and passes
 * the owning CameraHolder instead of the Camera. CameraHolder first stores a listener through one
 * of the setters here. It then registers this single object with the camera for that callback.
 * Each camera event lands here and goes to whichever listener is currently set, or is dropped when
 * that listener is null.
 */
package com.cydalin.newpowerselfie.phototaker.camera;

import android.hardware.Camera;

public class CameraCallbackAdapter
implements Camera.AutoFocusCallback, Camera.ErrorCallback, Camera.PictureCallback, Camera.PreviewCallback, Camera.ShutterCallback {
    /**
     * Handed to every listener, so receivers work with the holder and never see the Camera itself.
     */
    protected CameraHolder holder;
    protected OnAutoFocusListener autoFocusListener;
    protected OnPreviewFrameListener previewListener;
    protected OnErrorListener errorListener;
    protected OnShutterListener shutterListener;
    protected OnPictureTakenListener pictureListener;

    public CameraCallbackAdapter(CameraHolder cameraHolder) {
        holder = cameraHolder;
    }

    public final void setAutoFocusListener(OnAutoFocusListener onautofocuslistener) {
        autoFocusListener = onautofocuslistener;
    }

    public final void setPreviewListener(OnPreviewFrameListener onpreviewframelistener) {
        previewListener = onpreviewframelistener;
    }

    public final void setErrorListener(OnErrorListener onerrorlistener) {
        errorListener = onerrorlistener;
    }

    /**
     * Only one picture listener is kept: the raw listener when one is given, otherwise the JPEG
     * one. So when both raw and JPEG are requested, both data callbacks arrive in onPictureTaken
     * and both reach the raw listener.
     */
    public final void setPictureListeners(
            OnShutterListener onShutter,
            OnPictureTakenListener onRawPicture,
            OnPictureTakenListener onJpegPicture) {

        shutterListener = onShutter;
        if (onRawPicture != null) {
            pictureListener = onRawPicture;
        } else {
            pictureListener = onJpegPicture;
        }
    }

    public void onError(int error, Camera camera) {
        if (errorListener != null) {
            errorListener.onError(error, holder);
        }
    }

    public void onPreviewFrame(byte[] data, Camera camera) {
        if (previewListener != null) {
            previewListener.onPreviewFrame(data, holder);
        }
    }

    public void onAutoFocus(boolean success, Camera camera) {
        if (autoFocusListener != null) {
            autoFocusListener.onAutoFocus(success, holder);
        }
    }

    public void onPictureTaken(byte[] data, Camera camera) {
        if (pictureListener != null) {
            pictureListener.onPictureTaken(data, holder);
        }
    }

    public void onShutter() {
        if (shutterListener != null) {
            shutterListener.onShutter();
        }
    }

}
