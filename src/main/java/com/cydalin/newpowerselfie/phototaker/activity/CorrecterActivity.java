/*
 * Runs a calibration screen for the orientation of the camera preview. It opens the front or back
 * camera, as picked by the "isfrontcamera" extra, and shows the preview through a renderer linked
 * to the camera controller by a two-buffer frame pool. A PhotoSelectDialog wizard, with this
 * activity as its listener, turns the preview in 90-degree steps and saves the rotation for that
 * camera. On confirm it takes a picture and writes the JPEG; a worker thread crops it square,
 * compresses it and builds a thumbnail in four rotations. Results come back to the UI thread
 * through the WeakHandler, and onDestroy removes the saved photo and recycles the thumbnails.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.cydalin.util.DeviceUtil;
import com.cydalin.util.FileUtils;
import com.cydalin.newpowerselfie.PowerCamApplication;
import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.compat.DisplayUtil;
import com.cydalin.newpowerselfie.jni.EditEngine;
import com.cydalin.newpowerselfie.jni.ImageEngine;
import com.cydalin.newpowerselfie.common.WeakHandler;
import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;
import com.cydalin.newpowerselfie.phototaker.camera.OnPictureTakenListener;
import com.cydalin.newpowerselfie.phototaker.camera.OnShutterListener;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.phototaker.camera.params.CameraParameters;
import com.cydalin.newpowerselfie.phototaker.capturemodule.BaseEffectRenderer;
import com.cydalin.newpowerselfie.phototaker.capturemodule.CameraPreviewManager;
import com.cydalin.newpowerselfie.phototaker.capturemodule.CaptureEffectSettings;
import com.cydalin.newpowerselfie.phototaker.capturemodule.ConfigNotifier;
import com.cydalin.newpowerselfie.phototaker.capturemodule.FrameBufferPool;
import com.cydalin.newpowerselfie.phototaker.capturemodule.NoopRenderer;
import com.cydalin.newpowerselfie.phototaker.capturemodule.PixelRenderer;
import com.cydalin.newpowerselfie.phototaker.capturemodule.util.AudioMuter;
import com.cydalin.newpowerselfie.phototaker.dialog.PhotoSelectDialog;
import com.cydalin.newpowerselfie.phototaker.dialog.PhotoSelectListener;
import com.cydalin.newpowerselfie.phototaker.dialog.PopupManager;
import com.cydalin.newpowerselfie.phototaker.view.PreviewSurfaceView;
import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.helper.PhotoPaths;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class CorrecterActivity extends BaseActivity implements Handler.Callback, SurfaceHolder.Callback, PhotoSelectListener {

	/**
	 * Keys for the calibrated preview rotation of each camera. onStepNext writes them, onCreate
	 * reads them with -1 meaning nothing stored, and the settings screen's reset-all removes them.
	 */
	private static final String PREF_KEY_PREVIEW_ROTATION_FRONT = "front_preview_rotation";
	private static final String PREF_KEY_PREVIEW_ROTATION_BACK = "back_preview_rotation";

	Handler handler;
	private PreviewSurfaceView previewView;
	private SurfaceView surfaceView;
	CameraPreviewManager cameraController;

	private boolean frontCamera;

	private FrameBufferPool frameSource;
	private BaseEffectRenderer previewRenderer;
	private ConfigNotifier photoProcessor;
	protected AudioMuter audioControl;
	/**
	 * Starts as the stored value, or else the display rotation. onRetry lowers it in 90-degree
	 * steps and degreesToRotation turns it into the renderer's code.
	 */
	private int previewRotation; // 预览需要翻转的角度

	/**
	 * Set on the picture callback and read by the worker thread and onDestroy; it stays null until
	 * a capture arrives.
	 */
	String photoPath;
	/**
	 * Each capture appends exactly four entries, all null if the thumbnail could not be loaded. A
	 * second capture adds four more rather than replacing the first four.
	 */
	ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_correct);
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioControl = new AudioMuter(audioManager);

		surfaceView = (SurfaceView) findViewById(R.id.preview_surface);
		previewView = (PreviewSurfaceView) findViewById(R.id.preview_gl);
		handler = new WeakHandler(this);

		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		Bundle data = getIntent().getExtras();
		if (data != null) {
			frontCamera = data.getBoolean("isfrontcamera");
		}
		cameraController = new CameraPreviewManager(frontCamera);
		cameraController.setRendererEnabled(false);

		// Choose renderer based on device
		if (DeviceUtil.isTablet(PowerCamApplication.getAppContext())) {
			previewRenderer = new PixelRenderer();
		} else {
			if (DeviceUtil.isSmallScreen(PowerCamApplication.getAppContext())) {
				previewRenderer = new PixelRenderer();
			} else {
				previewRenderer = new NoopRenderer();
			}
		}
		previewView.setRenderer(previewRenderer);

		// The same two-buffer pool is set as the camera controller's renderer and as the preview
		// renderer's callback, which links camera frames to the GL view.
		frameSource = new FrameBufferPool(2);
		photoProcessor = new CaptureEffectSettings(0, false);

		previewRenderer.setRenderCallback(frameSource);
		previewRenderer.attachEngine(photoProcessor);
		cameraController.setRenderer(frameSource);

		cameraController.setPreviewViews(surfaceView, previewView);
		cameraController.setHandler(handler);

		if (frontCamera) {
			previewRotation = SharedPrefsUtil.getInt(PREF_KEY_PREVIEW_ROTATION_FRONT, -1);
		} else {
			previewRotation = SharedPrefsUtil.getInt(PREF_KEY_PREVIEW_ROTATION_BACK, -1);
		}

		// -1 means this camera has no calibration yet, so the current display rotation is used.
		if (previewRotation == -1) {
			previewRotation = DisplayUtil.getDisplayRotation(getWindowManager().getDefaultDisplay());
		}
		// Wizard dialog started at step 1. Its callbacks onRetry, onStepNext, onConfirm, onRotate
		// and onCancel all arrive on this activity.
		resultDialog = new PhotoSelectDialog(this, R.style.MilCameraDialog, 1);
		resultDialog.setListener(this);

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// Opening the camera runs on a background thread so the UI thread does not wait on it.
		new Thread("Resume Preview Thread") {
			@Override
			public void run() {
				cameraController.setPaused(false);
				cameraController.openCamera(false);
			}
		}.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}

	@Override
	protected void onDestroy() {
		// photoPath is set only after a picture was taken, so nothing is deleted when the user
		// never confirmed.
		if (photoPath != null) {
			FileUtils.deleteFolder(photoPath);
		}
		for (Bitmap bit : bitmaps) {
			BitmapUtils.recycleBitmap(bit);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Joins the pending open thread before pausing and releasing, so the release runs after
		// that open instead of alongside it.
		cameraController.joinOpenThread();
		cameraController.setPaused(true);
		cameraController.stopPreviewAndRelease();
	}

	@Override
	protected void onResume() {
		super.onResume();
		new Thread("Resume Preview Thread") {
			@Override
			public void run() {
				cameraController.setPaused(false);
				cameraController.openCamera(false);
			}
		}.start();
	}

	@Override
	public boolean onRetry() {
		// Adding 360 keeps the result non-negative: 0 becomes 270, 270 becomes 180 and 90 becomes
		// 0. The method returns false.
		previewRotation = (previewRotation - 90 + 360) % 360;
		previewView.mRenderer.setHeight(degreesToRotation(previewRotation));
		return false;
	}

	@Override
	public void onStepNext() {

		// Stores the rotation only under the key of the camera in use, so front and back
		// calibrations stay separate.
		if (frontCamera) {
			SharedPrefsUtil.putInt(PREF_KEY_PREVIEW_ROTATION_FRONT, previewRotation);
		} else {
			SharedPrefsUtil.putInt(PREF_KEY_PREVIEW_ROTATION_BACK, previewRotation);
		}

	}

	@Override
	public void onConfirm() {
		// Does nothing, not even showing the loading popup, while the preview is not stable.
		if (cameraController.isPreviewStable()) {
			OnShutterListener shutterCallback = new OnShutterListener() {
				@Override
				public void onShutter() {

				}
			};
			OnPictureTakenListener jpegPictureCallback = new OnPictureTakenListener() {
				@Override
				public void onPictureTaken(final byte[] jpegData, CameraHolder camera) {
					// Reads the size from the JPEG data. A null result means the image can't be
					// used, and message 3 then brings the wizard back.
					final Size imageSize = BitmapUtils.readImageSize(jpegData);
					if (imageSize != null) {
						final int width = imageSize.width;
						final int height = imageSize.height;

						String parentPath = PhotoPaths.getOriginalDir();
						// Each capture gets a new JPG file name in the original-photo folder.
						photoPath = PhotoPaths.makeFileName(parentPath, PhotoPaths.TYPE_JPG);

						// The crop, compress and thumbnail work only runs once the JPEG is on
						// disk. If writing fails, message 3 restores audio, dismisses the
						// loading popup and brings the wizard back instead.
						if (FileUtils.writeBytes(jpegData, photoPath)) {

							new Thread(new Runnable() {
								@Override
								public void run() {
									// Compression runs only after a successful crop, but the
									// thumbnail is built in either case from whatever file is on
									// disk.
									if (cropToSquare(photoPath, width, height)) {
										compressImage(photoPath);
									}
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inJustDecodeBounds = true;
									BitmapFactory.decodeFile(photoPath, options);
									float dimension = getResources().getDimension(R.dimen.picture_thumbnail_size);
									// Both sides of the target are 72 times the
									// picture_thumbnail_size dimension, loaded cropped as RGB_565.
									Bitmap thumbnail = BitmapUtils.loadBitmapCropped(photoPath, (int) (72.0f * dimension),
											(int) (dimension * 72.0f), Bitmap.Config.RGB_565);
									Bitmap rotated90 = null;
									Bitmap rotated180 = null;
									Bitmap rotated270 = null;
									// Rotated copies come only from a valid thumbnail; otherwise
									// four nulls are added, so the list still grows by four.
									if (thumbnail != null) {
										rotated90 = rotateBitmap(90, thumbnail);
										rotated180 = rotateBitmap(180, thumbnail);
										rotated270 = rotateBitmap(270, thumbnail);
									}
									bitmaps.add(thumbnail);
									bitmaps.add(rotated90);
									bitmaps.add(rotated180);
									bitmaps.add(rotated270);
									// what 2 makes handleMessage call showResult on the UI thread
									// once the thumbnails are in the list.
									Message message = new Message();
									message.what = 2;
									handler.sendMessage(message);
								}
							}).start();

						} else {
							handler.sendEmptyMessage(3);
						}

					} else {
						handler.sendEmptyMessage(3);
					}

				}
			};
			// Asks for a 640x480 picture only when the camera lists that size; otherwise the
			// current picture size stays.
			CameraHolder camera = CameraHolder.getInstance();
			if (camera != null) {
				CameraParameters parameters = camera.getSettings();
				if (parameters != null) {
					List<Size> sizes = parameters.getPictureSizes();
					for (Size size : sizes) {
						if (size.width == 640 && size.height == 480) {
							parameters.setPictureSize(640, 480);
							break;
						}
					}

				}

				// Both preview callbacks are cleared before takePicture.
				camera.setPreviewCallback(null);
				camera.setPreviewCallbackWithBuffer(null);

				// With the "silent" preference on, no shutter listener is passed. The same
				// preference decides muting below, and restoreAudio undoes it later.
				if (SharedPrefsUtil.getBoolean("silent", false)) {
					camera.takePicture(null, null, jpegPictureCallback);
				} else {
					camera.takePicture(shutterCallback, null, jpegPictureCallback);
				}
			}
			setAudioMuted(SharedPrefsUtil.getBoolean("silent", false));
			resultDialog.hide();
			// Dismisses any earlier loading popup first, so only one stays open until showWizard
			// closes it.
			if (null != loadingIndicator) {
				loadingIndicator.dismissPopup();

				loadingIndicator = null;
			}
			loadingIndicator = new PopupManager(this);
			loadingIndicator.show(true, false);

		}
	}

	@Override
	public void onRotate(int orientation) {
		// Saves the chosen orientation under a photo-rotation key for the camera in use, separate
		// from the preview-rotation keys, then closes the screen.
		if (frontCamera) {
			SharedPrefsUtil.putInt("front_photo_rotation", orientation);
		} else {
			SharedPrefsUtil.putInt("back_photo_rotation", orientation);
		}
		finish();
	}

	@Override
	public void onCancel() {
		finish();
	}

	protected void setAudioMuted(boolean muted) {
		if (audioControl != null) {
			audioControl.setMuted(muted);
		}
	}

	protected void restoreAudio() {
		if (audioControl != null) {
			audioControl.restore();
		}
	}

	private PhotoSelectDialog resultDialog;
	private PopupManager loadingIndicator;

	@Override
	public boolean handleMessage(Message msg) {
		// The handler is given to cameraController in onCreate; this class itself sends only 2 and
		// 3. Every code, known or not, returns true.
		switch (msg.what) {
		case 1:
			updatePreviewLayout();
			break;
		case 2:
			showResult();
			break;
		case 3:
			// The capture could not be saved: the wizard comes back at its confirm step with the
			// preview restarted, so the user can shoot again.
			restoreAudio();
			showWizard();
			break;
		}
		return true;
	}

	private void showResult() {
		restoreAudio();

		resultDialog.setThumbnails(this.bitmaps);
		// Moves the wizard to step 3 with the new thumbnails before showing it again.
		resultDialog.setStep(3);
		showWizard();
	}

	/** Shows the wizard at its current step and closes the loading popup over a restarted preview. */
	private void showWizard() {
		resultDialog.show();
		if (null != loadingIndicator) {
			loadingIndicator.dismissPopup();
			loadingIndicator = null;
		}
		cameraController.stopPreviewing();
		cameraController.setPaused(false);
		cameraController.openCamera(false);

	}

	private void updatePreviewLayout() {
		// Does nothing when there is no camera instance.
		CameraHolder camera = CameraHolder.getInstance();
		if (camera != null) {
			ScreenUtil.init(this);
			int width = ScreenUtil.getWidth();
			int height = ScreenUtil.getHeight();

			Size videoSize = new Size(640, 480);// Default value

			CameraParameters parameters = camera.getSettings();
			if (parameters != null) {
				videoSize = parameters.getPreviewSize();

			}

			// The preview size is landscape, so width and height are swapped to fit a portrait
			// screen. Example: a 1080x1920 screen and a 640x480 preview give ow=480, oh=640 and
			// sw=1440. That falls below 1920*0.98, and 480*1920 is not less than 640*1080, so
			// height becomes 640*1080/480=1440 and the view is 1080x1440.
			int ow = videoSize.height;
			int oh = videoSize.width;
			int sw = width * oh / ow;

			// The preview is taller than the screen by more than 2%: it keeps the full height and
			// narrows the width. Example: 1080x1800 with a 1920x1080 preview gives sw=1920>1836,
			// so width=(1012+3)/4*4=1012 and height stays 1800.
			if (sw > height * 1.02) {
				width = (height * ow / oh + 3) / 4 * 4; // Force how many times
														// 4
				height = (height + 3) / 4 * 4;
			} else if (sw > height * 0.98) {
				// 防止误差导致的预览裁减
			} else {
				if (ow * height < oh * width) { // 不够长，以高为基准缩放
					width = ow * height / oh;
				} else { // 不够宽，以宽为基准缩放
					height = oh * width / ow;
				}
				width = (width + 3) / 4 * 4; // Force how many times 4
				height = (height + 3) / 4 * 4;
			}

			// The new size is centered in the FrameLayout, so the bars it leaves are split evenly.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) previewView.getLayoutParams();
			if (params != null) {
				params.width = width;
				params.height = height;
				params.gravity = Gravity.CENTER;
				previewView.setLayoutParams(params);
			}
		}
	}

	/**
	 * Processes the file in place with ImageEngine, using mode 1 for the front camera and 0
	 * otherwise. Returns true only when processToFile returns 0.
	 */
	private boolean compressImage(String file) {
		ImageEngine ie = new ImageEngine();
		ie.create();
		int mode = (CameraHolder.isFrontCamera()) ? 1 : 0;
		ie.setMode(mode);
		ie.setFlags(90);
		ie.setOptions(95);
		int errcode = ie.processToFile(file, file);
		ie.release();
		return (errcode == 0);
	}

	/**
	 * Cuts a centered square whose side is the shorter dimension and overwrites the file. Example:
	 * 640x480 gives offsetX=80 and the rect 80,0,560,480, so 480x480. Returns the result of
	 * quickSave.
	 */
	final boolean cropToSquare(String file, int imgWidth, int imgHeight) {
		int offsetX = 0, offsetY = 0;

		if (imgWidth < imgHeight) {
			// 沿着高度切割
			offsetY = (imgHeight - imgWidth) / 2;
		} else {
			// 沿着宽度
			offsetX = (imgWidth - imgHeight) / 2;
		}

		Rect r = new Rect(0, 0, 0, 0);
		r.left = offsetX;
		r.top = offsetY;
		r.right = imgWidth - offsetX;
		r.bottom = imgHeight - offsetY;
		boolean cropped = false;

		EditEngine ee = new EditEngine();
		ee.create();
		ee.setSource(file, 1);
		ee.crop(r.left, r.top, r.right, r.bottom);
		cropped = ee.quickSave(file, 95);
		ee.release();

		return cropped;
	}

	/**
	 * Returns a new filtered bitmap turned by roat degrees; for 90 and 270 its width and height
	 * swap. The source bitmap is kept.
	 */
	final Bitmap rotateBitmap(int roat, Bitmap bitmap) {
		// 产生1个动作矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(roat);
		Bitmap rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// 返回新生成的bitmap对象
		return rotaBitmap;

	}

	/**
	 * Maps 0→1, 90→0, 180→3 and 270→2; any other angle gets 1, the same as 0.
	 */
	private int degreesToRotation(int degrees) {
		switch (degrees) {
		case 0:
			return 1;
		case 90:
			return 0;
		case 180:
			return 3;
		case 270:
			return 2;
		default:
			return 1;
		}
	}

}
