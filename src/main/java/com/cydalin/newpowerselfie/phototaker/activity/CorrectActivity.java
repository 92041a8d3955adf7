/*
 * Calibrates how the camera preview and saved photos are turned for the front or back camera
 * chosen by the intent. Once the surface exists, a worker thread opens the camera and starts a
 * preview turned by the stored preview rotation, and message 1 then sizes the surface to the
 * preview's aspect. Through the selection dialog the user can turn the preview by 90 degrees, save
 * that rotation, or take a picture, which is saved, cropped square, processed and shrunk into four
 * thumbnails turned 0, 90, 180 and 270 degrees. Message 2 hands those to the dialog, and picking
 * one stores that photo rotation and closes the screen.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.helper.PhotoPaths;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.jni.BitmapEngine;
import com.cydalin.newpowerselfie.jni.ImageEngine;
import com.cydalin.newpowerselfie.common.WeakHandler;
import com.cydalin.newpowerselfie.compat.DisplayUtil;
import com.cydalin.newpowerselfie.phototaker.camera.CameraException;
import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;
import com.cydalin.newpowerselfie.phototaker.camera.CameraInfo;
import com.cydalin.newpowerselfie.phototaker.camera.DeviceIdentifier;
import com.cydalin.newpowerselfie.phototaker.camera.DeviceStrategy;
import com.cydalin.newpowerselfie.phototaker.camera.OnErrorListener;
import com.cydalin.newpowerselfie.phototaker.camera.OnPictureTakenListener;
import com.cydalin.newpowerselfie.phototaker.camera.OnPreviewFrameListener;
import com.cydalin.newpowerselfie.phototaker.camera.OnShutterListener;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.phototaker.camera.params.CameraParameters;
import com.cydalin.newpowerselfie.phototaker.capturemodule.util.AudioMuter;
import com.cydalin.newpowerselfie.phototaker.dialog.BackKeyDialog;
import com.cydalin.newpowerselfie.phototaker.dialog.PhotoSelectDialog;
import com.cydalin.newpowerselfie.phototaker.dialog.PhotoSelectListener;
import com.cydalin.util.FileUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class CorrectActivity extends BaseActivity implements Handler.Callback, SurfaceHolder.Callback,
        PhotoSelectListener, OnErrorListener, OnPreviewFrameListener {
    private SurfaceView surfaceView;
    private CameraHolder camera;
    private CameraParameters cameraParams;
    /**
     * True only between a successful startPreview and either a capture request in onConfirm or
     * releaseCamera.
     */
    private boolean previewRunning;
    private boolean frontCamera;
    /**
     * Preview turn in degrees, a multiple of 90 after the check in onCreate.
     */
    private int previewRotation;
    private Dialog loadingDialog;
    private PhotoSelectDialog processingDialog;
    Handler handler;
    protected AudioMuter audioController;

    public CorrectActivity() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_correct);
        AudioManager format = (AudioManager)this.getSystemService("audio");
        this.audioController = new AudioMuter(format);
        this.surfaceView = (SurfaceView)this.findViewById(R.id.unused_correct_preview);
        this.handler = new WeakHandler(this);
        SurfaceHolder cam = this.surfaceView.getHolder();
        cam.addCallback(this);
        // Type 3 is SURFACE_TYPE_PUSH_BUFFERS, which older Android versions require for a camera
        // preview surface.
        cam.setType(3);
        Bundle extras = this.getIntent().getExtras();
        if(extras != null) {
            this.frontCamera = extras.getBoolean("isfrontcamera");
        }

        if(this.frontCamera) {
            // A rotation never saved reads as -1, and -1 % 90 is -1, so the check below replaces
            // it with the display rotation; a saved 0, 90, 180 or 270 passes unchanged.
            this.previewRotation = SharedPrefsUtil.getInt("front_preview_rotation", -1);
        } else {
            this.previewRotation = SharedPrefsUtil.getInt("back_preview_rotation", -1);
        }

        if(this.previewRotation % 90 != 0) {
            this.previewRotation = DisplayUtil.getDisplayRotation(this.getWindowManager().getDefaultDisplay());
        }

        this.processingDialog = new PhotoSelectDialog(this, R.style.MilCameraDialog, 1);
        this.processingDialog.setListener(this);
    }

    /**
     * Saves the current preview rotation under this camera's key, so the next onCreate starts from
     * it instead of the display rotation.
     */
    public void onStepNext() {
        if(this.frontCamera) {
            SharedPrefsUtil.putInt("front_preview_rotation", this.previewRotation);
        } else {
            SharedPrefsUtil.putInt("back_preview_rotation", this.previewRotation);
        }

    }

    public boolean onRetry() {
        // Adding 360 before the modulo keeps the result non-negative: 0 becomes 270 and 90 becomes
        // 0. The new angle is applied to the live preview at once.
        this.previewRotation = (this.previewRotation - 90 + 360) % 360;
        this.applyDisplayRotation(this.previewRotation);
        return false;
    }

    /**
     * Stores the chosen photo rotation for the current camera and closes the screen; only
     * onStepNext saves the preview rotation.
     */
    public void onRotate(int degree) {
        if(this.frontCamera) {
            SharedPrefsUtil.putInt("front_photo_rotation", degree);
        } else {
            SharedPrefsUtil.putInt("back_photo_rotation", degree);
        }

        this.finish();
    }

    public void onCancel() {
        this.finish();
    }

    /**
     * Acts only while the preview runs, so taps during a capture are ignored until showResults
     * restarts the preview.
     */
    public void onConfirm() {
        if(this.previewRunning) {
            // Frame callbacks are cleared first so no preview frames arrive while the picture is
            // taken.
            this.camera.setPreviewCallbackWithBuffer((OnPreviewFrameListener)null);
            this.camera.setOneShotPreviewCallback((OnPreviewFrameListener)null);
            this.camera.takePicture(new OnShutterListener() {
                public void onShutter() {
                }
            }, null, new OnPictureTakenListener() {
                public void onPictureTaken(byte[] data, CameraHolder camera) {
                    // If the JPEG header cannot be read, size is null, started stays false and the
                    // fallback below runs.
                    Size size = BitmapUtils.readImageSize(data);
                    boolean started = false;
                    if(size != null) {
                        int width = size.width;
                        int height = size.height;
                        final String path = PhotoPaths.makeFileName(PhotoPaths.getOriginalDir(), PhotoPaths.TYPE_JPG);
                        if(FileUtils.writeBytes(data, path)) {
                            started = true;
                            (new Thread(new Runnable() {
                                public void run() {
                                    // A crop failure skips the image engine, but thumbnails are
                                    // still built from whatever the file holds.
                                    if(cropSquareToFile(path, width, height)) {
                                        processImage(path);
                                    }

                                    BitmapFactory.Options bm = new BitmapFactory.Options();
                                    bm.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(path, bm);
                                    // dp_1 is one dp in pixels, so thumbnails are 72 dp square: at
                                    // density 3.0 that is 216 by 216 pixels.
                                    float density = CorrectActivity.this.getResources().getDimension(R.dimen.dp_1);
                                    int w = (int)(72.0F * density);
                                    int h = (int)(72.0F * density);
                                    Bitmap bitmap = BitmapUtils.loadBitmapCropped(path, w, h, Bitmap.Config.RGB_565);
                                    Object rotated90 = null;
                                    Object rotated180 = null;
                                    Object rotated270 = null;
                                    if(bitmap != null) {
                                        rotated90 = CorrectActivity.this.rotateBitmap(90, bitmap);
                                        rotated180 = CorrectActivity.this.rotateBitmap(180, bitmap);
                                        rotated270 = CorrectActivity.this.rotateBitmap(270, bitmap);
                                    }

                                    // Entry i is the thumbnail turned by i times 90 degrees; if
                                    // decoding failed, all four entries are null but the list
                                    // still has four items.
                                    ArrayList result = new ArrayList();
                                    result.add(bitmap);
                                    result.add(rotated90);
                                    result.add(rotated180);
                                    result.add(rotated270);
                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.obj = result;
                                    CorrectActivity.this.handler.sendMessage(msg);
                                }
                            })).start();
                        }
                    }

                    if(!started) {
                        // Without a saved picture, four empty thumbnails are sent so the loading
                        // dialog closes and the preview restarts.
                        CorrectActivity.this.handler.obtainMessage(2, new ArrayList(Collections.nCopies(4, null))).sendToTarget();
                    }

                }
            });
            // These steps run as soon as the capture is requested, before the JPEG callback; the
            // loading dialog stays up until message 2 reaches showResults.
            this.previewRunning = false;
            // Passes the stored "silent" preference to the audio muter around the capture;
            // muteAudio in showResults calls restore afterwards.
            this.setAudioEnabled(SharedPrefsUtil.getBoolean("silent", false));
            this.processingDialog.hide();
            this.showLoadingDialog();
        }

    }

    /**
     * Runs the native engine in place, overwriting the saved file. Mode is 1 for the front camera
     * and 0 otherwise, success means processToFile returned 0, and the engine is released either
     * way.
     */
    private boolean processImage(String path) {
        ImageEngine engine = new ImageEngine();
        engine.create();
        engine.setMode(CameraHolder.isFrontCamera()?1:0);
        engine.setFlags(90);
        engine.setOptions(95);
        boolean ok = engine.processToFile(path, path) == 0;
        engine.release();
        return ok;
    }

    /**
     * Crops the saved JPEG to a centered square and rewrites it at quality 80. A 3000x4000 shot
     * has offset (4000-3000)/2 = 500, frame (0,500,3000,3500) and a 3000x3000 result; 4000x3000
     * gives (500,0,3500,3000). A square image returns true without touching the file. Any
     * exception, or a failure to open the file, returns false, and the bitmap is recycled on every
     * path.
     */
    final boolean cropSquareToFile(String path, int srcWidth, int srcHeight) {
        if(srcWidth == srcHeight) {
            return true;
        } else {
            Rect frame;
            int destWidth;
            if(srcWidth < srcHeight) {
                frame = new Rect(0, (srcHeight - srcWidth) / 2, srcWidth, srcHeight - (srcHeight - srcWidth) / 2);
                destWidth = srcWidth;
            } else {
                frame = new Rect((srcWidth - srcHeight) / 2, 0, srcWidth - (srcWidth - srcHeight) / 2, srcHeight);
                destWidth = srcHeight;
            }

            Object bitmap = null;

            boolean cropped;
            try {
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                bitmap = Bitmap.createBitmap(destWidth, destWidth, config);
                BitmapEngine.cropToFile(path, (Bitmap)bitmap, frame);

                try {
                    FileOutputStream out = new FileOutputStream(path);
                    ((Bitmap)bitmap).compress(Bitmap.CompressFormat.JPEG, 80, out);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    if(bitmap != null && !((Bitmap)bitmap).isRecycled()) {
                        ((Bitmap)bitmap).recycle();
                    }

                    return false;
                }

                if(bitmap != null && !((Bitmap)bitmap).isRecycled()) {
                    ((Bitmap)bitmap).recycle();
                }

                cropped = true;
            } catch (Exception e) {
                if(bitmap != null && !((Bitmap)bitmap).isRecycled()) {
                    ((Bitmap)bitmap).recycle();
                }

                return false;
            }

            return cropped;
        }
    }

    /**
     * Returns a new filtered bitmap; at 90 and 270 degrees its width and height swap.
     */
    private Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate((float)angle);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Shows the thumbnails at dialog step 3, removes the loading dialog and restarts the preview
     * on this thread, which sets previewRunning again so another capture can be taken.
     */
    private void showResults(ArrayList result) {
        this.muteAudio();
        this.processingDialog.setThumbnails(result);
        this.processingDialog.setStep(3);
        this.processingDialog.show();
        this.dismissLoadingDialog();

        try {
            // 使 catch CameraException 可以通过编译
            if(false) {
                throw (CameraException)null;
            }
            this.startPreview();
        } catch (CameraException e) {
            e.printStackTrace();
        }

    }

    private void showLoadingDialog() {
        this.getResources().getDimension(R.dimen.dp_1);
        // Any earlier loading dialog is dismissed first, so loadingDialog tracks only one. It
        // cannot be cancelled, and gravity 17 (Gravity.CENTER) centers it.
        this.dismissLoadingDialog();
        this.loadingDialog = new BackKeyDialog(this, R.style.Dialog);
        this.loadingDialog.setContentView(R.layout.square_dialog_progress);
        this.loadingDialog.setCancelable(false);
        WindowManager.LayoutParams wmlp = this.loadingDialog.getWindow().getAttributes();
        wmlp.gravity = 17;
        this.loadingDialog.onWindowAttributesChanged(wmlp);
        this.loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if(this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }

    }

    /**
     * The camera is released whenever the screen pauses; onResume does not reopen it.
     */
    protected void onPause() {
        super.onPause();
        this.releaseCamera();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens a camera only if none is held; an open failure is logged, leaves camera null and makes
     * the method return false. Parameters are fetched again on every call.
     */
    private synchronized boolean openCamera() {
        if(this.camera == null) {
            if(this.frontCamera) {
                try {
                    this.camera = CameraHolder.openFrontCamera();
                } catch (CameraException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    this.camera = CameraHolder.openBackCamera();
                } catch (CameraException e) {
                    e.printStackTrace();
                }
            }

            // Overwrites the intent's choice with the facing CameraHolder reports, so the rotation
            // math and preference keys follow the camera actually opened.
            this.frontCamera = CameraHolder.isFrontCamera();
        }

        this.prepareCameraParams();
        return this.camera != null;
    }

    private void prepareCameraParams() {
        if(this.camera != null) {
            this.cameraParams = this.camera.getSettings();
            DeviceStrategy deviceStrategy = new DeviceStrategy(2);
            deviceStrategy.choosePreviewSize(this.camera);
            this.selectPictureSize();
        }

    }

    /**
     * Picks the smallest JPEG picture size (256 is ImageFormat.JPEG): a size replaces the pick
     * when none is set yet or when it is smaller in width or height. For [1280x960, 640x480,
     * 2048x1536] the pick goes 1280x960, then 640x480, and 2048x1536 is skipped. An empty list
     * sets 0x0.
     */
    public void selectPictureSize() {
        if(this.cameraParams != null) {
            Size size = new Size(0, 0);
            this.cameraParams.setPictureFormat(256);
            Iterator iterator = this.cameraParams.getPictureSizes().iterator();

            while(iterator.hasNext()) {
                Size s = (Size)iterator.next();
                if(size.width != 0 || size.height != 0) {
                    if(size.width <= s.width && size.height <= s.height) {
                        continue;
                    }
                }

                size.setSize(s);
            }

            this.cameraParams.setPictureSize(size.width, size.height);
        }

    }

    /**
     * Synchronized with openCamera and releaseCamera because it runs from both the worker thread
     * and the main thread. A RuntimeException releases the camera, which also clears
     * previewRunning, so the return value says whether the preview is live.
     */
    final synchronized boolean startPreview() {
        if(!this.openCamera()) {
            return false;
        } else {
            try {
                this.camera.setPreviewDisplay(this.surfaceView.getHolder());
                this.camera.setPreviewCallback(this);
                this.camera.setErrorCallback(this);
                this.applyDisplayRotation(this.previewRotation);
                this.camera.startPreview();
                this.camera.setOneShotPreviewCallback(this);
                this.previewRunning = true;
                this.handler.sendEmptyMessage(1);
            } catch (RuntimeException e) {
                this.releaseCamera();
            }

            return this.previewRunning;
        }
    }

    /**
     * Callbacks are cleared and the preview stopped only if it was running; a held camera and its
     * parameters are always released.
     */
    private synchronized void releaseCamera() {
        if(this.camera != null) {
            if(this.previewRunning) {
                this.camera.setPreviewCallback((OnPreviewFrameListener)null);
                this.camera.setErrorCallback((OnErrorListener)null);
                this.camera.stopPreview();
                this.previewRunning = false;
            }

            this.camera.release();
            this.camera = null;
            if(this.cameraParams != null) {
                this.cameraParams.reset();
                this.cameraParams = null;
            }
        }

    }

    public void onError(int errorCode, CameraHolder holder) {
    }

    /**
     * Turns the preview by the sensor orientation and the requested degree. An orientation of 0
     * becomes 270 for the front camera (facing 1) or 90 for the back on SDK below 11, and 180 for
     * one specific device id.
     */
    public void applyDisplayRotation(int degree) {
        if(this.camera != null) {
            CameraInfo cameraInfo = this.camera.getCameraInfo();
            if(cameraInfo != null) {
                if(cameraInfo.orientation == 0) {
                    if(Build.VERSION.SDK_INT < 11) {
                        if(cameraInfo.facing == 1) {
                            cameraInfo.orientation = 270;
                        } else {
                            cameraInfo.orientation = 90;
                        }
                    }

                    if(DeviceIdentifier.deviceId == 16777225) {
                        cameraInfo.orientation = 180;
                    }
                }

                int rotation;
                // The front camera mirrors, so the sum is negated: orientation 270 with degree 90
                // gives (360 - 0) % 360 = 0. The back camera subtracts: orientation 90 with degree
                // 0 gives 90.
                if(cameraInfo.facing == 1) {
                    rotation = (360 - (cameraInfo.orientation + degree) % 360) % 360;
                } else {
                    rotation = (cameraInfo.orientation - degree + 360) % 360;
                }

                // Below SDK 8 there is no setDisplayOrientation, so the turn goes through the
                // parameters, except for device ids whose upper byte equals one value.
                if(Build.VERSION.SDK_INT < 8) {
                    if((DeviceIdentifier.deviceId & ~0xffffff) != 83886080 && this.cameraParams != null) {
                        this.cameraParams.setOrientation("portrait", rotation);
                    }
                } else if(this.camera != null) {
                    this.camera.setDisplayOrientation(rotation);
                }
            }
        }

    }

    public void onPreviewFrame(byte[] data, CameraHolder holder) {
    }

    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case 1:
                this.layoutPreview();
                break;
            case 2:
                this.showResults((ArrayList)msg.obj);
        }

        return true;
    }

    /**
     * Sizes the surface to the preview's aspect, treating the preview as landscape and the screen
     * as portrait. fitHeight is the height the preview needs at full screen width; within 2% of
     * the screen height the surface keeps the full screen size.
     */
    private void layoutPreview() {
        ScreenUtil.setFullScreen(this);
        int viewWidth = ScreenUtil.getScreenWidth();
        int viewHeight = ScreenUtil.getScreenHeight();
        Size size = new Size(640, 480);
        // Reads the shared CameraHolder instance, falling back to 640x480 when it has no settings.
        CameraParameters parameter = CameraHolder.getInstance().getSettings();
        if(parameter != null) {
            size = parameter.getPreviewSize();
        }

        int previewHeight = size.height;
        int previewWidth = size.width;
        int fitHeight = previewWidth * viewWidth / previewHeight;
        // Too tall: the height stays full and the width shrinks to the aspect, both rounded up to
        // a multiple of 4.
        if(fitHeight > viewHeight * 1.02) {
            viewWidth = (previewHeight * viewHeight / previewWidth + 3) / 4 * 4;
            viewHeight = (viewHeight + 3) / 4 * 4;
        } else if(!(fitHeight > viewHeight * 0.98)) {
            if(previewHeight * viewHeight < previewWidth * viewWidth) {
                viewWidth = previewHeight * viewHeight / previewWidth;
            } else {
                viewHeight = previewWidth * viewWidth / previewHeight;
            }

            viewWidth += 3;
            viewWidth = viewWidth / 4 * 4;
            viewHeight += 3;
            viewHeight = viewHeight / 4 * 4;
        }

        FrameLayout.LayoutParams surfaceParams = (FrameLayout.LayoutParams)this.surfaceView.getLayoutParams();
        if(surfaceParams != null) {
            surfaceParams.width = viewWidth;
            surfaceParams.height = viewHeight;
            surfaceParams.gravity = 17;
            this.surfaceView.setLayoutParams(surfaceParams);
        }

        this.surfaceView.invalidate();
    }

    protected void setAudioEnabled(boolean enabled) {
        if(this.audioController != null) {
            this.audioController.setMuted(enabled);
        }

    }

    protected void muteAudio() {
        if(this.audioController != null) {
            this.audioController.restore();
        }

    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The camera opens on a new thread so surface creation does not block the main thread; layout
     * returns through message 1.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        (new Thread(new Runnable() {
            public void run() {
                try {
                    // 使 catch CameraException 可以通过编译
                    if(false) {
                        throw (CameraException)null;
                    }
                    CorrectActivity.this.startPreview();
                } catch (CameraException e) {
                    e.printStackTrace();
                }

            }
        })).start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
