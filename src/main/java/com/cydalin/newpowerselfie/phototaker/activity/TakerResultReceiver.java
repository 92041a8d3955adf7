/*
 * Receives a broadcast with a saved path and a success flag and passes both to the taker
 * activity's capture engine through onSettingChanged. The flag is false when absent, and a null
 * intent is ignored.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TakerResultReceiver extends BroadcastReceiver {
	final PhotoTakerActivity activity;
	
	
	TakerResultReceiver(final PhotoTakerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent != null) {
			final String stringExtra = intent.getStringExtra("path");
			final boolean booleanExtra = intent.getBooleanExtra("success", false);
			this.activity.captureController.captureEngine.onSettingChanged(stringExtra, booleanExtra);
		}
	}
}
