/*
 * Wraps a native image engine held as an int handle, where 0 means none. The engine is created
 * from an int pixel buffer, from a source file or empty, and each creator returns the existing
 * handle when one is held. processToFile and processToBuffer ask the engine for its current effect
 * id, set through selectEffect. Ids of 4096 or more go without an effect bitmap (processToBuffer
 * may first render pixels through PixelRenderer); lower ids pass the effect bitmap's bytes when
 * one loads. Methods return -1, 0 or null when no engine exists.
 */
package com.cydalin.newpowerselfie.jni;

import android.graphics.Bitmap;

import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.effectengineserver.EffectBitmapProvider;
import com.cydalin.newpowerselfie.effectengineserver.jni.EffectEngine;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.phototaker.capturemodule.render.CaptureTarget;
import com.cydalin.newpowerselfie.phototaker.capturemodule.render.PixelTarget;
import com.cydalin.newpowerselfie.phototaker.capturemodule.render.PictureSizeChecker;
import com.cydalin.newpowerselfie.phototaker.capturemodule.PixelRenderer;
import com.cydalin.util.FileUtils;

import java.nio.ByteBuffer;

public class ImageEngine {

	private int engineHandle;

	public int createWithBuffer(int[] pixels, int bitCount, int length) {
		if (this.engineHandle == 0) {
			this.engineHandle = nativeCreateWithIntBuffer(pixels, bitCount, length);
		}
		return this.engineHandle;
	}

	public int createFromFile(String jpegPath) {
		if (this.engineHandle == 0) {
			this.engineHandle = nativeCreateWithSrcFile(jpegPath);
		}
		return this.engineHandle;
	}

	public int create() {
		if (this.engineHandle == 0) {
			this.engineHandle = nativeCreate();
		}
		return this.engineHandle;
	}

	/**
	 * Clears the field before calling nativeRelease, so the object reads as released whatever the
	 * native result; that result is returned, and a second call returns 0.
	 */
	public int release() {
		if (this.engineHandle != 0) {
			int engine = this.engineHandle;
			this.engineHandle = 0;
			return nativeRelease(engine);
		}
		return 0;
	}

	public int hasSrcImage() {
		if (this.engineHandle != 0) {
			return nativeHasSrcImage(this.engineHandle);
		}
		return 0;
	}

	/**
	 * Returns -1 without an engine. Unlike EditEngine.applyEffect, every id below 4096 tries to
	 * load an effect bitmap, with no extra-parameter check; a null bitmap or null conversion falls
	 * back to a null buffer and zero sizes.
	 */
	public int processToFile(String inputPath, String outputPath) {
		int result = 0;
		if (this.engineHandle != 0) {
			int effectId = nativeGetCurrentEffectID(this.engineHandle);
			if (effectId >= 4096) {
				result = nativeProcessSS(this.engineHandle, inputPath, null, 0, 0, 0, outputPath);
			} else {
				Bitmap bmp = EffectBitmapProvider.loadBitmap(effectId);
				ByteBuffer buffer = null;
				if (bmp != null) {
					buffer = EffectEngine.toByteBuffer(bmp);
				}
				if (buffer != null) {
					result = nativeProcessSS(this.engineHandle, inputPath, buffer.array(), bmp.getWidth(), bmp.getHeight(), 8193, outputPath);
				} else {
					result = nativeProcessSS(this.engineHandle, inputPath, null, 0, 0, 0, outputPath);
				}
			}
		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * Takes the engine handle as a parameter rather than using the field. processToBuffer passes
	 * the source image's width and height as the two size arguments. As in
	 * EditEngine.renderToBuffer, pixels are saved into the engine only after draw, and teardown
	 * follows the save.
	 */
	public void renderPixels(int engineHandle, int effectType, int maxDimension, int maxTexture) {
		CaptureTarget target = new PixelTarget();
		PixelRenderer render = new PixelRenderer(target);
		render.setParams(0, false, false);
		render.setWidth(1);

		PictureSizeChecker checker = new PictureSizeChecker(maxDimension, maxTexture);
		checker.setRenderer(render);
		((PixelTarget) target).setEffectId(effectType);
		// 渲染解码命令
		render.loadImageTexture(engineHandle, maxDimension, maxTexture);
		checker.draw(target instanceof PixelTarget);
		// 保存到内存
		nativeSavePixelsToImageBuf(engineHandle);
		if (target != null) {
			target.release();
		}
		// 清除渲染缓冲区
		render.onPause();
		checker.release();
	}


	/**
	 * When needPixels is false, an id of 4096 or more skips rendering and goes straight to
	 * nativeProcessBS with no buffer. Example: id 4100 with needPixels true fetches the source
	 * size, for instance 1600x1200, renders at that size, stores the pixels in the engine, and
	 * then writes outputPath.
	 */
	public int processToBuffer(String outputPath, boolean needPixels) {
		int result = 0;
		if (this.engineHandle != 0) {
			int effectId = nativeGetCurrentEffectID(this.engineHandle);
			if (effectId >= 4096) {
				if (needPixels) {
					Size imageSize = nativeGetSrcImageSize(this.engineHandle);
					renderPixels(this.engineHandle, effectId, imageSize.width, imageSize.height);
				}
				result = nativeProcessBS(this.engineHandle, null, 0, 0, 0, outputPath);
			} else {
				Bitmap bmp = EffectBitmapProvider.loadBitmap(effectId);
				ByteBuffer buffer = null;
				if (bmp != null) {
					buffer = EffectEngine.toByteBuffer(bmp);
				}
				if (buffer != null) {
					result = nativeProcessBS(this.engineHandle, buffer.array(), bmp.getWidth(), bmp.getHeight(), 8193, outputPath);
				} else {
					result = nativeProcessBS(this.engineHandle, null, 0, 0, 0, outputPath);
				}
			}
		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * nativeSet takes its value as an int array, so the single value is wrapped in a one-element
	 * array. setMode, setFlags and setOptions differ only in the fixed key they pass (2, 1 and
	 * 16).
	 */
	public int setMode(int value) {
		int result = 0;
		if (this.engineHandle != 0) {
			int[] real = new int[1];
			real[0] = value;
			result = nativeSet(this.engineHandle, 2, real);
		} else {
			result = -1;
		}
		return result;
	}

	public int setFlags(int value) {
		int result = 0;
		if (this.engineHandle != 0) {
			int[] real = new int[1];
			real[0] = value;
			result = nativeSet(this.engineHandle, 1, real);
		} else {
			result = -1;
		}
		return result;
	}

	public int setOptions(int value) {
		int result = 0;
		if (this.engineHandle != 0) {
			int[] real = new int[1];
			real[0] = value;
			result = nativeSet(this.engineHandle, 16, real);
		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * Sets the effect id that processToFile and processToBuffer later read back through
	 * nativeGetCurrentEffectID; returns 0 when no engine exists.
	 */
	public int selectEffect(int effectId) {
		if (this.engineHandle != 0) {
			return nativeSetEffect(this.engineHandle, effectId);
		}
		return 0;
	}

	public int setFrameCover(Bitmap bmp) {
		if (this.engineHandle != 0) {
			return nativeSetFrameCover(this.engineHandle, bmp);
		}
		return 0;
	}

	/**
	 * Returns null without an engine; otherwise returns the native decoder's int array for the
	 * given maximum width and height.
	 */
	public int[] decodeFile(String path, int maxWidth, int maxHeight) {
		if (this.engineHandle != 0) {
			return nativeDecodeFile(this.engineHandle, path, maxWidth, maxHeight);
		} else {
			return null;
		}
	}

	static {
		// Same tolerant loading as EditEngine for the C++ runtime and jnigraphics: a failure is
		// printed and initialization continues.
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

		// Uncaught loads. Any failure stops class initialization. The order keeps the shared and
		// helper libraries ahead of ImageEngine itself.
		System.loadLibrary("Common");
		System.loadLibrary("FlipEngine");
		System.loadLibrary("JpegEngine" + ScreenUtil.getSuffix());
		System.loadLibrary("CSConvEngine" + ScreenUtil.getSuffix());
		System.loadLibrary("RotateEngine");
		System.loadLibrary("PngEngine");
		System.loadLibrary("BmpEngine");
		System.loadLibrary("EffectEngine" + ScreenUtil.getSuffix());
		System.loadLibrary("ImageEngine" + ScreenUtil.getSuffix());
	}

	private static final native int nativeCreate();

	private static final native int nativeCreateWithIntBuffer(int[] pixels, int bitCount, int length);

	private static final native int nativeCreateWithSrcFile(String jpegPath);

	private static final native int[] nativeDecodeFile(int engineHandle, String path, int maxWidth, int maxHeight);

	private static final native int nativeGetCurrentEffectID(int engineHandle);

	private static final native Size nativeGetSrcImageSize(int engineHandle);

	private static final native int nativeHasSrcImage(int engineHandle);

	public static final native int nativeLoadTexture(int resId, int width, int height, int flags);

	private static final native int nativeProcessBS(int engineHandle, byte[] buffer, int width, int height, int bitCount, String outputPath);

	private static final native int nativeProcessSS(int engineHandle, String inputPath, byte[] buffer, int width, int height, int bitCount, String outputPath);

	private static final native int nativeRelease(int engineHandle);

	/**
	 * Public, unlike most natives here; renderPixels calls it to store the rendered pixels for
	 * whichever handle it was given.
	 */
	public static final native int nativeSavePixelsToImageBuf(int engineHandle);

	private static final native int nativeSet(int engineHandle, int key, int[] value);

	private static final native int nativeSetEffect(int engineHandle, int effectId);

	private static final native int nativeSetFrameCover(int engineHandle, Bitmap bmp);
}
