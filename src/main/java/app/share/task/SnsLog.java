package app.share.task;

import android.util.Log;

/**
 * Log lines of the SNS providers.
 */
public class SnsLog {

	/**
	 * Thin wrappers over android.util.Log; the tag and message pass through unchanged.
	 */
	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
