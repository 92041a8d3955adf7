package com.cydalin.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Device capability checks: OpenGL ES level, camera API level and screen size class.
 */
public class DeviceUtil {

	/** The pixel renderer draws with OpenGL ES 2. */
	public static boolean supportsPixelRenderer(Context context) {
		return isGles2Supported(context);
	}

	/**
	 * This is the same check as supportsPixelRenderer.
	 */
	public static boolean allowsPixelRenderer(Context context) {
		return supportsPixelRenderer(context);
	}

	public static boolean isGles3Supported(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null)
			return false;
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in the high 16 bits, so 0x30000 is 3.0. 0x20000
		// below is 2.0.
		return info != null && info.reqGlEsVersion >= 0x30000;
	}

	public static boolean isGles2Supported(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null)
			return false;
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return info != null && info.reqGlEsVersion >= 0x20000;
	}

	/** Camera.AutoFocusMoveCallback exists from API 16. */
	public static boolean isFocusMoveSupported() {
		// API 16 is Android 4.1.
		return Build.VERSION.SDK_INT >= 16;
	}

	/** The camera's own preview format is kept; no device is known to need the fallback format. */
	public static boolean isFormatSupported() {
		return true;
	}

	/** Screen size class large or xlarge. */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// The size classes compare by value, so large and xlarge both pass. An undefined size, 0,
		// counts as not a tablet.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** Screen size class small. */
	public static boolean isSmallScreen(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}
}
