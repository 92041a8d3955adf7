/*
 * Process-wide startup: onCreate installs the crash handler, loads the share label and hint
 * arrays, and initialises the toast, screen, logging, analytics, feedback, device-detection and
 * preferences helpers. It then starts an orientation listener whose sensor rate depends on the
 * detected device family. A static instance field gives other code access to the application and
 * its context.
 */
package com.cydalin.newpowerselfie;

import android.app.Application;
import android.content.Context;

import com.baidu.android.feedback.FeedbackManager;
import com.flurry.android.FlurryAgent;
import com.cydalin.newpowerselfie.common.DeviceOrientationListener;
import com.cydalin.newpowerselfie.helper.FileLogger;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.camera.DeviceIdentifier;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareStrings;
import com.cydalin.util.Toaster;

public class PowerCamApplication extends Application {
	private CrashHandler crashHandler;
	private DeviceOrientationListener orientationListener;
	private static PowerCamApplication instance;
	/**
	 * Package-private; CrashHandler's constructor fills it in, and the crash path reads it back.
	 */
	String uncaughtLogDir;

	public PowerCamApplication() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		crashHandler = new CrashHandler(this);
		// The installed handler's constructor sets uncaughtLogDir again, to the same path.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		ShareStrings.labels = getResources().getStringArray(R.array.share_strings_labels);
		ShareStrings.hints = getResources().getStringArray(R.array.share_strings_hints);
		
		Toaster.setContext(this);
		ScreenUtil.init(this);
		ScreenUtil.loadDisplayMetrics(this);
		String version = ScreenUtil.getVersionName(this);
		FileLogger.setVersion(version);
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
		FeedbackManager.getInstance(this).register("YOUR_BAIDU_API_KEY");
		// Runs before isCameraCompatible reads the device family further down.
		DeviceIdentifier.detectPhoneType(this);
		SharedPrefsUtil.init(this);

		boolean cameraLimited = !isCameraCompatible();
		// Rate 2 is SensorManager.SENSOR_DELAY_UI and 0 is SENSOR_DELAY_FASTEST. Devices outside
		// the matching family get the slower rate.
		orientationListener = new DeviceOrientationListener(this, cameraLimited ? 2 : 0);
		orientationListener.enable();
	}
	
	@Override
	public void onTerminate() {
		Toaster.cancelToast();
		super.onTerminate();
	}
	
	public static PowerCamApplication getInstance() {
		return instance;
	}
	
	/**Get Application Context**/
	public static Context getAppContext(){
		// Null until onCreate has run.
		if(instance == null){
			return null;
		}
		return instance.getApplicationContext();
	}

	private boolean isCameraCompatible() {
		final int family = DeviceIdentifier.getDeviceFamily();
		// True only when the detected family equals this single fixed value.
		return family == 117440512;
	}

	public DeviceOrientationListener getOrientationListener() {
		return orientationListener;
	}
}
