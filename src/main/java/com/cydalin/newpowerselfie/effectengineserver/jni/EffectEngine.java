/*
 * Wraps a native effect engine behind an int handle. init creates the native instance for an
 * effect id and remembers that id as the mode; the doEffect and doMerge methods run the effect on
 * files, raw pixel arrays or a bitmap region; release frees the instance. The bitmap methods copy
 * the region into an int array, hand it to the native side and write it back only when the native
 * call returns 0. Each parameter setter encodes its values as an int array under a single-bit id,
 * in a static form taking a raw handle and an instance form using the stored one. Call init first:
 * without a handle the guarded methods return -1.
 */
package com.cydalin.newpowerselfie.effectengineserver.jni;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.phototaker.capturemodule.PixelRenderer;
import com.cydalin.newpowerselfie.phototaker.capturemodule.render.CaptureTarget;
import com.cydalin.newpowerselfie.phototaker.capturemodule.render.PictureSizeChecker;
import com.cydalin.newpowerselfie.phototaker.capturemodule.render.PixelTarget;
import com.cydalin.util.FileUtils;
import com.cydalin.util.LeakTracker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class EffectEngine {
  private static final String TAG = "EffectEngine";
	
  public static final native int nativeSetParam(int handle, int paramId, int[] params);
  public static final native int nativeGetParam(int handle, int paramId, int[] params);
  public static final native int nativeCreate(int id);
  public static final native int nativeRelease(int handle);
  public static final native int nativeDoEffectS(int handle, String srcFile, String dstFile);
  public static final native int nativeDoEffectI(int handle, int[] pixels, int width, int height);
  public static final native int nativeDoMergeS(int handle, String srcFile, String dstFile, byte[] pixels, int mWidth, int mHeight);
  public static final native int nativeDoMergeI(int handle, int[] pixels, int width, int height, int[] maskPixels, int mWidth, int mHeight);

	/**
	 * Effect id passed to the last init that changed it; release resets it to 0.
	 */
	private int mode;
	/**
	 * Native instance handle, where 0 means none exists.
	 */
	private int handle;
	public final LeakTracker logger = new LeakTracker((getClass().getSimpleName()+"+"+hashCode()));

	static {
		// libstdc++ is loaded from the system path when that file exists and by name otherwise,
		// and a failure there is only logged. The loads after the try are unguarded, so a missing
		// library makes class initialization throw.
		try {
			if (FileUtils.fileExists("/system/lib/libstdc++.so")) {
				System.load("/system/lib/libstdc++.so");
			} else {
				System.loadLibrary("stdc++");
			}
			
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "can't load:" + e);
		}
		System.loadLibrary("Common");
		System.loadLibrary("BmpEngine");
		// The suffix from ScreenUtil selects which build of the JPEG and effect libraries is
		// loaded. The effect library itself comes last, after the supporting libraries.
		System.loadLibrary("JpegEngine" + ScreenUtil.getSuffix());
		System.loadLibrary("PngEngine");
		System.loadLibrary("EffectEngine" + ScreenUtil.getSuffix());
	}
	
	/**
	 * An id equal to the stored mode reuses the existing handle. A different id first releases the
	 * old instance, so at most one native instance is owned at a time. Returns 0 when a handle
	 * exists afterwards and -1 when nativeCreate returned 0.
	 */
	public int init(int id) {
		if(mode != id) {
			release();
			mode = id;
		}
		
		if(handle == 0)
			handle = nativeCreate(id);
		return (0 != handle) ? 0 : -1;
	}
	
	/**
	 * With no handle this only resets the mode, so repeated calls make no further native release.
	 */
	public void release() {
		if(0 != handle) {
			nativeRelease(handle);
			handle = 0;
		}
		mode = 0;
	}

	/**
	 * Runs the effect named by mode through the Java capture pipeline, without the native handle.
	 * The renderer is configured, the size checker is sized to the bitmap and wired to the
	 * renderer, and the target gets the effect id before draw is called. The target, renderer and
	 * checker are then torn down in that order.
	 */
	public void applyEffectToBitmap(Bitmap bitmap) {
        PixelTarget pixelTarget = new PixelTarget();
        CaptureTarget target = pixelTarget;
        PixelRenderer pixelRenderer = new PixelRenderer(target);
        pixelRenderer.setParams(0, false, false);
        pixelRenderer.setWidth(1);

        PictureSizeChecker checker = new PictureSizeChecker(bitmap.getWidth(), bitmap.getHeight());
        checker.setRenderer(pixelRenderer);

        pixelTarget.setEffectId(mode);
        pixelRenderer.setBitmap(bitmap, false);
        checker.draw(target instanceof PixelTarget, bitmap);
        if (target != null)
        {
        	target.release();
        }
        pixelRenderer.onPause();
        checker.release();
	}
	
	public int getMode() {
			return mode;
	}
		
	public int doEffectFile(String srcFile, String dstFile) {
		// Returns -1 without a native call when there is no handle or either path is null or
		// empty.
		if(0 == handle || null == srcFile || srcFile.length() <= 0 || null == dstFile || dstFile.length() <= 0)
			return -1;
		Log.i(TAG, "Use native JPEGEngine, PNGEngine or BmpEngine");
		return nativeDoEffectS(handle, srcFile, dstFile);
	}
	
	public int doEffectPixels(int[] pixels, int width, int height) {
		if(0 == handle)
			return -1;
		return nativeDoEffectI(handle, pixels, width, height);
	}
	
	public int doEffectBitmap(Bitmap srcBitmap, Rect roi) {
		if(null == srcBitmap || 0 == handle)
			return -1;
		int result = -1;
		int w = srcBitmap.getWidth(), h = srcBitmap.getHeight();
		int x = 0, y = 0;
		// The region runs from roi.left/top to right/bottom, so a roi of (10, 20, 110, 70) gives w
		// = 100, h = 50 and a 5000-int buffer. With no roi the whole bitmap is used.
		if(null != roi) {
			x = roi.left;
			y = roi.top;
			w = roi.right - roi.left;
			h = roi.bottom - roi.top;
		}
		
		int[] roiPixels = null;
		// If the buffer can't be allocated, the error is printed, result stays -1 and the bitmap
		// is left unchanged.
		try {
			roiPixels = new int[w*h];
        } catch (OutOfMemoryError e) {
        	e.printStackTrace();
        }
		
		if(null != roiPixels) {
			srcBitmap.getPixels(roiPixels, 0, w, x, y, w, h);
			result = nativeDoEffectI(handle, roiPixels, w, h);
			// Pixels are written back only when the native call reports 0, so a failed effect
			// leaves the bitmap as it was.
			if(0 == result)
				srcBitmap.setPixels(roiPixels, 0, w, x, y, w, h);
		}
		return result;
	}
	
	/**
	 * Converts the mask bitmap to raw bytes via toByteBuffer and passes them with the mask's width
	 * and height. Returns -1 when there is no handle, when either path is null or empty, when the
	 * mask is null or recycled, or when the buffer could not be allocated.
	 */
	public int doMergeFile(String srcFile, String dstFile, Bitmap mBitmap) {
		if(0 == handle || null == srcFile || srcFile.length() <= 0 || null == dstFile || dstFile.length() <= 0 || null == mBitmap || mBitmap.isRecycled())
			return -1;
		Log.i(TAG, "Use native JPEGEngine, PNGEngine or BmpEngine");
		ByteBuffer bb = toByteBuffer(mBitmap);
		if(null != bb) {
			// array() is the whole backing array of rowBytes * height bytes, including any row
			// padding.
			byte[] pixels = bb.array();
			return nativeDoMergeS(handle, srcFile, dstFile, pixels, mBitmap.getWidth(), mBitmap.getHeight());
		}
		return -1;
	}
	
	public int doMergePixels(int[] pixels, int width, int height, int[] maskPixels, int mWidth, int mHeight) {
		if(0 == handle || null == pixels || null == maskPixels)
			return -1;
		return nativeDoMergeI(handle, pixels, width, height, maskPixels, mWidth, mHeight);
	}
	
	/**
	 * Region handling matches doEffectBitmap. The mask is converted to one int per pixel and
	 * passed at its full size, independent of the roi.
	 */
	public int doMergeBitmap(Bitmap srcBitmap, Rect roi, Bitmap mBitmap) {
		if(0 == handle || null == srcBitmap || srcBitmap.isRecycled() || null == mBitmap || mBitmap.isRecycled())
			return -1;
		
		int result = -1;
		int w = srcBitmap.getWidth(), h = srcBitmap.getHeight();
		int x = 0, y = 0, mWidth = mBitmap.getWidth(), mHeight = mBitmap.getHeight();
		if(null != roi) {
			x = roi.left;
			y = roi.top;
			w = roi.right - roi.left;
			h = roi.bottom - roi.top;
		}
		
		int[] roiPixels = null;
		try {
			roiPixels = new int[w*h];
        } catch (OutOfMemoryError e) {
        	e.printStackTrace();
        }
		
		IntBuffer ib = toIntBuffer(mBitmap);
		// Both buffers must exist; if either allocation failed, the method returns -1 without
		// touching the bitmap.
		if(null != roiPixels && null != ib) {
			int[] pixels = ib.array();
			srcBitmap.getPixels(roiPixels, 0, w, x, y, w, h);
			result = nativeDoMergeI(handle, roiPixels, w, h, pixels, mWidth, mHeight);
			if(0 == result)
				srcBitmap.setPixels(roiPixels, 0, w, x, y, w, h);
		}
		return result;
	}
	
	/**
	 * Sizes the buffer to rowBytes * height, the bitmap's full stored pixel data, and sets native
	 * byte order before copying. Returns null when allocation fails.
	 */
	public static ByteBuffer toByteBuffer(Bitmap bitmap) {
		ByteBuffer buffer = null;
        try {
        	buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        } catch (OutOfMemoryError e) {
        	Log.e(TAG, e.getStackTrace().toString());
        }
        
        if(null != buffer) {
        	buffer.order(ByteOrder.nativeOrder());
        	bitmap.copyPixelsToBuffer(buffer);
        }
		return buffer;
	}
	
	/**
	 * Holds width * height ints, one per pixel. Returns null when allocation fails.
	 */
	public static IntBuffer toIntBuffer(Bitmap bitmap) {
		IntBuffer buffer = null;
        try {
        	buffer = IntBuffer.allocate(bitmap.getWidth() * bitmap.getHeight());
        } catch (OutOfMemoryError e) {
        	Log.e(TAG, e.getStackTrace().toString());
        }
        
        if(null != buffer) {
        	bitmap.copyPixelsToBuffer(buffer);
        }
		return buffer;
	}
	
	public int setIntParam(int param) {
    return setIntParam(handle, param);
	}
	
	/**
	 * Sends the single value under id 1. Every static setter returns -1 without a native call when
	 * handle is 0, and each id used here is a single bit.
	 */
	public static final int setIntParam(int handle, int param) {
		if(0 == handle)
			return -1;
    return nativeSetParam(handle, 1, new int[]{param});
	}
	
	public int setFloatPairParam(float fw, float fh) {
	    return setFloatPairParam(handle, fw, fh);
	}
		
	public static final int setFloatPairParam(int handle, float fw, float fh) {
		if(0 == handle)
			return -1;
		// each float is passed as its integer part followed by its fraction scaled by 1e8
		int[] param = new int[4];
		// Example: fw = 1.25 gives {1, 25000000}. For negative values both parts carry the sign,
		// so -1.5 gives {-1, -50000000}.
		param[0] = (int) fw;
		param[1] = (int) ((fw - param[0])*100000000.0f);
		param[2] = (int) fh;
		param[3] = (int) ((fh - param[2])*100000000.0f);
		return nativeSetParam(handle, 64, param);
	}	
	
	public int getParams(int[] params) {
	    return getParams(handle, params);
	}
	
	/**
	 * Reads into the caller's array under id 128, the same id that setRectParam writes.
	 */
	public static final int getParams(int handle, int[] params) {
		if(0 == handle)
			return -1;
    return nativeGetParam(handle, 128, params);
	}		
	
	public int setRectParam(int x, int y, int w, int h) {
    return setRectParam(handle, x, y, w, h);
	}
	
	public static final int setRectParam(int handle, int x, int y, int w, int h) {
		if(0 == handle)
			return -1;
    // The rect is sent as x, y, w, h, not as edge coordinates.
    return nativeSetParam(handle, 128, new int[]{x, y, w, h});
	}
	
	public int setPairParam(int w, int h) {
    return setPairParam(handle, w, h);
	}
	
	public int setFlagA(int flag) {
    return setFlagA(handle, flag);
	}
	
	public int setFlagB(int flag) {
    return setFlagB(handle, flag);
	}
	
	public int setFlagC(int flag) {
    return setFlagC(handle, flag);
	}
	
	public int setScaleParam(float scale) {
    return setScaleParam(handle, scale);
	}
	
	public static final int setPairParam(int handle, int w, int h) {
		if(0 == handle)
			return -1;
    return nativeSetParam(handle, 256, new int[]{w, h});
	}
	
	public static final int setFlagA(int handle, int flag) {
		if(0 == handle)
			return -1;
    // The three flag setters use ids 512, 0x400 and 0x800, one value each.
    return nativeSetParam(handle, 512, new int[]{flag});
	}
	
	public static final int setFlagB(int handle, int flag) {
		if(0 == handle)
			return -1;
		return nativeSetParam(handle, 0x00000400, new int[]{flag});
	}
	
	public static final int setFlagC(int handle, int flag) {
		if(0 == handle)
			return -1;
		return nativeSetParam(handle, 0x00000800, new int[]{flag});
	}
	
	public static final int setScaleParam(int handle, float scale) {
		if(0 == handle)
			return -1;
		// integer part followed by the fraction scaled by 1e8
		int[] param = new int[2];
		// Example: scale 0.75 gives {0, 75000000}.
		param[0] = (int) scale;
		param[1] = (int) ((scale - param[0])*100000000.0f);
		return nativeSetParam(handle, 32768, param);
	}	
}
