/*
 * Keeps one static Toast and reuses it, replacing its text and duration, so repeated calls update
 * a single toast instead of creating new ones. Nothing is shown until setContext supplies a
 * context, and cancelToast clears both the toast and the context.
 */
package com.cydalin.util;

import android.content.Context;
import android.widget.Toast;

/** 
 * Quick access to Toast.
 */
public class Toaster {
	private static Context context;
	private static Toast toast;

	public static void setContext(Context context) {
		Toaster.context = context;
	}

	public static void showToast(String toast, int duration) {
		if (context != null) {
			if (Toaster.toast != null) {
				Toaster.toast.setText(toast);
				Toaster.toast.setDuration(duration);
			} else {
				Toaster.toast = Toast.makeText(context, toast, duration);
			}
			Toaster.toast.show();
		}
	}

	public static void showToast(int res, int duration) {
		if (context != null) {
			if (Toaster.toast != null) {
				Toaster.toast.setText(res);
				Toaster.toast.setDuration(duration);
			} else {
				Toaster.toast = Toast.makeText(context, res, duration);
			}
			Toaster.toast.show();
		}
	}

	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		context = null;
	}
}
