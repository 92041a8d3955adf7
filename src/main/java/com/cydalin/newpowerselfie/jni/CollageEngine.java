/*
 * Composes an image on a native canvas of fixed size. create allocates the canvas, drawColor and
 * drawBitmap paint onto it, saveFile writes it out at quality 90, and release frees it. The width
 * and height given to create are the default area whenever a clip or target rect is null. Drawing
 * and saving return -1 until create has produced a handle.
 */
package com.cydalin.newpowerselfie.jni;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.util.FileUtils;

public final class CollageEngine {

	private int handle;
	private int width, height;
	
	static {
		try {
			if (FileUtils.fileExists("/system/lib/libstdc++.so")) {
				System.load("/system/lib/libstdc++.so");
			} else {
				System.loadLibrary("stdc++");
			}

		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		
		try {
			if (FileUtils.fileExists("/system/lib/libjnigraphics.so")) {
				System.load("/system/lib/libjnigraphics.so");
			} else {
				System.loadLibrary("jnigraphics");
			}

		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		
		System.loadLibrary("JpegEngine" + ScreenUtil.getSuffix());
		System.loadLibrary("PngEngine");
		System.loadLibrary("CollageEngine" + ScreenUtil.getSuffix());
	}
	
	/**
	 * Frees any previous canvas first, so calling create again replaces it. Returns false when the
	 * native side returned 0.
	 */
	public boolean create(int w, int h) {
		release();
		handle = nativeCreate(w, h);
		width = w;
		height = h;
		return handle != 0;
	}
	
	public void release() {
		if(handle != 0) {
			nativeRelease(handle);
			handle = 0;
		}
	}

	private static final native int nativeCreate(int width, int height);
	private static final native int nativeRelease(int handle);
	private static final native int nativeDrawBitmap(int handle, Bitmap bitmap, int[] bbox, int[] roi, int[] flag2);
	private static final native int nativeDrawColor(int handle, int color, int[] rect);
	private static final native int nativeSaveFile(int handle, String file, int quality);
	
	/**
	 * Edge coordinates left, top, right, bottom; null means 0, 0, width, height.
	 */
	private static int[] rectToArray(Rect rect, int width, int height) {
		int[] array = new int[4];
		if(rect != null) {
			array[0] = rect.left;
			array[1] = rect.top;
			array[2] = rect.right;
			array[3] = rect.bottom;
		}
		else {
			array[0] = 0;
			array[1] = 0;
			array[2] = width;
			array[3] = height;
		}
		return array;
	}
	
	public int drawColor(int color, Rect clip) {
		int ret = -1;
		if(handle != 0) {
			int[] roi = rectToArray(clip, width, height);
			ret = nativeDrawColor(handle, color, roi);
		}
		return ret;
	}
	
	/**
	 * Returns -2 for a null or recycled bitmap and -1 when no canvas exists. bbox defaults to the
	 * whole source bitmap and roi to the whole canvas.
	 */
	public int drawBitmap(Bitmap bitmap, Rect bbox, Rect roi, int pos) {
		int ret = -2;
		if(bitmap != null && !bitmap.isRecycled()) {
			ret = -1;
			if(handle != 0) {
				// flag[0] carries pos and flag[1] is 0 for bitmaps with alpha and 0xff otherwise;
				// the last three slots stay 0.
				int a = bitmap.hasAlpha() ? 0 : 0xff;
				int[] box = rectToArray(bbox, bitmap.getWidth(), bitmap.getHeight());
				int[] area = rectToArray(roi, width, height);
				int[] flag = new int[]{0, 0, 0, 0, 0};
				flag[0] = pos;
				flag[1] = a;
				
				ret = nativeDrawBitmap(handle, bitmap, box, area, flag);
			}
		}
		return ret;
	}
	
	public int saveFile(String file) {
		if(handle != 0) {
			return nativeSaveFile(handle, file, 90);
		}
		return -1;
	}
}
