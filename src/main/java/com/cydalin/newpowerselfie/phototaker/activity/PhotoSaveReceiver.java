/*
 * Listens for a broadcast reporting a save. When its "success" flag is true, it unlocks the
 * preview's image and refreshes the lock UI. A missing or false flag leaves the image locked.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PhotoSaveReceiver extends BroadcastReceiver {
	final PhotoPreviewActivity activity;
	

	PhotoSaveReceiver(final PhotoPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent != null) {
			final String stringExtra = intent.getStringExtra("path");
			final boolean booleanExtra = intent.getBooleanExtra("success", false);
			if (booleanExtra) {
				this.activity.imageLocked = false;
				this.activity.updateLockedUi();
			}
		}
	}
}
