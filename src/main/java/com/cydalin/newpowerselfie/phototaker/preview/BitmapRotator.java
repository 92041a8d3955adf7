/*
 * Rotates a bitmap with BitmapUtils.rotateMirror and recycles the input when a new bitmap comes
 * back, so callers must keep only the returned one. A null input is returned as is.
 */
package com.cydalin.newpowerselfie.phototaker.preview;

import android.graphics.Bitmap;

import com.cydalin.newpowerselfie.helper.BitmapUtils;

public class BitmapRotator {
	private static Boolean cachedFlagA = null;
	private static Boolean cachedFlagB = null;
	private static Boolean cachedFlagC = null;
	
	static Bitmap rotateBitmap(Bitmap original, int angle) {
		if(original != null) {
			Bitmap newBitmap = BitmapUtils.rotateMirror(original, angle, 0);
			if(newBitmap != original) {
				BitmapUtils.recycleBitmap(original);
				original = newBitmap;
			}
		}
		return original;
	}
}
