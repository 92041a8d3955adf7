/*
 * Static helpers check that a bitmap is present and not recycled, then pass it to a native routine
 * for colour combining, flipping, edge rounding or cropping to a file, returning -1 when the check
 * fails. The blur native is public and called directly, without that check. applyEffect instead
 * builds a short-lived EffectEngine for the effect id, picks a native or capture-pipeline path,
 * and releases the engine afterwards.
 */
package com.cydalin.newpowerselfie.jni;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.cydalin.newpowerselfie.effectengineserver.EffectBitmapProvider;
import com.cydalin.newpowerselfie.effectengineserver.EffectRequirements;
import com.cydalin.newpowerselfie.effectengineserver.jni.EffectEngine;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.util.FileUtils;

public final class BitmapEngine {

	private static final native int nativeCombineColor(Bitmap bitmap, int color);
	private static final native int nativeFlip(Bitmap bitmap, int flag);
	private static final native int nativeRoundEdgeColor(Bitmap bitmap, float roundness, float lightness, int level, int color);
	public static final native int nativeBlur(Bitmap bitmap, int level);
	private static final native int nativeCropBS(Bitmap bitmap, String dstFile, int[] roi);
	
	static {
		// libstdc++ and jnigraphics are each loaded from the system path when present, else by
		// name, with failures only printed. The remaining loads are unguarded and throw if a
		// library is missing.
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
		
		System.loadLibrary("Common");
		System.loadLibrary("FlipEngine");
		System.loadLibrary("CSConvEngine" + ScreenUtil.getSuffix());
		System.loadLibrary("RotateEngine");
		System.loadLibrary("JpegEngine" + ScreenUtil.getSuffix());
		System.loadLibrary("PngEngine");
		System.loadLibrary("BmpEngine");
		System.loadLibrary("EffectEngine" + ScreenUtil.getSuffix());
		System.loadLibrary("EditEngine" + ScreenUtil.getSuffix());
		System.loadLibrary("BitmapEngine" + ScreenUtil.getSuffix());
	}
	
	public static int combineColor(Bitmap bitmap, int color) {
		if(null != bitmap && !bitmap.isRecycled())
			return nativeCombineColor(bitmap, color);
		return -1;
	}
	
	public static int flip(Bitmap bitmap, int flag) {
		if(null != bitmap && !bitmap.isRecycled()) {
			return nativeFlip(bitmap, flag);
		}
		return -1;
	}
	
	public static final int applyEffect(Bitmap bitmap, Rect roi, int effect) {
		if(bitmap != null && !bitmap.isRecycled()) {
			EffectEngine engine = new EffectEngine();
			// The init result is not checked here. If no handle is created, the native paths
			// inside the engine return -1 and leave the bitmap as it was.
			engine.init(effect);
			
			// effects below 4096 run through the native pixel engine, the rest through the capture pipeline
			if(effect < 4096)
			{
				// Effects that need an extra image are merged with a bitmap from
				// EffectBitmapProvider for the same id; the rest run on the bitmap region alone.
				if(EffectRequirements.needsExtraParam(effect)) {
					engine.doMergeBitmap(bitmap, roi, EffectBitmapProvider.loadBitmap(effect));
				}
				else
					engine.doEffectBitmap(bitmap, roi);
			}
			else {
				engine.applyEffectToBitmap(bitmap);
			}

			if(engine != null)
				engine.release();
		}
		return -1;
	}
	
	public static final int cropToFile(String dstFile, Bitmap srcBitmap, Rect roi) {
		if(null != dstFile && null != srcBitmap && !srcBitmap.isRecycled()) {
			return nativeCropBS(srcBitmap, dstFile, rectToArray(roi, srcBitmap.getWidth(), srcBitmap.getHeight()));
		}
		return -1;
	}
	
	/**
	 * Produces edge coordinates left, top, right, bottom. A null rect becomes the whole image,
	 * e.g. {0, 0, 640, 480} for a 640 x 480 bitmap.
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
	
	public static int  roundEdgeColor(Bitmap bitmap, float roundness, float lightness, int level, int color) {
		if(null != bitmap && !bitmap.isRecycled())
			return nativeRoundEdgeColor(bitmap, roundness, lightness, level, color);
		return -1;
	}

}
