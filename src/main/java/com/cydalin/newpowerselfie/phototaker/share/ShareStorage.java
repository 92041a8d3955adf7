/*
 * Picks a per-app folder for share data and creates it if it does not exist. It uses external
 * Android/data/<package>/ when external storage is mounted and the internal cache directory
 * otherwise.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;

public class ShareStorage {

	private Handler handler;
	private String storagePath;

	public ShareStorage(Context context, Handler handler) {
		this.handler = handler;
		this.resolveStoragePath(context);
	}

	// Resolve the storage folder and create it if missing
	private void resolveStoragePath(Context context) {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			storagePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator + "Android" + File.separator + "data"
					+ File.separator + context.getPackageName()
					+ File.separator;
		} else {
			storagePath = context.getCacheDir().getAbsolutePath()
					+ File.separator;
		}
		// mkdirs also creates any missing parent folders; the trailing separator in the path is
		// ignored by File.
		File f = new File(storagePath);
		if (!f.exists()) {
			f.mkdirs();
		}
	}
}
