package com.cydalin.newpowerselfie.compat;

import android.view.Display;

/**
 * Display rotation helpers.
 */
public final class DisplayUtil {

	/** The display rotation in degrees: 0, 90, 180 or 270. */
	public static int getDisplayRotation(Display display) {
		// getRotation returns 0 to 3, so ROTATION_270 (3) times 90 gives 270.
		return display.getRotation() * 90;
	}
}
