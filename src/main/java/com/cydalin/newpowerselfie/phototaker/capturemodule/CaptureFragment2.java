/*
 * Shows a shape-crop overlay over the camera preview and turns its last crop settings into the
 * parameters of each captured photo. refreshLayout rebuilds the crop view from the shared shape in
 * CropToolFactory.currentShape. The view reports changes through onInfoChanged, which stores them
 * in effectParams. setButtonDegrees keeps the crop view and effect panel turned with the device
 * and remembers the angle for the next rebuilt view. When a JPEG arrives, buildPhotoTask copies
 * the stored crop values into an ImageItem that is queued on ImageManager.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;
import com.cydalin.newpowerselfie.phototaker.capturemodule.crop.CropInfo;
import com.cydalin.newpowerselfie.phototaker.capturemodule.crop.CropListener;
import com.cydalin.newpowerselfie.phototaker.capturemodule.crop.CropToolFactory;
import com.cydalin.newpowerselfie.phototaker.capturemodule.crop.CropView;

public class CaptureFragment2 extends CaptureFragment implements CropListener {
    private RelativeLayout previewContainer;
    private FrameLayout frameContainer2;
    private EffectParams sensorHelper;
    private CropView cropView;
    /**
     * Default crop info until the crop view first reports through onInfoChanged; buildPhotoTask
     * reads whatever is stored here at capture time.
     */
    private CropInfo effectParams = new CropInfo((byte) 5);

    private EffectBarPanel effectPanel;

    /**
     * Last rotation from setButtonDegrees, kept so a crop view built later by startPreview starts
     * at the current orientation instead of zero.
     */
    private int currentRotation = 0;

    /**
     * The capture module must be set here before onCreateView runs, because onCreateView calls
     * previewSource.setLastMode.
     */
    public static Fragment newInstance4(CaptureModule previewSource) {
        CaptureFragment2 fragment = new CaptureFragment2();
        fragment.previewSource = previewSource;
        return fragment;
    }

    @Override
    public int getSceneMode() {
        return 5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_size, container, false);
        initViews();
        previewController = new TouchGestureHandler(previewSurface, this);
        effectPanel = new EffectBarPanel(this, rootView);
        sensorHelper = new EffectParams();
        // Records the module's current mode as its last mode once this fragment's views exist.
        previewSource.setLastMode(previewSource.getCurrentMode());
        return rootView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        previewContainer = (RelativeLayout) rootView.findViewById(R.id.rl_preview_container);
        frameContainer2 = (FrameLayout) rootView.findViewById(R.id.fl_param_container_2);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameContainer2.getLayoutParams();
        // Lifts the parameter container 85 dp in total above the bottom of its parent.
        params.bottomMargin = ScreenUtil.dpToPx(80) + ScreenUtil.dpToPx(5);
        frameContainer2.setLayoutParams(params);
    }

    @Override
    public void refreshLayout() {
        super.refreshLayout();
        // The shape is read from the static field shared with CropToolFactory, so every refresh
        // rebuilds the overlay for the shape chosen there.
        byte kind = CropToolFactory.currentShape;
        startPreview(kind);
    }

    /**
     * Builds a new crop view each call and does nothing while either preview dimension is still 0,
     * because a 0 size would give an empty overlay.
     */
    protected void startPreview(byte kind) {
        int width = getPreviewWidth();
        int height = getPreviewHeight();

        if (width != 0 && height != 0) {
            cropView = new CropView(context, kind, this, true, this);
            // Touches on the crop view reach CaptureFragmentCallback, which resets the zoom bar.
            cropView.setListener(new CaptureFragmentCallback(this));
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width, height);
            lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            cropView.setLayoutParams(lParams);
            // Removing the old children first keeps one crop view in the container, even when
            // refreshLayout runs many times.
            previewContainer.removeAllViews();
            previewContainer.addView(cropView);

            if (cropView != null) {
                // Zero duration sets the saved rotation at once, so a view rebuilt after the
                // device turned is not drawn upright and then animated.
                cropView.updateShape(0, currentRotation, 0);
            }
        }
    }

    public void setEffectParams(CropInfo params) {
        this.effectParams = params;
    }

    @Override
    public void onInfoChanged(CropInfo newParam) {
        // Called by the crop view on each change; only the newest info is kept, and it is read at
        // capture time.
        setEffectParams(newParam);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the effect bar in line with the shared shape, which may have changed while this
        // fragment was paused.
        effectPanel.setEffect(CropToolFactory.currentShape);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY, View view) {
        return false;
    }

    @Override
    public void setButtonDegrees(int labelDegree, int labelRotateDegree, int duration) {
        super.setButtonDegrees(labelDegree, labelRotateDegree, duration);
        // The rotation listener can call this before onCreateView has built the panel.
        if (effectPanel != null) {
            effectPanel.onCapture(labelDegree, labelRotateDegree, duration);
        }

        if (cropView != null) {
            cropView.updateShape(labelDegree, labelRotateDegree, duration);
        }

        // Saved after the views are updated so that startPreview can apply the same angle to a
        // crop view it builds later.
        currentRotation = labelRotateDegree;
    }

    @Override
    public void onCaptureStarted() {
        super.onCaptureStarted();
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
        // import is queued for processing.
        if (job.importBytes(context, jpegData, CameraHolder.isFrontCamera())) {
            ImageManager.getInstance().enqueue(job);
        } else {
            // A failed import ends the capture with the error flag set, so no job is queued for
            // this shot.
            finishCapture(true, false);
        }
    }

    @Override
    protected ImageItem buildPhotoTask() {
        boolean saveOriginal = SharedPrefsUtil.getBoolean("save_original_photo", true);
        boolean skipEffects = SharedPrefsUtil.getBoolean("preview", false);
        boolean timeStamp = SharedPrefsUtil.getBoolean("time_stamp", false);

        ImageItem job = ImageItem.create();
        // The filter id is 1 for the front camera and 0 for the back camera.
        int effectType = CameraHolder.isFrontCamera() ? 1 : 0;
        job.filterId = effectType;
        job.rotation = photoRotation;
        job.orientation = orientation;
        job.skipEffects = skipEffects;
        job.timeStamp = timeStamp;
        job.setSaveCopy(saveOriginal);
        // Shifts the crop angle by 90 and wraps it at 180: an angle of 30 gives 120, and 120 gives
        // 30.
        job.contrast = (effectParams.getAngle() + 90) % 180;
        job.strength = effectParams.getSize();
        // The axes are swapped here: the vertical percentage becomes centerX, and centerY is the
        // horizontal percentage measured from the other side, so 30 gives 70.
        job.centerX = (int) effectParams.getCenterYPercent();
        job.centerY = 100 - (int) effectParams.getCenterXPercent();
        // Only two kinds add a field: kind 3 sets saturation to 1 and kind 2 copies the aspect
        // ratio into angle; every other kind leaves both at their defaults.
        if (effectParams.getKind() == 3) {
            job.saturation = 1;
        } else if (effectParams.getKind() == 2) {
            job.angle = effectParams.getAspectRatio();
        }

        job.effectType = effectController.effectTypeId;

        return job;
    }
}
