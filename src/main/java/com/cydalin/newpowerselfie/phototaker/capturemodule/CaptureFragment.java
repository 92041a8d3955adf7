/*
 * Runs the camera screen's bottom control panel: the shutter with its optional countdown,
 * tap-to-focus, zoom bar, flash cycling, aspect-ratio toggle, and the filter, frame and effect
 * panels that fling gestures and buttons switch between. Taking a picture goes from onShutterClick
 * through takePicture, which may wait for focus via pendingCapture, to startCaptureSequence on the
 * CaptureController; onPictureTaken builds an ImageItem, and onProcessed posts MSG_UPDATE_PANELS
 * so the preview activity opens on the handler's thread. One Handler (this fragment is its
 * Callback) carries the countdown ticks, zoom-bar hide, progress overlay and a 5 s capture-failure
 * timeout. Flash, ratio, frame, timer and touch settings are kept in SharedPrefsUtil and read
 * again at each use.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.feedback.FeedbackManager;
import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.common.WeakHandler;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.activity.ActivityStack;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoPreviewActivity;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoTakerActivity;
import com.cydalin.newpowerselfie.phototaker.analytics.AnalyticsTracker;
import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;
import com.cydalin.newpowerselfie.phototaker.camera.DeviceIdentifier;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.phototaker.camera.params.CameraParameters;
import com.cydalin.newpowerselfie.phototaker.crypto.FilterItem;
import com.cydalin.newpowerselfie.phototaker.crypto.FilterManager;
import com.cydalin.newpowerselfie.phototaker.dialog.PopupManager;
import com.cydalin.newpowerselfie.phototaker.capturemodule.util.AudioMuter;
import com.cydalin.newpowerselfie.phototaker.capturemodule.util.CollageCaptureHelper;
import com.cydalin.newpowerselfie.phototaker.view.RotateImageView;
import com.cydalin.newpowerselfie.phototaker.view.VerticalSeekBar;
import com.cydalin.util.LeakTracker;
import com.cydalin.util.Toaster;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as the callback target for the message handler, view clicks, image processing, preview
 * touch gestures, capture events and focus changes, so each collaborator reports back into this
 * one object.
 */
public class CaptureFragment extends Fragment implements Handler.Callback, View.OnClickListener, ProcessCallback,
		ProcessListener, TouchEventListener, CaptureCallback, FocusStateListener {

	/**
	 * Sets the CaptureModule that getPreviewWidth and getPreviewHeight delegate to; that field is
	 * assigned only here and is not written to the fragment's arguments Bundle.
	 */
	public static Fragment newInstance(CaptureModule previewSource) {
		CaptureFragment fragment = new CaptureFragment();
		fragment.previewSource = previewSource;
		return fragment;
	}

	/**
	 * Created in setPreviewSurface; onResume and onPause attach and detach its listeners, and
	 * onDestroy releases it and sets it to null.
	 */
	protected TouchGestureHandler previewController;
	protected Context context;
	protected Handler handler;
	protected int orientation;
	protected int photoRotation;
	protected View rootView;
	protected SurfaceView previewSurface;
	protected VerticalSeekBar zoomSeekBar;
	/**
	 * True while a capture waits for focus to settle; onFocusStateChanged, onFocusTimeout and
	 * cancelFocus each clear it, and the first two may then start the capture.
	 */
	protected boolean pendingCapture = false;
	/**
	 * Set by focusAt for a tap focus, so the next focus change plays the completion sound and
	 * hides the indicator instead of taking a picture.
	 */
	protected boolean focusPending = false;

	protected AudioMuter zoomController;
	protected BaseEffectRenderer listener;
	protected CaptureEffectSettings effectController;
	protected CaptureController cameraManager;
	protected CameraPreviewManager captureCallback;
	protected FocusHandler modeSource;
	protected FrameBufferPool frameListener;
	/**
	 * Last state passed to onFocusStateChanged; takePicture treats 3 as needing a centre refocus
	 * first, and cancelFocus resets it to 0.
	 */
	protected int focusState = 0;

	/**
	 * Set only after a fade-out has been started, and then checked before clearAnimation when the
	 * bar is hidden.
	 */
	protected boolean zoomBarShown;

	public final LeakTracker logger = new LeakTracker(getClass().getSimpleName() + "+" + hashCode());

	public int getPreviewWidth() {
		return previewSource.getPreviewWidth();
	}

	public int getPreviewHeight() {
		return previewSource.getPreviewHeight();
	}

	/**
	 * The argument must be a CaptureEffectSettings, or the cast throws ClassCastException. If the
	 * controller already exists it is updated at once; otherwise onCreate passes the settings on
	 * when it creates it.
	 */
	public void setEffectController(ConfigNotifier config) {
		effectController = (CaptureEffectSettings) config;
		if (cameraManager != null)
			cameraManager.setConfig(effectController);
	}

	protected CaptureModule previewSource;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is the Context for the controller, the audio service, dialogs and intents;
		// it is read here and not in the constructor because the fragment is attached only by the
		// time onCreate runs.
		context = getActivity();
		handler = new WeakHandler(this);
		// The setters below may run before onCreate and create the controller lazily, so it is
		// reused here when it exists and not replaced.
		if (cameraManager == null)
			cameraManager = new CaptureController(context);
		cameraManager.setConfig(effectController);
		cameraManager.setCallback(this);

		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		zoomController = new AudioMuter(audioManager);

		// The stored frame and effect ids default to 1 and 153 when nothing has been saved yet.
		frameType = SharedPrefsUtil.getInt("frame_type_id", 1);
		effectTypeId = SharedPrefsUtil.getInt("effect_type_id", 153);
	}

	public void setPreviewSurface(SurfaceView surface) {
		this.previewSurface = surface;
		// Each new surface gets a new gesture handler, which reports taps and flings on that
		// surface back to this fragment.
		previewController = new TouchGestureHandler(previewSurface, this);
	}

	public void setListener(BaseEffectRenderer listener) {
		this.listener = listener;
	}

	public void setCaptureCallback(CameraPreviewManager callback) {
		captureCallback = callback;
		if (cameraManager == null)
			cameraManager = new CaptureController(context);
		cameraManager.setSettings(captureCallback);
	}

	public void setModeListener(FocusHandler mode) {
		modeSource = mode;
		if (cameraManager == null)
			cameraManager = new CaptureController(context);
		cameraManager.setCameraState(modeSource);
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	void setFrameListener(FrameBufferPool listener) {
		this.frameListener = listener;
	}

	/**
	 * Only degree is used: each button that has been looked up is turned to it, and buttons still
	 * null before initViews are skipped.
	 */
	public void setButtonDegrees(int actual, int degree, int delta) {
		if (cameraSwitchButton != null) {
			cameraSwitchButton.setDegree(degree);
		}
		if (flashButton != null) {
			flashButton.setDegree(degree);
		}
		if (closeButton != null) {
			closeButton.setDegree(degree);
		}
		if (ratioButton != null) {
			ratioButton.setDegree(degree);
		}
		if (timerIntervalButton != null) {
			timerIntervalButton.setDegree(degree);
		}
		if (silentButton != null) {
			silentButton.setDegree(degree);
		}
		if (feedbackButton != null) {
			feedbackButton.setDegree(degree);
		}
		if (galleryButton != null) {
			galleryButton.setDegree(degree);
		}
		if (effectButton != null) {
			effectButton.setDegree(degree);
		}
		if (timerButton != null) {
			timerButton.setDegree(degree);
		}
		if (filterButton != null) {
			filterButton.setDegree(degree);
		}
		if (frameButton != null) {
			frameButton.setDegree(degree);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (previewController != null) {
			previewController.detachListeners();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (previewController != null) {
			previewController.attachListeners();
		}
	}

	@Override
	public void onDestroy() {
		// Each panel helper and container is cleared and then set to null, so a late callback
		// after destruction finds null rather than a half-released view.
		super.onDestroy();
		if (previewController != null) {
			previewController.release();
			previewController = null;
		}
		if (filterSelector != null) {
			filterSelector.clearSelection();
			filterSelector = null;
		}
		if (frameSelector != null) {
			frameSelector.clearSelection();
			frameSelector = null;
		}
		if (shutterController != null) {
			shutterController.clearChecks();
			shutterController = null;
		}
		if (filterContainer != null) {
			filterContainer.removeAllViews();
			filterContainer = null;
		}
		if (frameContainer != null) {
			frameContainer.removeAllViews();
			frameContainer = null;
		}
		if (effectContainer != null) {
			effectContainer.removeAllViews();
			effectContainer = null;
		}
	}

	protected RotateImageView timerButton;
	protected RotateImageView filterButton;
	protected RotateImageView frameButton;
	protected RotateImageView effectButton;
	protected RotateImageView galleryButton;
	protected ImageView filterIndicator;
	protected ImageView frameIndicator;
	protected ImageView effectIndicator;
	protected RelativeLayout cameraSwitchLayout;
	protected RotateImageView cameraSwitchButton;
	protected RotateImageView flashButton;
	protected RotateImageView closeButton;
	protected RotateImageView ratioButton;
	protected LinearLayout bottomBar;

	protected RotateImageView silentButton;
	protected RotateImageView timerIntervalButton;
	protected RotateImageView feedbackButton;

	protected RelativeLayout controlBar;

	/**
	 * Called from onCreateView after inflation, so every findViewById result depends on the
	 * camera_bottom_panel layout; most views are used later without null checks, so these ids must
	 * stay in that layout.
	 */
	protected void initViews() {
		bottomBar = (LinearLayout) rootView.findViewById(R.id.bottom_bar);
		timerButton = (RotateImageView) rootView.findViewById(R.id.timer_bar_timer);
		timerButton.setOnClickListener(this);
		applyCaptureMode(SharedPrefsUtil.getInt("capture_mode", -1));
		filterButton = (RotateImageView) rootView.findViewById(R.id.timer_bar_filter);
		filterButton.setOnClickListener(this);
		galleryButton = (RotateImageView) rootView.findViewById(R.id.bottom_opengallery);
		galleryButton.setOnClickListener(this);
		effectButton = (RotateImageView) rootView.findViewById(R.id.timer_bar_effect);
		effectButton.setOnClickListener(this);
		frameButton = (RotateImageView) rootView.findViewById(R.id.timer_bar_frame);
		frameButton.setOnClickListener(this);
		effectIndicator = (ImageView) rootView.findViewById(R.id.effect_indicator);
		filterIndicator = (ImageView) rootView.findViewById(R.id.filter_indicator);
		frameIndicator = (ImageView) rootView.findViewById(R.id.frame_indicator);
		cameraSwitchLayout = (RelativeLayout) rootView.findViewById(R.id.camera_switch);
		cameraSwitchButton = (RotateImageView) rootView.findViewById(R.id.camera_switch_btn);
		cameraSwitchButton.setOnClickListener(this);
		closeButton = (RotateImageView) rootView.findViewById(R.id.camera_close_btn);
		closeButton.setOnClickListener(this);
		ratioButton = (RotateImageView) rootView.findViewById(R.id.camera_ratio_btn);
		ratioButton.setOnClickListener(this);
		// With a single camera the switch button is removed and the ratio button moves to the
		// parent's right edge to fill its place.
		if (CameraHolder.getNumberOfCameras() > 1) {
			cameraSwitchButton.setEnabled(true);
		} else {
			cameraSwitchButton.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ratioButton.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ratioButton.setLayoutParams(params);
		}

		zoomListener = new ZoomSeekBarListener(this);
		zoomSeekBar = (VerticalSeekBar) rootView.findViewById(R.id.zoom_bar);
		zoomSeekBar.setThumbOffset(ScreenUtil.dipToPx(15));
		zoomSeekBar.setOnSeekBarChangeListener(zoomListener);
		zoomSeekBar.clearAnimation();

		flashButton = (RotateImageView) rootView.findViewById(R.id.camera_flash_btn);
		flashButton.setOnClickListener(this);
		// The list starts empty and is filled by refreshFlashModes or onFlashModesChanged once
		// camera parameters exist; until then a flash click does nothing.
		flashModes = new ArrayList();
		String ratio = SharedPrefsUtil.getString("preview_aspect_ratio", "1:1");
		if ("1:1".equals(ratio)) {
			ratioButton.setImageResource(R.drawable.camera_ratio_full_screen);
		} else {
			ratioButton.setImageResource(R.drawable.camera_ratio);
		}

		// The indicator is given this fragment and the focus source, so its timeouts and
		// animations come back through onFocusTimeout and the focus callbacks.
		focusIndicator = new FocusIndicator(this, modeSource, rootView);
		focusIndicator.initViews();

		countdownText = (TextView) rootView.findViewById(R.id.camera_countdown_panel_text);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) countdownText
				.getLayoutParams();
		if (rlp != null) {
			// Puts the countdown digits about 38.2% of the screen height down from the top of the
			// layout, e.g. 760 px on a 2000 px screen.
			rlp.topMargin = (int) (ScreenUtil.getScreenHeight() * 0.382f);
			countdownText.setLayoutParams(rlp);
		}
		filterGuide = (RelativeLayout) rootView.findViewById(R.id.filter_guide_layout);
		filterGuideLeft = (ImageView) rootView.findViewById(R.id.filter_guide_left);
		filterGuideRight = (ImageView) rootView.findViewById(R.id.filter_guide_right);
		filterGuideIcon = (ImageView) rootView.findViewById(R.id.filter_guide_filter_icon);
		filterGuide.setVisibility(View.GONE);
		filterSelector = new CaptureControlPanel2(this, rootView);
		filterContainer = (LinearLayout) rootView.findViewById(R.id.camera_filter_container);
		filterContainer.setVisibility(View.INVISIBLE);
		// The touch listener takes every event on the container, so touches do not reach views
		// behind it, and an ACTION_UP closes whatever panel is open.
		filterContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showPanel( null);
					return true;
				} else {
					return true;
				}
			}
		});
		frameGuide = (RelativeLayout) rootView.findViewById(R.id.frame_guide_layout);
		frameGuideRight = (ImageView) rootView.findViewById(R.id.frame_guide_right);
		frameGuideLeft = (ImageView) rootView.findViewById(R.id.frame_guide_left);
		frameGuideIcon = (ImageView) rootView.findViewById(R.id.frame_guide_frame_icon);
		frameGuide.setVisibility(View.GONE);
		frameSelector = new FramePanel(this, rootView);
		frameContainer = (LinearLayout) rootView.findViewById(R.id.camera_frame_container);
		frameContainer.setVisibility(View.INVISIBLE);
		frameContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showPanel(null);
					return true;
				} else {
					return true;
				}
			}
		});
		shutterController = new CaptureControlPanel(this, rootView);
		// The effect panel starts in the mode for true; the timer-interval and silent buttons
		// switch it to true and false before showing it.
		shutterController.switchMode(true);
		effectContainer = (LinearLayout) rootView.findViewById(R.id.bottom_contatiner);
		effectContainer.setVisibility(View.GONE);
		effectContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showPanel( null);
					return true;
				} else {
					return true;
				}
			}
		});

		controlBar = (RelativeLayout) rootView.findViewById(R.id.camera_control_bar);
		RelativeLayout.LayoutParams controlBarParams = (RelativeLayout.LayoutParams) controlBar
				.getLayoutParams();
		// Keeps the control bar 85 dp above the bottom: 80 dp plus a 5 dp gap.
		controlBarParams.bottomMargin = ScreenUtil.dipToPx(80) + ScreenUtil.dipToPx(5);
		controlBar.setLayoutParams(controlBarParams);
		feedbackButton = (RotateImageView) rootView.findViewById(R.id.camera_feedback_button);
		feedbackButton.setOnClickListener(this);
		silentButton = (RotateImageView) rootView.findViewById(R.id.camera_silent_button);
		silentButton.setOnClickListener(this);
		timerIntervalButton = (RotateImageView) rootView.findViewById(R.id.camera_timerinterval_button);
		timerIntervalButton.setOnClickListener(this);
		// Button icons and visibility depend on saved settings, so they are set once the views
		// exist and again by callers when those settings change.
		updateSoundAndLevelButtons();
		updateFrameButton(false);
	}

	/**
	 * The silent button shows one of three icons for the silent and level-touch flags, or is
	 * hidden when both are off. The interval button shows when either the timer length or the
	 * interval length is non-zero.
	 */
	protected void updateSoundAndLevelButtons() {
		boolean isSilentMode = SharedPrefsUtil.getBoolean("silent", false);
		boolean isLevelMode = SharedPrefsUtil.getBoolean("camera_level_touch", false);
		if (isSilentMode && isLevelMode) {
			silentButton.setVisibility(View.VISIBLE);
			silentButton.setImageResource(R.drawable.camera_silent_level_button);
		} else if (isSilentMode) {
			silentButton.setVisibility(View.VISIBLE);
			silentButton.setImageResource(R.drawable.camera_silent_button);
		} else if (isLevelMode) {
			silentButton.setVisibility(View.VISIBLE);
			silentButton.setImageResource(R.drawable.camera_level_button);
		} else {
			silentButton.setVisibility(View.GONE);
		}
		int timeLength = SharedPrefsUtil.getInt("camera_time_length", 0);
		int timeInterval = SharedPrefsUtil.getInt("camera_time_interval_length", 0);
		if (timeLength == 0 && timeInterval == 0) {
			timerIntervalButton.setVisibility(View.GONE);
		} else {
			timerIntervalButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Compares the current preview size with the last one seen and stores the new size, so only
	 * the first call after a change returns true. Because the stored fields start at 0, the first
	 * call with a non-zero size also returns true.
	 */
	protected boolean isPreviewSizeChanged() {
		int currentPreviewWidth = getPreviewWidth();
		int currentPreivewHeight = getPreviewHeight();
		boolean resize = false;
		if (currentPreviewWidth != lastWidth || currentPreivewHeight != lastHeight) {
			lastWidth = currentPreviewWidth;
			lastHeight = currentPreivewHeight;
			resize = true;
		}
		return resize;
	}

	/**
	 * Lays the zoom bar out at 32 x 280 dp, 10 dp from the right and centred on the surface's
	 * height. For example, with sh = 1440 px and a 840 px bar, the bottom margin is the preview's
	 * bottom margin plus 300 px.
	 */
	protected void updateOverlay() {
		int sw = previewSurface.getWidth();
		int sh = previewSurface.getHeight();
		FrameLayout.LayoutParams previewLayoutParam = (FrameLayout.LayoutParams) previewSurface.getLayoutParams();
		FrameLayout.LayoutParams lp;
		if (previewLayoutParam != null) {
			int barWidth = ScreenUtil.dipToPx(32);
			int barHeight = ScreenUtil.dipToPx(280);
			lp = new FrameLayout.LayoutParams(barWidth, barHeight, Gravity.RIGHT | Gravity.BOTTOM);
			lp.bottomMargin = previewLayoutParam.bottomMargin + (sh - barHeight) / 2;
			lp.rightMargin = ScreenUtil.dipToPx(10);
			zoomSeekBar.setLayoutParams(lp);
		}
	}

	protected int lastWidth;
	protected int lastHeight;

	/**
	 * Updates, in order, the zoom bar layout, its visibility and hide timer, then the supported
	 * flash modes and icon; callers use it after the camera or preview layout changes.
	 */
	public void refreshLayout() {
		updateOverlay();
		updateZoomBar(false);
		refreshFlashModes();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.camera_bottom_panel, container, false);
		initViews();
		return rootView;
	}

	/**
	 * Requires at least 5 MiB (5 x 1048576 bytes) of storage. A negative size from ActivityStack
	 * selects the not-active message, and any other shortfall selects the not-enough-space
	 * message; either way a toast is shown and capture is refused.
	 */
	protected boolean hasEnoughStorage() {
		long availStorage = ActivityStack.getAvailableSize();
		if (availStorage < 5 * 1048576) {
			int messageId = availStorage < 0 ? R.string.sd_storage_not_active : R.string.no_enough_sd;
			Toaster.showToast(messageId, 1);
			return false;
		}
		return true;
	}

	/**
	 * Returns true only when a CameraHolder and its parameters exist and those parameters support
	 * the "auto" focus mode; a missing holder or missing parameters count as false.
	 */
	private boolean supportsAutoFlash() {
		final boolean supportsHdr;
		CameraHolder holder = CameraHolder.getInstance();
		if (holder != null) {
			CameraParameters params = holder.getSettings();
			if (params != null) {
				supportsHdr = params.supportsFocusMode("auto");
			} else {
				supportsHdr = false;
			}
		} else {
			supportsHdr = false;
		}
		return supportsHdr;
	}

	/**
	 * The controller returns false when it cannot start a capture, and the camera is then reopened
	 * at once. On success the overlay is shown now and hidden after 100 ms, and a failure message
	 * is scheduled at 5000 ms; finishCapture removes that message when the capture completes
	 * normally.
	 */
	public void startCaptureSequence() {
		boolean started = cameraManager.takePicture();
		if (started) {
			logCaptureSettings();
			handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
			handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 100);
			handler.sendEmptyMessageDelayed(MSG_CAPTURE_FAIL, 5000L);
		} else {
			finishCapture(true, false);
		}
	}

	/**
	 * Stops the timer flag first so the frame button shows its idle icon. When the focus source
	 * reports state 1, the capture waits in pendingCapture until the next focus change. Otherwise
	 * it starts at once, unless the camera supports "auto" focus and the last state was 3, in
	 * which case a centre focus is started and the capture waits for its result.
	 */
	public void takePicture() {
		timerRunning = false;
		updateFrameButton(false);
		if (modeSource.getFocusState() == 1) {
			pendingCapture = true;
		} else {
			final boolean supportsHdr = supportsAutoFlash();
			if (supportsHdr) {
				if (focusState != 3) {
					startCaptureSequence();
				} else {
					// refocus at the center before capturing
					float centerX = rootView.getWidth() * 0.5f;
					float centerY = rootView.getHeight() * 0.5f;
					focusIndicator.show(centerX, centerY, false);
					pendingCapture = true;
				}
			} else {
				startCaptureSequence();
			}
		}
	}

	/**
	 * Enables the controls again and hides the countdown only when one is running; countdown
	 * returns to 0 either way, and onShutterClick reads that 0 as no countdown running.
	 */
	protected void stopCountdown(boolean stopCapture) {
		setControlsEnabled(true, false);
		if (countdown != 0) {
			hideCountdown();
		}
		countdown = 0;
	}

	protected void resetControls(boolean notifyMode) {
		setControlsEnabled(false, notifyMode);
	}

	/**
	 * Does nothing until the preview is stable and storage is sufficient. With a timer length
	 * above 0 the button toggles the countdown, so a second press during a countdown cancels it;
	 * with 0 it captures at once.
	 */
	protected void onShutterClick() {
		if (captureCallback.isPreviewStable() && hasEnoughStorage()) {
			timerLength = SharedPrefsUtil.getInt("camera_time_length", 0);
			if (timerLength > 0) {
				if (countdown == 0) {
					startCountdown();
				} else {
					stopCountdown(false);
				}
			} else {
				takePicture();
			}
		}
	}

	/**
	 * Controls are disabled for the whole countdown. Each time the number's animation ends,
	 * countdown drops by one and another tick is posted. For a length of 3 the ticks show 3, 2 and
	 * 1, and the tick at 0 takes the picture.
	 */
	public void startCountdown() {
		resetControls(true);
		countdownAnimation = AnimationUtils.loadAnimation(context, R.anim.countdown_end_anim);
		countdownAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				countdown--;
				handler.sendEmptyMessage(MSG_COUNTDOWN_TICK);
			}
		});
		timerLength = SharedPrefsUtil.getInt("camera_time_length", 0);
		countdown = timerLength;
		handler.sendEmptyMessage(MSG_COUNTDOWN_TICK);
	}

	private Animation countdownAnimation;

	/**
	 * Pending ticks are removed as well as the text, so a stopped countdown does not tick again.
	 */
	public void hideCountdown() {
		countdownText.clearAnimation();
		countdownText.setVisibility(View.GONE);
		handler.removeMessages(MSG_COUNTDOWN_TICK);
	}

	/**
	 * Runs on the handler's thread for all MSG_ constants. The cast to PhotoTakerActivity assumes
	 * the fragment is hosted by that activity.
	 */
	@Override
	public boolean handleMessage(Message m) {
		switch (m.what) {
			case MSG_HIDE_PROGRESS: {
				((PhotoTakerActivity) getActivity()).setOverlayVisible(false);
				break;
			}
			case MSG_SHOW_PROGRESS: {
				((PhotoTakerActivity) getActivity()).setOverlayVisible(true);
				break;
			}

			// At 0 the text is hidden and the picture taken; otherwise the next number is shown, a
			// click sound plays unless silent is set, and the shutter panel's hide is cancelled so
			// it stays up during the countdown.
			case MSG_COUNTDOWN_TICK:
				if (countdown == 0) {
					onCountdownEnd();
					countdownText.clearAnimation();
					countdownText.setVisibility(View.GONE);
					takePicture();
				} else {
					boolean shutterSound = !SharedPrefsUtil.getBoolean("silent", false);
					if (shutterSound) {
						ScreenUtil.playSound(R.raw.click);
					}
					shutterController.cancelHide();
					countdownText.setVisibility(View.VISIBLE);
					countdownText.setText("" + countdown);
					countdownText.startAnimation(countdownAnimation);
				}
				break;

			case MSG_HIDE_ZOOM_BAR: {
				// Fades the zoom bar out; showZoomBar(true) hides the bar once the fade ends, even
				// though the method name says show.
				handler.removeMessages(MSG_HIDE_ZOOM_BAR);
				showZoomBar(true);
				break;
			}
			// arg1 carries the success flag that onProcessed set. On success the camera is
			// reopened, and the processed picture, with the current frame id, its effect id, flip
			// flag and rotation, is handed to PhotoPreviewActivity as a one-item list with request
			// code 1. On failure the camera is only reopened.
			case MSG_UPDATE_PANELS: {
				int degree = m.arg1;
				ImageItem item = (ImageItem) m.obj;
				if (degree == 1) {
					finishCapture(true, true);
					photoTaskHolder = item;
					CollageCaptureHelper.PictureItem picture = new CollageCaptureHelper.PictureItem();
					picture.path = item.getPath();
					picture.effectId = item.effectType;
					picture.frameId = frameType;
					ArrayList<CollageCaptureHelper.PictureItem> itemList = new ArrayList<CollageCaptureHelper.PictureItem>();
					itemList.add(picture);
					Intent intent = new Intent(context, PhotoPreviewActivity.class);
					intent.putParcelableArrayListExtra("imagePaths", itemList);
					intent.putExtra("effectid", item.effectType);
					intent.putExtra("flip", item.filterId);
					intent.putExtra("rotate", item.rotation);
					// Also passes the item through a static field on the preview activity, beside
					// the intent extras.
					PhotoPreviewActivity.captureSession = item;
					startActivityForResult(intent, 1);
				} else {
					finishCapture(true, false);
				}
				break;
			}
			case MSG_SHOW_FILTER: {
				int effectId = effectController.effectTypeId;
				int initialIndex = FilterManager.indexOfCurrentId(effectId);
				filterSelector.setSelectedIndex(initialIndex);
				showPanel(filterContainer);
				break;
			}
			case MSG_SHOW_FRAME:
				frameType = SharedPrefsUtil.getInt("frame_type_id", 1);
				frameSelector.selectFrame(frameType);
				showPanel(frameContainer);
				break;
			// Posted 5000 ms after a capture starts and removed by finishCapture, so it arrives
			// only if the capture has not finished by then.
			case MSG_CAPTURE_FAIL: {
				finishCapture(true, false);
				break;
			}
			// The zoom level goes back to 0 on a size change, but only when zoom is supported.
			case MSG_UPDATE_SIZE: {
				updateOverlay();
				if (isZoomSupported()) {
					zoomSeekBar.setProgress(0);
				}
				updateZoomBar(false);
			}
		}
		return true;
	}

	protected CaptureControlPanel shutterController;
	/**
	 * Flash mode strings the current camera supports, in the order its parameters give them; flash
	 * clicks cycle through them in that order.
	 */
	private ArrayList flashModes;
	/**
	 * Selected flash mode; it is written to the "CameraFlash" preference and the camera whenever
	 * updateFlashIcon finds it in flashModes.
	 */
	private String currentFlash;
	/**
	 * Seconds still to count; 0 means no countdown is running, which onShutterClick,
	 * stopTimerIfRunning and updateFrameButton rely on.
	 */
	protected int countdown;
	protected int timerLength;
	/**
	 * Most recent non-zero effect id, which a double tap restores after switching to effect 0.
	 */
	protected int lastEffectIndex;

	@Override
	public boolean onResult(ImageItem item, int index) {
		// Reports true only for index 1.
		return index == 1;
	}

	/**
	 * Processing can finish off the UI thread, so the result is posted to the handler instead of
	 * updating views here; the success flag travels in arg1 as 1 or 0.
	 */
	@Override
	public boolean onProcessed(ImageItem item, boolean success) {
		Message m = handler.obtainMessage();
		m.obj = item;
		m.what = MSG_UPDATE_PANELS;
		m.arg1 = success ? 1 : 0;
		m.sendToTarget();
		return success;
	}

	@Override
	public void onCaptureStarted() {
		showCaptureProgress();
	}

	@Override
	public void onCaptureFinished() {
	}

	/**
	 * Separate handler on the looper of the thread that constructs the fragment; a message with
	 * what 1 finishes the capture with both flags true.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
				case 1:
					finishCapture(true, true);
					break;

				default:
					break;
			}
		}
	};

	@Override
	public void onPictureTaken(byte[] data, CameraHolder camera) {
		final ImageItem item;
		// device-specific flash reset before processing the picture
		if (DeviceIdentifier.deviceId == 33592581 &&
				!"off".equals(SharedPrefsUtil.getString("CameraFlash", "off"))) {
			setFlashMode("off");
			setFlashMode(SharedPrefsUtil.getString("CameraFlash", "off"));
		}
		// The item's callback is this fragment, so the processed result arrives in onProcessed
		// after importBytes; the front-camera flag is passed along with the raw picture bytes.
		item = buildPhotoTask();
		item.setCallback(this);
		item.importBytes(context, data, CameraHolder.isFrontCamera());
	}

	/**
	 * The countdown text goes back to the configured length for the next countdown. The progress
	 * dialog and the failure timeout are cleared and the preview stopped; startDraw reopens the
	 * camera, and openList additionally calls setOpenNotify(false).
	 */
	protected void finishCapture(boolean startDraw, boolean openList) {
		int recordedTime = SharedPrefsUtil.getInt("camera_time_length", 0);
		if (recordedTime != 0) {
			countdownText.setText("" + recordedTime);
		}
		hideCaptureProgress();
		handler.removeMessages(MSG_CAPTURE_FAIL);
		captureCallback.stopPreviewing();
		if (startDraw) {
			captureCallback.openCamera(false);
			if (openList) {
				captureCallback.setOpenNotify(false);
			}
		}
	}

	/**
	 * Every control is disabled and any earlier dialog is dismissed before a new one is shown, so
	 * at most one exists. A non-null loadingDialog also makes focusAt ignore taps until
	 * hideCaptureProgress clears it. The zoom bar is hidden unless level touch is on.
	 */
	protected void showCaptureProgress() {
		setAllControlsEnabled(false);
		if (loadingDialog != null) {
			loadingDialog.dismissPopup();
			loadingDialog = null;
		}
		loadingDialog = new PopupManager(context);
		loadingDialog.show(true, false);
		focusIndicator.updateVisibility(View.GONE);
		if (!SharedPrefsUtil.getBoolean("camera_level_touch", false)) {
			showZoomBar(false);
		}
	}

	/**
	 * Takes the stored rotation for the current camera, default -1, and adds 90. For example, a
	 * stored 270 gives (270 + 90) % 360 = 0. In Java -1 % 90 is -1, so an unset value uses the
	 * device orientation instead: orientation 90 gives 180.
	 */
	protected ImageItem buildPhotoTask() {
		int degree = -1;
		boolean front = CameraHolder.isFrontCamera();
		int pictureRotation = front ? SharedPrefsUtil.getInt("front_photo_rotation", -1) : SharedPrefsUtil.getInt("back_photo_rotation", -1);
		if (pictureRotation % 90 == 0) {
			pictureRotation += 90;
			photoRotation = pictureRotation % 360;
			degree = photoRotation;
		} else {
			photoRotation = (orientation + 90) % 360;
			degree = photoRotation;
		}
		boolean saveOriginal = SharedPrefsUtil.getBoolean("save_original_photo", true);
		boolean previewEnabled = SharedPrefsUtil.getBoolean("preview", false);
		boolean timeStamp = SharedPrefsUtil.getBoolean("time_stamp", false);
		ImageItem item = ImageItem.create();
		// filterId is 1 for the front camera and 0 for the back, and is later sent as the
		// preview's "flip" extra.
		item.filterId = CameraHolder.isFrontCamera() ? 1 : 0;
		item.rotation = degree;
		item.orientation = orientation;
		// With the "preview" setting on, the item is marked to skip effects.
		item.skipEffects = previewEnabled;
		item.timeStamp = timeStamp;
		item.setSaveCopy(saveOriginal);
		item.effectType = effectController.effectTypeId;
		// The activity's captured frame bitmap is attached here, so the activity must be a
		// PhotoTakerActivity with a frame available at capture time.
		item.bitmap = ((PhotoTakerActivity) getActivity()).captureFrameBitmap(true);
		return item;
	}

	/**
	 * The reverse of showCaptureProgress: every control is enabled again and the dialog is
	 * dismissed and set to null.
	 */
	protected void hideCaptureProgress() {
		setAllControlsEnabled(true);
		if (loadingDialog != null) {
			loadingDialog.dismissPopup();
			loadingDialog = null;
		}
	}

	private void applyCaptureMode(int mode) {
		switch (mode) {
			default:
				return;
		}
	}

	protected TextView countdownText;
	protected LinearLayout filterContainer;
	protected CaptureControlPanel2 filterSelector;
	protected FramePanel frameSelector;
	protected LinearLayout frameContainer;
	/**
	 * The one panel container currently visible, or null; showPanel keeps at most one container
	 * visible.
	 */
	protected ViewGroup currentPanel;
	protected LinearLayout effectContainer;
	/**
	 * Cleared by takePicture; updateFrameButton reads it to choose the timer icon.
	 */
	protected boolean timerRunning;
	protected int frameType;

	private PopupManager loadingDialog;

	private ZoomSeekBarListener zoomListener;
	private Animation zoomShowAnimation;
	private Animation zoomHideAnimation;

	/**
	 * Sets the left and right arrow alphas for one step of the guide animation: steps 0 to 6 raise
	 * the left alpha to 255 at step 3 and lower it again, and steps 7 to 11 do the same for the
	 * right, peaking at step 9. The icon for the step comes from frameTopIcons; an
	 * OutOfMemoryError while loading it is caught and the old icon stays.
	 */
	private void updateFilterGuide(int currentIndex) {
		int length = frameTopIcons.length;
		switch (currentIndex) {
			case 0:
				filterGuideLeft.setAlpha(64);
				filterGuideRight.setAlpha(64);
				break;
			case 1:
				filterGuideLeft.setAlpha(128);
				break;
			case 2:
				filterGuideLeft.setAlpha(192);
				break;
			case 3:
				filterGuideLeft.setAlpha(255);
				break;
			case 4:
				filterGuideLeft.setAlpha(192);
				break;
			case 5:
				filterGuideLeft.setAlpha(128);
				break;
			case 6:
				filterGuideLeft.setAlpha(64);
				break;
			case 7:
				filterGuideRight.setAlpha(128);
				break;
			case 8:
				filterGuideRight.setAlpha(192);
				break;
			case 9:
				filterGuideRight.setAlpha(255);
				break;
			case 10:
				filterGuideRight.setAlpha(192);
				break;
			case 11:
				filterGuideRight.setAlpha(128);
				break;
		}
		try {
			filterGuideIcon.setImageResource(frameTopIcons[currentIndex]);
		} catch (OutOfMemoryError e) {
		}
	}

	/**
	 * The frame-guide twin of updateFilterGuide, with the same alpha steps over frameGuideLeft and
	 * frameGuideRight and icons from frameBottomIcons.
	 */
	final void updateFrameGuide(int currentIndex) {
		int length = frameBottomIcons.length;
		switch (currentIndex) {
			case 0:
				frameGuideLeft.setAlpha(64);
				frameGuideRight.setAlpha(64);
				break;
			case 1:
				frameGuideLeft.setAlpha(128);
				break;
			case 2:
				frameGuideLeft.setAlpha(192);
				break;
			case 3:
				frameGuideLeft.setAlpha(255);
				break;
			case 4:
				frameGuideLeft.setAlpha(192);
				break;
			case 5:
				frameGuideLeft.setAlpha(128);
				break;
			case 6:
				frameGuideLeft.setAlpha(64);
				break;
			case 7:
				frameGuideRight.setAlpha(128);
				break;
			case 8:
				frameGuideRight.setAlpha(192);
				break;
			case 9:
				frameGuideRight.setAlpha(255);
				break;
			case 10:
				frameGuideRight.setAlpha(192);
				break;
			case 11:
				frameGuideRight.setAlpha(128);
				break;
		}
		try {
			frameGuideIcon.setImageResource(frameBottomIcons[currentIndex]);
		} catch (OutOfMemoryError e) {
		}
	}

	/**
	 * Twelve steps, one per guide position: the sequence climbs 1 to 4 and back to 1, then 5 to 7
	 * and back to 5, matching the alpha ramps in updateFilterGuide.
	 */
	int[] frameTopIcons = { R.drawable.filter_guide_top_1 , R.drawable.filter_guide_top_2, R.drawable.filter_guide_top_3,
			R.drawable.filter_guide_top_4, R.drawable.filter_guide_top_3, R.drawable.filter_guide_top_2,
			R.drawable.filter_guide_top_1, R.drawable.filter_guide_top_5, R.drawable.filter_guide_top_6,
			R.drawable.filter_guide_top_7, R.drawable.filter_guide_top_6, R.drawable.filter_guide_top_5 };
	int[] frameBottomIcons = { R.drawable.frame_guide_bottom_1, R.drawable.frame_guide_bottom_2,
			R.drawable.frame_guide_bottom_3, R.drawable.frame_guide_bottom_4, R.drawable.frame_guide_bottom_3,
			R.drawable.frame_guide_bottom_2, R.drawable.frame_guide_bottom_1, R.drawable.frame_guide_bottom_5,
			R.drawable.frame_guide_bottom_6, R.drawable.frame_guide_bottom_7, R.drawable.frame_guide_bottom_6,
			R.drawable.frame_guide_bottom_5 };
	protected RelativeLayout filterGuide;
	protected ImageView filterGuideLeft;
	protected ImageView filterGuideRight;
	protected ImageView filterGuideIcon;
	protected RelativeLayout frameGuide;
	protected ImageView frameGuideRight;
	protected ImageView frameGuideLeft;
	protected ImageView frameGuideIcon;
	/**
	 * Step counter shared by the filter and frame guide threads; each guide resets it to 0 when it
	 * starts.
	 */
	int animIndex = 0;

	protected void openGallery() {
		Intent intent = new Intent("android.intent.action.VIEW",
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		try {
			startActivity(intent);
		} catch (Exception e) {
			intent = new Intent("android.intent.action.VIEW");
			intent.setType("image/*");
			try {
				startActivity(intent);
			} catch (Exception e1) {

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.camera_switch_btn:
				// The camera switch runs on a new thread rather than the UI thread; the focus
				// indicator is hidden at once because its position would not match the new camera.
				new Thread("Switch Camera Thread") {
					public void run() {
						cameraManager.switchCamera();
					}
				}.start();
				focusIndicator.updateVisibility(View.GONE);
				break;
			case R.id.camera_close_btn:
				ActivityStack.backToHome(getActivity());
				getActivity().finish();
				break;
			case R.id.camera_ratio_btn: {
				PhotoTakerActivity activity = (PhotoTakerActivity) getActivity();
				// Toggles between "1:1" and "4:3", saves the choice, shows the icon for the other
				// option, and has the activity lay out the preview again.
				String currentRatio = SharedPrefsUtil.getString("preview_aspect_ratio", "1:1");
				if ("1:1".equals(currentRatio)) {
					SharedPrefsUtil.putString("preview_aspect_ratio", "4:3");
					ratioButton.setImageResource(R.drawable.camera_ratio);
				} else {
					SharedPrefsUtil.putString("preview_aspect_ratio", "1:1");
					ratioButton.setImageResource(R.drawable.camera_ratio_full_screen);
				}
				activity.layoutPreview();
				break;
			}
			case R.id.camera_flash_btn:
				if (flashModes.size() != 0) {
					int mode = 0;
					// Moves to the next supported mode, wrapping to the first one when the current
					// mode is last or missing. For example, with [off, on, torch] and torch
					// selected, index 2 is the last one, so the mode becomes off.
					int index = flashModes.indexOf(currentFlash);
					if (index != -1 && index != flashModes.size() - 1) {
						mode = index + 1;
					}
					currentFlash = (String) flashModes.get(mode);
					updateFlashIcon();
					// For one particular device id, a focus in state 1 is cancelled after the
					// flash change.
					if (DeviceIdentifier.deviceId == 33592081
							&& modeSource.getFocusState() == 1) {
						modeSource.cancelAutoFocus();
					}
				}
				break;
			case R.id.camera_feedback_button:
				AnalyticsTracker.logEventWithParam("FeedBackAct", "camera");
				FeedbackManager feedbackManager = FeedbackManager.getInstance(context);
				feedbackManager.startFeedbackActivity();
				AnalyticsTracker.logEventWithKeyValue("Capture", "Capture", "feedback");
				break;
			case R.id.camera_timerinterval_button:
				shutterController.switchMode(true);
				showPanel( effectContainer);
				break;
			case R.id.camera_silent_button:
				shutterController.switchMode(false);
				showPanel( effectContainer);
				break;
			case R.id.timer_bar_timer:
				onShutterClick();
				break;
			case R.id.timer_bar_filter:
				// The guide is offered on every filter-button press, but it animates only the
				// first time, because showFilterGuide marks it as seen.
				showFilterGuide();
				if (filterContainer.getVisibility() == View.VISIBLE) {
					showPanel( null);
				} else {
					int effectId = effectController.effectTypeId;
					int initialIndex = FilterManager.indexOfCurrentId(effectId);
					filterSelector.setSelectedIndex(initialIndex);
					showPanel(filterContainer);
				}
				break;
			case R.id.timer_bar_effect:
				if (effectContainer.getVisibility() == View.VISIBLE) {
					showPanel(null);
				} else
					showPanel(effectContainer);
				break;
			case R.id.timer_bar_frame:
				if (frameContainer.getVisibility() == View.VISIBLE) {
					showPanel(  null);
				} else {
					frameType = SharedPrefsUtil.getInt("frame_type_id", 1);
					frameSelector.selectFrame(frameType);
					showPanel( frameContainer);
				}
				break;
			case R.id.bottom_opengallery:
				// The gallery opens only while the preview is running. On devices whose brand
				// contains a certain substring, a specific album package's launcher activity is
				// tried first; if that package is missing, the generic gallery intent is used
				// instead.
				if (captureCallback.isPreviewing()) {
					AnalyticsTracker.logEventWithKeyValue("Capture", "Capture", "gallery");
					String brand = Build.BRAND;
					if (brand.toLowerCase(Locale.ENGLISH).contains("htc")) {
						PackageInfo packageInfo = null;
						try {
							packageInfo = context.getPackageManager().getPackageInfo(
									"com.htc.album", 0);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						if (packageInfo == null) {
							openGallery();
						} else {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							intent.setPackage("com.htc.album");
							try {
								startActivity(intent);
							} catch (Exception e) {

							}
						}
					} else {
						openGallery();
					}
				}
				break;

			default:
				break;
		}

		// Every click detaches the current touch listener, which turns off its recording.
		setTouchListener(null);
	}

	private CaptureModuleBase touchListener;

	/**
	 * The base scene mode is 0; updateZoomBar compares it with 9.
	 */
	protected int getSceneMode() {
		return 0;
	}

	/**
	 * Hides the bar at once and drops any pending timed hide.
	 */
	protected void hideZoomBar() {
		if (handler.hasMessages(MSG_HIDE_ZOOM_BAR)) {
			handler.removeMessages(MSG_HIDE_ZOOM_BAR);
		}
		if (zoomBarShown) {
			zoomSeekBar.clearAnimation();
		}
		zoomSeekBar.setVisibility(View.GONE);
	}

	/**
	 * With animate true the bar fades from full to 0.1 alpha over 1000 ms and becomes GONE when
	 * the fade ends, if it is still visible then. With false it is hidden at once.
	 */
	protected void showZoomBar(boolean animate) {
		if (animate) {
			if (zoomHideAnimation == null) {
				zoomHideAnimation = new AlphaAnimation(1, 0.1f);
				zoomHideAnimation.setDuration(1000);
				zoomHideAnimation.setRepeatCount(0);
			}
			zoomHideAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (zoomSeekBar.getVisibility() == View.VISIBLE) {
						zoomSeekBar.setVisibility(View.GONE);
					}
				}
			});
			zoomSeekBar.clearAnimation();
			zoomSeekBar.startAnimation(zoomHideAnimation);
			zoomBarShown = true;
		} else {
			if (zoomBarShown) {
				zoomSeekBar.clearAnimation();
			}
			zoomSeekBar.setVisibility(View.GONE);
		}
	}

	/**
	 * When zoom is supported the bar is shown, with a 1000 ms fade-in if show is true, and a hide
	 * is scheduled 5000 ms later, replacing any earlier one. It stays up only when level touch is
	 * on and the scene mode is 9. Without zoom support the bar is reset to 0 and hidden.
	 */
	protected void updateZoomBar(boolean show) {
		if (isZoomSupported()) {
			zoomSeekBar.setVisibility(View.VISIBLE);
			if (show) {
				if (zoomShowAnimation == null) {
					zoomShowAnimation = new AlphaAnimation(0.1f, 1.0f);
					zoomShowAnimation.setDuration(1000);
					zoomShowAnimation.setRepeatCount(0);
				}
				zoomSeekBar.clearAnimation();
				zoomSeekBar.startAnimation(zoomShowAnimation);
			}
			if (!SharedPrefsUtil.getBoolean("camera_level_touch", false) || getSceneMode() != 9) {
				if (handler.hasMessages(MSG_HIDE_ZOOM_BAR)) {
					handler.removeMessages(MSG_HIDE_ZOOM_BAR);
				}
				handler.sendEmptyMessageDelayed(MSG_HIDE_ZOOM_BAR, 5000L);
			} else {
				zoomSeekBar.clearAnimation();
			}
		} else {
			zoomSeekBar.setProgress(0);
			showZoomBar(false);
		}
	}

	/**
	 * Zoom is offered only when the device id is not one of two listed ids and camera parameters
	 * report zoom support. The front camera never gets zoom while the device also has a back
	 * camera.
	 */
	protected boolean isZoomSupported() {
		boolean zoomSupported = false;
		// zoom is not offered on these device ids
		if (DeviceIdentifier.deviceId != 33587810
				&& DeviceIdentifier.deviceId != 33591696 && CameraHolder.getInstance() != null) {
			CameraParameters parms = CameraHolder.getInstance().getSettings();
			if (parms != null) {
				zoomSupported = parms.isZoomSupported();
				if (zoomSupported && CameraHolder.isFrontCamera()
						&& CameraHolder.getBackCameraCount() > 0) {
					zoomSupported = false;
				}
			}
		}
		return zoomSupported;
	}

	/**
	 * Rebuilds the mode list from the current camera parameters and reloads the saved mode,
	 * default "off". The button is hidden on the front camera when there is more than one camera.
	 */
	protected void refreshFlashModes() {
		flashModes.clear();
		if (CameraHolder.getInstance() != null) {
			CameraParameters parms = CameraHolder.getInstance().getSettings();
			if (parms != null) {
				parms.collectFlashModes(flashModes);
			}
		}
		currentFlash = "off";
		currentFlash = SharedPrefsUtil.getString("CameraFlash", currentFlash);
		if (CameraHolder.getInstance() != null) {
			if (CameraHolder.getNumberOfCameras() > 1 && CameraHolder.isFrontCamera()) {
				flashButton.setVisibility(View.GONE);
			} else {
				flashButton.setVisibility(View.VISIBLE);
			}
		}
		updateFlashIcon();
	}

	/**
	 * With more than one mode, "on" is removed from the list and a saved "on" is read as "off", so
	 * clicks only cycle the remaining modes. The button is also hidden when exactly one mode is
	 * left. With a count of 1 or less this falls back to refreshFlashModes.
	 */
	protected void onFlashModesChanged(int flashModeCount) {
		if (flashModeCount > 1) {
			flashModes.clear();
			if (CameraHolder.getInstance() != null) {
				CameraParameters parms = CameraHolder.getInstance().getSettings();
				if (parms != null) {
					parms.collectFlashModes(flashModes);
				}
			}
			if (flashModes.contains("on")) {
				flashModes.remove("on");
			}
			currentFlash = "off";
			currentFlash = SharedPrefsUtil.getString("CameraFlash", currentFlash);
			if (currentFlash.equals("on")) {
				currentFlash = "off";
			}
			if (CameraHolder.getInstance() != null) {
				if (CameraHolder.getNumberOfCameras() > 1 && CameraHolder.isFrontCamera()
						|| flashModes.size() == 1) {
					flashButton.setVisibility(View.GONE);

				} else {
					flashButton.setVisibility(View.VISIBLE);
				}
			}
			updateFlashIcon();
		} else {
			refreshFlashModes();
		}
	}

	/**
	 * Only a mode the camera lists changes the icon and is saved and applied; an unlisted saved
	 * mode leaves both the icon and the camera unchanged. "torch" uses the auto icon.
	 */
	private void updateFlashIcon() {
		if (flashModes.contains(currentFlash)) {
			if ("off".equals(currentFlash)) {
				flashButton.setImageResource(R.drawable.camera_flash_disable);
			} else if ("on".equals(currentFlash)) {
				flashButton.setImageResource(R.drawable.camera_flash_open);
			} else if ("torch".equals(currentFlash)) {
				flashButton.setImageResource(R.drawable.camera_flash_auto);
			}
			saveFlashMode();
		}
	}

	/**
	 * The mode is applied only when the camera supports it; a camera in "torch" is set to "off"
	 * before the new mode is applied.
	 */
	protected void setFlashMode(String flashMode) {
		CameraHolder holder = CameraHolder.getInstance();
		if (holder == null) {
			return;
		}
		CameraParameters parms = holder.getSettings();
		if (parms != null && parms.supportsFlashMode(flashMode)) {
			if ("torch".equals(parms.getFlashMode())) {
				parms.setFlashMode("off");
			}
			parms.setFlashMode(flashMode);
		}
	}

	/**
	 * The preference is written before the holder is checked, so the choice persists even without
	 * a camera; the same torch-off step as in setFlashMode runs before the new mode is applied.
	 */
	protected void saveFlashMode() {
		SharedPrefsUtil.putString("CameraFlash", currentFlash);
		CameraHolder holder = CameraHolder.getInstance();
		if (holder == null) {
			return;
		}
		CameraParameters parms = holder.getSettings();
		if (parms != null) {
			if ("torch".equals(parms.getFlashMode())) {
				parms.setFlashMode("off");
			}
			parms.setFlashMode(currentFlash);
		}
	}

	@Override
	public void onFocusStateChanged(int state) {
		focusState = state;
		if (pendingCapture) {
			pendingCapture = false;
			focusIndicator.cancelTimeout();
			// The pending flag is cleared even when the focus source still reports 1; the capture
			// starts only when it does not.
			if (modeSource.getFocusState() != 1) {
				startCaptureSequence();
			}
		} else if (focusPending) {
			focusPending = false;
			focusIndicator.cancelTimeout();
			// The focus result is shown only while the indicator is on screen, with a focus sound
			// unless silent is set.
			if (focusIndicator.isShowing()) {
				focusIndicator.setBackgroundState(state);
				focusIndicator.scheduleHide();
				boolean shutterSound = !SharedPrefsUtil.getBoolean("silent", false);
				if (shutterSound) {
					ScreenUtil.playSound(R.raw.focus_complete);
				}
			}

		}
	}

	/**
	 * Setting the same listener again does nothing; replacing one calls setRecording(false) on the
	 * old one.
	 */
	public void setTouchListener(CaptureModuleBase listener) {
		if (listener != touchListener) {
			if (touchListener != null) {
				touchListener.setRecording(false);
			}
			touchListener = listener;
		}
	}

	protected long lastFocusTime;
	protected FocusIndicator focusIndicator;

	/**
	 * Ignored in auto mode, before layout, while the indicator animates, during a capture, or
	 * within 2000 ms of the last focus unless showZoomBar is true. A manual focus targets the view
	 * centre rather than the touch point.
	 */
	public void focusAt(float x, float y, boolean manual, boolean showZoomBar) {
		if (focusIndicator == null || focusIndicator.isAutoMode()) {
			return;
		}
		if (rootView.getWidth() == 0) {
			return;
		}
		if (focusIndicator.isAnimating()) {
			return;
		}
		if (loadingDialog != null) {
			return;
		}
		if (lastFocusTime != 0 && (System.currentTimeMillis() - lastFocusTime < 2000L
				&& !showZoomBar)) {
			return;
		}

		focusIndicator.cancelAll();
		if (manual) {
			float centerX = rootView.getWidth() * 0.5f;
			float centerY = rootView.getHeight() * 0.5f;
			focusIndicator.show(centerX, centerY, true);
		} else {
			focusIndicator.show(x, y, true);
		}
		lastFocusTime = System.currentTimeMillis();
		focusPending = true;
	}

	/**
	 * Drops any waiting capture and resets the focus state to 0; the indicator is hidden if it is
	 * showing.
	 */
	public void cancelFocus() {
		if (pendingCapture) {
			pendingCapture = false;

		}
		focusState = 0;
		if (focusIndicator != null && focusIndicator.isShowing()) {
			focusIndicator.updateVisibility(View.GONE);
			Log.v("FragmentBase", "cancel Focus");
		}
	}

	/**
	 * When focus does not report back in time, a waiting capture is taken anyway.
	 */
	protected void onFocusTimeout() {
		if (pendingCapture) {
			pendingCapture = false;
			startCaptureSequence();

		}
	}

	/**
	 * In "1:1" mode only a vertically centred square band of the surface counts. For a 1080 x 1440
	 * surface, halfDiff is 180, so y must lie from 180 to 1260. Other ratios accept every point.
	 */
	protected boolean isInsidePreview(float x, float y) {
		String ratioStr = SharedPrefsUtil.getString("preview_aspect_ratio", "1:1");
		if ("1:1".equals(ratioStr)) {
			int width = previewSurface.getWidth();
			int height = previewSurface.getHeight();
			float halfDiff = (height - width) / 2;
			RectF rect = new RectF(0, halfDiff, width, height - halfDiff);
			if (!rect.contains(x, y)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onSingleTap(MotionEvent e, View v) {
		if (v == previewSurface && isInsidePreview(e.getX(), e.getY())) {
			setTouchListener(null);
			if (!SharedPrefsUtil.getBoolean("camera_level_touch", false)) {
				// The tap y is shifted by the surface's top offset before focusing; in level-touch
				// mode a tap acts as the shutter instead.
				float yCoord = e.getY() + previewSurface.getTop();
				focusAt(e.getX(), yCoord, false, true);
				updateZoomBar(false);
			} else {
				onShutterClick();
			}
		}
		return false;
	}

	@Override
	public boolean onTouch(MotionEvent evt, View v) {
		return true;
	}

	/**
	 * Ties, where |dx| equals |dy|, count as horizontal.
	 */
	protected boolean isHorizontalFling(float deltaX, float deltaY) {
		return Math.abs(deltaX) >= Math.abs(deltaY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY,
			View v) {
		// A fling that starts or ends outside the preview area is consumed without changing
		// anything.
		if (e1 == null || e2 == null) {
			return false;
		}
		if (!isInsidePreview(e1.getX(), e1.getY()) || !isInsidePreview(e2.getX(), e2.getY())) {
			return true;
		}
		int minVelocity = ViewConfiguration.getMinimumFlingVelocity();
		if (v == previewSurface) {
			if (e2 != null && e1 != null) {
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				boolean horzFling = isHorizontalFling(dx, dy);
				// A fling needs at least 100 px of travel and the platform's minimum fling
				// velocity. A leftward one selects the next filter, and a result of 0 is replaced
				// by the id after 0; a rightward one selects the previous filter in the same way.
				if (dx < -100 && velocityX < -minVelocity && horzFling) {
					int newEffecId = FilterManager.getNextId(effectController.effectTypeId);
					newEffecId = newEffecId == 0 ? FilterManager.getNextId(0) : newEffecId;
					selectEffect(newEffecId, true, 1);
					if (filterGuide.getVisibility() == View.VISIBLE) {
						filterGuide.setVisibility(View.GONE);
					}
				} else if (dx > 100 && velocityX > minVelocity && horzFling) {
					int newEffecId = FilterManager.getPreviousId(effectController.effectTypeId);
					newEffecId = newEffecId == 0 ? FilterManager.getPreviousId(0) : newEffecId;
					selectEffect(newEffecId, true, 2);
					if (filterGuide.getVisibility() == View.VISIBLE) {
						filterGuide.setVisibility(View.GONE);
					}
				} else if (dy < -100 && velocityY < -minVelocity) {
					if (!((PhotoTakerActivity) getActivity()).isSwitchingFrame()) {
						int frameCount = frameSelector.getFrameCount();
						// Frames wrap around: with 5 frames, an upward fling from frame 4 gives 0,
						// and a downward fling from 0 gives (0 - 1 + 5) % 5 = 4. Nothing changes
						// while the activity is still switching frames.
						int newFrameType = (frameType + 1) % frameCount;
						selectFrame(newFrameType, true, 1);
					}
					if (frameGuide.getVisibility() == View.VISIBLE) {
						frameGuide.setVisibility(View.GONE);
					}
				} else if (dy > 100 && velocityY > minVelocity) {
					if (!((PhotoTakerActivity) getActivity()).isSwitchingFrame()) {
						int frameCount = frameSelector.getFrameCount();
						int newFrameType = (frameType - 1 + frameCount) % frameCount;
						selectFrame(newFrameType, true, 2);
					}
					if (frameGuide.getVisibility() == View.VISIBLE) {
						frameGuide.setVisibility(View.GONE);
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Toggles between no effect (id 0) and the last remembered effect id; in level-touch mode
		// the tap is consumed without a change.
		if (!SharedPrefsUtil.getBoolean("camera_level_touch", false)) {
			if (isInsidePreview(e.getX(), e.getY())) {
				if (effectController.effectTypeId != 0) {
					lastEffectIndex = effectController.effectTypeId;
					effectController.setEffectTypeId(0);
				} else {
					if (lastEffectIndex != effectController.effectTypeId) {
						effectController.setEffectTypeId(lastEffectIndex);
					}
				}
				updateFrameButton(false);
			}
		} else {
			return true;
		}
		return false;
	}

	protected int effectTypeId;
	/**
	 * Message codes for handler; the separate messageHandler keeps its own meaning for what 1.
	 */
	protected final static int MSG_CAPTURE_FAIL = 1;
	protected final static int MSG_HIDE_ZOOM_BAR = 2;
	protected final static int MSG_UPDATE_PANELS = 3;
	protected final static int MSG_SHOW_FILTER = 4;
	protected final static int MSG_SHOW_PROGRESS = 5;
	protected final static int MSG_HIDE_PROGRESS = 6;
	protected final static int MSG_COUNTDOWN_TICK = 7;
	protected final static int MSG_SHOW_FRAME = 8;
	protected final static int MSG_UPDATE_SIZE = 9;
	/**
	 * Processed item kept from the last successful capture.
	 */
	protected ImageItem photoTaskHolder;

	/**
	 * Applies the effect and remembers it when it is non-zero. The label is updated only for
	 * indices from 0 to count - 2. When the selector maps the index to -1, the filter's own icon
	 * is shown at small size; otherwise the mapped icon is shown large.
	 */
	protected void selectEffect(int effectType, boolean animate, int direction) {
		effectController.setEffectTypeId(effectType);
		if (effectType != 0) {
			lastEffectIndex = effectType;
		}
		FilterItem item = FilterManager.findCurrentItemById(effectController.effectTypeId);
		if (item != null) {
			int index = FilterManager.indexOfCurrentId(effectController.effectTypeId);
			if (index >= 0 && index <= FilterManager.getCurrentCount() - 2) {
				int effectIcon = filterSelector.mapThresholdToValueId(index);
				if (effectIcon == -1) {
					effectIcon = item.iconResId;
					filterSelector.setLabelLarge(false, item.iconResId, animate);
				} else {
					filterSelector.setLabelLarge(true, effectIcon, animate);
				}
				if (animate) {
					filterSelector.setSelectedIndex(index);
					filterSelector.animateLabelChange(item, effectIcon, direction);
				} else {
					filterSelector.displayLabel(item, effectIcon);
				}
			}
			updateFrameButton(false);
		}
	}

	public void updateFrameIndicator(boolean animate, int newFrame) {
		if (animate) {
			frameSelector.selectFrame(newFrame);
		}
	}

	/**
	 * Unchanged frame ids skip the save and the activity switch, but the frame button icon is
	 * still refreshed.
	 */
	protected void selectFrame(int newFrameType, boolean animate, int direction) {
		if (newFrameType != frameType) {
			frameType = newFrameType;
			SharedPrefsUtil.putInt("frame_type_id", newFrameType);
			frameSelector.selectFrame(frameType);
			((PhotoTakerActivity) getActivity()).switchFrame(frameType, animate, direction);
		}
		updateFrameButton(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void hideIndicators() {
		effectIndicator.setVisibility(View.GONE);
		filterIndicator.setVisibility(View.GONE);
		frameIndicator.setVisibility(View.GONE);
	}

	/**
	 * Hides the previous panel before showing the new one, so at most one is visible; null closes
	 * all of them. A panel that is neither the filter nor the effect container shows the frame
	 * indicator.
	 */
	public void showPanel( ViewGroup panel) {
		if (panel != currentPanel) {
			if (currentPanel != null) {
				currentPanel.setVisibility(View.GONE);
			}
			currentPanel = panel;
			if (currentPanel != null) {
				currentPanel.setVisibility(View.VISIBLE);
			}
		}
		if (panel == null) {
			hideIndicators();
		} else if (panel == filterContainer) {
			filterIndicator.setVisibility(View.VISIBLE);
			effectIndicator.setVisibility(View.GONE);
			frameIndicator.setVisibility(View.GONE);
		} else if (panel == effectContainer) {
			effectIndicator.setVisibility(View.VISIBLE);
			filterIndicator.setVisibility(View.GONE);
			frameIndicator.setVisibility(View.GONE);
		} else {
			frameIndicator.setVisibility(View.VISIBLE);
			effectIndicator.setVisibility(View.GONE);
			filterIndicator.setVisibility(View.GONE);
		}
	}

	public boolean isPanelShowing() {
		return currentPanel != null;
	}

	/**
	 * The guide runs once: the "filter_guide" flag is set to 1 the first time. A background thread
	 * advances animIndex every 300 ms and posts each step to the UI thread. Steps 1 to 11 call
	 * updateFilterGuide, step 12 shows step 0, and at step 13 both arrows reset to alpha 64 and
	 * the thread ends, about 3.6 s in all.
	 */
	protected void showFilterGuide() {
		if (frameGuide.getVisibility() == View.VISIBLE) {
			frameGuide.setVisibility(View.GONE);
		}
		boolean isShow = SharedPrefsUtil.getInt("filter_guide", 0) == 0;
		if (isShow) {
			animIndex = 0;
			SharedPrefsUtil.putInt("filter_guide", 1);
			filterGuide.setVisibility(View.VISIBLE);
			filterGuideLeft.setAlpha(64);
			filterGuideRight.setAlpha(64);
			filterGuideIcon.setImageResource(frameTopIcons[0]);
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (handler != null) {
						animIndex++;
						if (animIndex == frameTopIcons.length + 1) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (filterGuideLeft != null) {
										filterGuideLeft.setAlpha(64);
									}
									if (filterGuideRight != null) {
										filterGuideRight.setAlpha(64);
									}
								}
							});
							break;
						}
						final int step = animIndex;
						if (filterGuideLeft != null) {
							filterGuideLeft.post(new Runnable() {
								@Override
								public void run() {
									if (filterGuideLeft != null) {
										if (step >= 1 && step <= 6) {
											updateFilterGuide(step);
										} else {
											if (step >= 7 && step <= 11) {
												updateFilterGuide(step);
											} else {
												if (step == frameTopIcons.length) {
													updateFilterGuide(0);
												} else if (step == 0
														|| step > 12) {
													updateFilterGuide(step);
												}
											}
										}
									}
								}
							});
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								Log.e("CaptureFragment", "updateFilterGuide:" + e);
							}
						}
					}
				}
			}).start();
		}
	}

	/**
	 * The frame-guide twin of showFilterGuide, keyed on the "frame_guide" flag, with the same 300
	 * ms timing, driving updateFrameGuide.
	 */
	protected void showFrameGuide() {
		if (filterGuide.getVisibility() == View.VISIBLE) {
			filterGuide.setVisibility(View.GONE);
		}
		boolean isShow = SharedPrefsUtil.getInt("frame_guide", 0) == 0;
		if (isShow) {
			animIndex = 0;
			SharedPrefsUtil.putInt("frame_guide", 1);
			frameGuide.setVisibility(View.VISIBLE);
			frameGuideLeft.setAlpha(64);
			frameGuideRight.setAlpha(64);
			frameGuideIcon.setImageResource(frameBottomIcons[0]);
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (handler != null) {
						animIndex++;
						if (animIndex == frameBottomIcons.length + 1) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (frameGuideLeft != null) {
										frameGuideLeft.setAlpha(64);
									}
									if (frameGuideRight != null) {
										frameGuideRight.setAlpha(64);
									}
								}
							});
							break;
						}
						final int step = animIndex;
						if (frameGuideLeft != null) {
							frameGuideLeft.post(new Runnable() {
								@Override
								public void run() {
									if (frameGuideLeft != null) {
										if (step >= 1 && step <= 6) {
											updateFrameGuide(step);
										} else if (step >= 7 && step <= 11) {
											updateFrameGuide(step);
										} else if (step == frameBottomIcons.length) {
											updateFrameGuide(0);
										} else if (step == 0 || step > 12) {
											updateFrameGuide(step);
										}
									}
								}
							});
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								Log.e("CaptureFragment", "updateFrameGuide:" + e);
							}
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Leaves the timer, frame and filter buttons out, so those stay usable when only the other
	 * controls are disabled.
	 */
	protected void setControlsEnabled(boolean enabled, boolean notifyMode) {
		flashButton.setEnabled(enabled);
		closeButton.setEnabled(enabled);
		ratioButton.setEnabled(enabled);
		cameraSwitchButton.setEnabled(enabled);
		galleryButton.setEnabled(enabled);
		effectButton.setEnabled(enabled);
		timerIntervalButton.setEnabled(enabled);
		silentButton.setEnabled(enabled);
		feedbackButton.setEnabled(enabled);
	}

	/**
	 * Sets all twelve buttons, including the timer, frame and filter buttons that
	 * setControlsEnabled leaves alone.
	 */
	protected void setAllControlsEnabled(boolean enabled) {
		flashButton.setEnabled(enabled);
		closeButton.setEnabled(enabled);
		ratioButton.setEnabled(enabled);
		cameraSwitchButton.setEnabled(enabled);
		galleryButton.setEnabled(enabled);
		effectButton.setEnabled(enabled);
		timerIntervalButton.setEnabled(enabled);
		silentButton.setEnabled(enabled);
		feedbackButton.setEnabled(enabled);
		timerButton.setEnabled(enabled);
		frameButton.setEnabled(enabled);
		filterButton.setEnabled(enabled);
	}

	protected void onCountdownEnd() {
	}

	public void stopTimerIfRunning() {
		if (countdown != 0) {
			stopCountdown(false);
		}
	}

	public void onSettingChanged(String key, boolean value) {
	}

	/**
	 * Sends one analytics event per capture setting. The interval is (timeInter x 20 + 200) / 1000
	 * s, so a setting of 5 is logged as "0.30s". A colour with alpha bits has 8 hex digits, so
	 * only the last 6 are kept: 0xFF112233 becomes "112233".
	 */
	protected void logCaptureSettings() {
		AnalyticsTracker.logEvent("CaptureNum");
		FilterItem item = FilterManager.findCurrentItemById(effectController.effectTypeId);
		if (item != null) {
			AnalyticsTracker.logEventWithKeyValue("Filter", "Filter", item.prefKey);
		}
		int frameId = SharedPrefsUtil.getInt("frame_type_id", 1);
		AnalyticsTracker.logEventWithKeyValue("Frame", "Frame", frameSelector.getFrameName(frameId));
		if (isZoomSupported()) {
			AnalyticsTracker.logEventWithKeyValue("Zoom", "Zoom", "" + zoomSeekBar.getProgress());
		} else {
			AnalyticsTracker.logEventWithKeyValue("Zoom", "Zoom", "None");
		}
		AnalyticsTracker.logEventWithKeyValue("Frame Size", "Frame Size", Integer.toString(SharedPrefsUtil.getInt("frame_size",
				100)));
		AnalyticsTracker.logEventWithKeyValue("Frame Alpha", "Frame Alpha", Integer.toString(SharedPrefsUtil.getInt("frame_alpha",
				50)));
		AnalyticsTracker.logEventWithKeyValue("Grids", "Grids", SharedPrefsUtil.getString("multi_grid_type", "2x2"));
		AnalyticsTracker.logEventWithKeyValue("Scale", "Scale", SharedPrefsUtil.getString("preview_aspect_ratio", "1:1"));
		AnalyticsTracker.logEventWithKeyValue("Touch", "Touch", SharedPrefsUtil.getBoolean("camera_level_touch", false) ? "open" : "closed");
		if (SharedPrefsUtil.getBoolean("silent", false)) {
			AnalyticsTracker.logEventWithParam("Sound", "closed");
		} else {
			AnalyticsTracker.logEventWithParam("Sound", "open");
		}
		if (SharedPrefsUtil.getBoolean("save_photo_location", false)) {
			AnalyticsTracker.logEventWithParam("GPS", "open");
		} else {
			AnalyticsTracker.logEventWithParam("GPS", "closed");
		}
		if (CameraHolder.isFrontCamera()) {
			AnalyticsTracker.logEventWithParam("Camera", "front");
		} else {
			AnalyticsTracker.logEventWithParam("Camera", "back");
		}
		AnalyticsTracker.logEventWithParam("Flash", SharedPrefsUtil.getString("CameraFlash", "off"));
		AnalyticsTracker.logEventWithParam("Time", SharedPrefsUtil.getInt("camera_time_length", 0) + "s");

		String value = "0.00";
		DecimalFormat f = new DecimalFormat("#0.00");
		int timeInter = SharedPrefsUtil.getInt("camera_time_interval_length",
				0);
		if (timeInter == 0) {
			value = "0.00";
		} else {
			double it = (timeInter * 20 + 200) * 1.0f / 1000f;
			try {
				value = f.format(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		AnalyticsTracker.logEventWithParam("G_Border", SharedPrefsUtil.getString("frame_space",
				"none"));
		AnalyticsTracker.logEventWithParam("G_Color", SharedPrefsUtil.getString("frame_color",
				"black"));
		AnalyticsTracker.logEventWithParam("Interval", value + "s");
		String colorString = Integer.toHexString(SharedPrefsUtil.getInt(
				"frame_rgb", 0xFFFFFF));
		if (colorString.length() > 6) {
			colorString = colorString.substring(colorString.length() - 6, colorString.length());
		}
		AnalyticsTracker.logEventWithParam("Frame_Color", colorString);
	}

	/**
	 * A filter marked isNew allows the frame button at once; otherwise the frame selector decides
	 * for the saved frame id.
	 */
	protected boolean isFrameAllowed() {
		int filterId = SharedPrefsUtil.getInt("effect_type_id", 153);
		FilterItem i = FilterManager.getCurrentItem(FilterManager.indexOfCurrentId(filterId));
		if (i.isNew) {
			return true;
		}
		int type = SharedPrefsUtil.getInt("frame_type_id", 1);
		return frameSelector.isFrameAvailable(type);
	}

	/**
	 * While running, and while a countdown is active, the timer button shows the disabled icon.
	 * When frames are allowed it shows the full icon. Otherwise, while timerRunning, the normal
	 * icon needs a zero interval and a grid with more than one cell (the Size's width times
	 * height), and all other idle cases show the normal icon.
	 */
	protected void updateFrameButton(boolean running) {
		if (!running) {
			if (isFrameAllowed()) {
				timerButton.setImageResource(R.drawable.title_frame_full);
			} else {
				int timeInter = SharedPrefsUtil.getInt("camera_time_interval_length",
						0);
				String grid = SharedPrefsUtil.getString("multi_grid_type", "2x2");
				Size size = new Size(grid);
				int gridSize = size.width * size.height;
				if (countdown != 0) {
					timerButton.setImageResource(R.drawable.title_frame_disable);
				} else {
					if (timerRunning) {
						if (timeInter == 0 && gridSize > 1) {
							timerButton.setImageResource(R.drawable.title_frame);
						} else {
							timerButton.setImageResource(R.drawable.title_frame_disable);
						}
					} else {
						timerButton.setImageResource(R.drawable.title_frame);
					}
				}
			}
		} else {
			timerButton.setImageResource(R.drawable.title_frame_disable);
		}
	}

	/**
	 * Passes the visibility straight to the frame selector's colour selector.
	 */
	public void updateFrameSelector(int visibility) {
		frameSelector.setColorSelectorVisibility(visibility);
	}
}
