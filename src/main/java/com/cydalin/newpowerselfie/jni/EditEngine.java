/*
 * Wraps a native photo-editing engine that is addressed by an int handle, where 0 means no engine,
 * together with a separately owned effect handle from EffectEngine. The engine is created lazily
 * by create or setSource. Geometry, frame, background, watermark, collage and save calls forward
 * to it and return a fallback (-1, 0 or false) when no engine exists. Effects need ensureEffect
 * first; applyEffect then either renders through PixelRenderer into the engine's image buffer (ids
 * of 4096 or more) or calls nativeDoEffect, optionally passing an effect bitmap. release frees
 * both handles.
 */
package com.cydalin.newpowerselfie.jni;

import android.graphics.Bitmap;

import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.effectengineserver.EffectBitmapProvider;
import com.cydalin.newpowerselfie.effectengineserver.EffectRequirements;
import com.cydalin.newpowerselfie.effectengineserver.jni.EffectEngine;
import com.cydalin.newpowerselfie.phototaker.capturemodule.render.CaptureTarget;
import com.cydalin.newpowerselfie.phototaker.capturemodule.render.PixelTarget;
import com.cydalin.newpowerselfie.phototaker.capturemodule.render.PictureSizeChecker;
import com.cydalin.newpowerselfie.phototaker.capturemodule.PixelRenderer;
import com.cydalin.util.FileUtils;

import java.nio.ByteBuffer;

public class EditEngine {

	/**
	 * Native effect handle owned by this object; 0 when none, and it is reset together with
	 * effectType.
	 */
	private int effectHandle;
	/**
	 * Effect id that effectHandle was created for; 0 when no effect is held. applyEffect uses it
	 * to pick the render path.
	 */
	private int effectType;

	/**
	 * Native engine handle; 0 means no engine. Every forwarding method checks it before calling
	 * native code.
	 */
	protected int engineHandle;
	/**
	 * Source path and quality last passed to setSource.
	 */
	private String sourcePath;
	private int quality;

	/**
	 * Idempotent: while a handle is held, repeated calls return the same handle without creating
	 * another engine.
	 */
	public int create() {
		if (this.engineHandle == 0) {
			this.engineHandle = nativeCreate();
		}
		return this.engineHandle;
	}

	/**
	 * Frees the engine first, then the effect. Both fields are zeroed, so a second call does
	 * nothing.
	 */
	public void release() {
		if (this.engineHandle != 0) {
			nativeRelease(this.engineHandle);
			this.engineHandle = 0;
		}
		releaseEffect();
	}

	/**
	 * Returns -1 when no engine exists; otherwise returns whatever nativeRotate returns. flip and
	 * crop follow the same rule.
	 */
	public int rotate(int degrees) {
		int handle = this.engineHandle;
		if (handle != 0) {
			return nativeRotate(handle, degrees);
		}
		return -1;
	}

	public int flip(int mode) {
		int handle = this.engineHandle;
		if (handle != 0) {
			return nativeFlip(handle, mode);
		}
		return -1;
	}

	public int crop(int left, int top, int right, int bottom) {
		int handle = this.engineHandle;
		if (handle != 0) {
			return nativeCrop(handle, left, top, right, bottom);
		}
		return -1;
	}

	/**
	 * Keeps at most one effect handle alive. Example: holding effect 3, ensureEffect(5) releases
	 * 3's handle and creates one for 5, and a repeated ensureEffect(5) returns that same handle.
	 * If native creation returns 0, effectType still records the id and the next call retries
	 * creation.
	 */
	public int ensureEffect(int effectId) {
		if (this.effectType != effectId && this.effectHandle != 0) {
			EffectEngine.nativeRelease(this.effectHandle);
			this.effectHandle = 0;
			this.effectType = 0;
		}

		if (this.effectHandle == 0) {
			this.effectHandle = EffectEngine.nativeCreate(effectId);
			this.effectType = effectId;
		}

		return this.effectHandle;
	}

	public void releaseEffect() {
		if (this.effectHandle != 0) {
			EffectEngine.nativeRelease(this.effectHandle);
			this.effectHandle = 0;
			this.effectType = 0;
		}
	}

	/**
	 * Returns -1 when either handle is missing on the native path. The render path always returns
	 * 0 and checks neither handle here.
	 */
	public int applyEffect(int width, int height) {
		int result = 0;
		if (this.effectType >= 4096) {
			renderToBuffer(width, height);
		} else {
			int engine = this.engineHandle;
			int effect = this.effectHandle;
			if ((engine != 0) && (effect != 0)) {
				// Only effects that need an extra parameter load a bitmap. If the bitmap or its
				// byte conversion is null, the call falls back to no buffer and zero sizes, the
				// same as effects without the extra parameter.
				if (EffectRequirements.needsExtraParam(this.effectType)) {
					Bitmap bmp = EffectBitmapProvider.loadBitmap(this.effectType);
					ByteBuffer buffer = null;
					if (bmp != null) {
						buffer = EffectEngine.toByteBuffer(bmp);
					}
					if (buffer != null) {
						result = nativeDoEffect(engine, effect, buffer.array(), bmp.getWidth(), bmp.getHeight(), 8193);
					} else {
						result = nativeDoEffect(engine, effect, null, 0, 0, 0);
					}
				} else {
					result = nativeDoEffect(engine, effect, null, 0, 0, 0);
				}
			} else {
				result = -1;
			}
		}
		return result;
	}

	/**
	 * Step order matters. The texture is loaded from the engine before drawing, and
	 * nativeSavePixelsToImageBuf runs only after draw, so the engine's buffer receives the
	 * rendered result. The target, renderer and checker are torn down only after that save.
	 */
	public void renderToBuffer(int width, int height) {
		CaptureTarget target = new PixelTarget();
		PixelRenderer render = new PixelRenderer(target);
		render.setParams(0, false, false);
		render.setWidth(1);

		PictureSizeChecker checker = new PictureSizeChecker(width, height);
		checker.setRenderer(render);
		((PixelTarget) target).setEffectId(this.effectType);
		// 渲染解码命令
		render.loadTexture(this.engineHandle, width, height);
		checker.draw(target instanceof PixelTarget);
		// 保存到内存
		nativeSavePixelsToImageBuf(this.engineHandle);
		if (target != null) {
			target.release();
		}
		// 清除渲染缓冲区
		render.onPause();
		checker.release();
	}

	/**
	 * Unlike the other forwarding methods, this creates the engine if needed. nativeClear runs
	 * before nativeSetS so state from a previous source does not carry over.
	 */
	public void setSource(String path, int outputQuality) {
		if (this.engineHandle == 0) {
			this.engineHandle = nativeCreate();
		}
		nativeClear(this.engineHandle);
		nativeSetS(this.engineHandle, path, outputQuality);
		this.sourcePath = path;
		this.quality = outputQuality;
	}

	/**
	 * True only when an engine exists and the native save returns 0; saveLargeImage and
	 * drawWatermark use the same 0-means-success rule.
	 */
	public boolean quickSave(String outputPath, int outputType) {
		boolean ok = false;
		if (this.engineHandle != 0 && nativeQSaveS(this.engineHandle, outputPath, outputType) == 0) {
			ok = true;
		} else {
			ok = false;
		}
		return ok;
	}

	public boolean saveLargeImage(String path) {
		boolean result = false;
		if (this.engineHandle != 0 && nativeSaveLargeImageFile(this.engineHandle, path) == 0) {
			result = true;
		}
		return result;
	}

	public boolean drawWatermark(int[] pixels, int width, int height, int pos, int mode) {
		boolean ok = false;
		if (this.engineHandle != 0) {
			ok = nativeDrawWM(this.engineHandle, pixels, width, height, pos, mode) == 0;
		}
		return ok;
	}

	/**
	 * Returns 0 when no engine exists, as do setBackgroundTexture and setBackgroundBitmap, whereas
	 * setEdgeColor, setBackgroundParam and roundCorner return -1.
	 */
	public int setFrame(Bitmap bmp) {
		if (this.engineHandle != 0) {
			return nativeSetFrameBitmap(this.engineHandle, bmp);
		}
		return 0;
	}

	public int setBackgroundTexture(Bitmap bmp, int flag) {
		if (this.engineHandle != 0) {
			return nativeSetBackGroundTexture(this.engineHandle, bmp, flag);
		}
		return 0;
	}

	public int setBackgroundBitmap(Bitmap bmp) {
		if (this.engineHandle != 0) {
			return nativeSetBackGroundBitmap(this.engineHandle, bmp);
		}
		return 0;
	}

	public int setEdgeColor(int bgId, int color) {
		if (this.engineHandle != 0) {
			return nativeSetEdgeColor(this.engineHandle, bgId, color);
		}
		return -1;
	}

	public int setBackgroundParam(int bgId, int frameWidth,
			int fillColor, int x) {
		if (this.engineHandle != 0) {
			return nativeSetBackGroundParam(this.engineHandle, bgId, frameWidth, fillColor, x);
		}
		return -1;
	}

	public int roundCorner(float x, float y, int cornerType) {
		if (this.engineHandle != 0) {
			return nativeRoundCorner(this.engineHandle, x, y, cornerType);
		}
		return -1;
	}

	/**
	 * Void, so with no engine the call silently does nothing; collageFileOfIndex reports the same
	 * case as -1.
	 */
	public void setCollageFiles(int total, int count,
			int layoutType, int canvasWidth) {
		if (this.engineHandle != 0) {
			nativeSetCollageFiles(this.engineHandle, total, count, layoutType, canvasWidth);
		}
	}

	public int collageFileOfIndex(int index, int canvasWidth) {
		if (this.engineHandle != 0) {
			return nativeCollageFileofIndex(this.engineHandle, index, canvasWidth);
		}
		return -1;
	}

	static {
		// The C++ runtime and jnigraphics are tried from the system library path first and fall
		// back to a library-name lookup. A failure is only printed, so class initialization goes
		// on.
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

		// These loads are not caught: an UnsatisfiedLinkError here propagates out of the
		// initializer, and the class cannot be used. Shared libraries load before the engines that
		// follow them, and some names take the suffix from ScreenUtil.getSuffix.
		System.loadLibrary("Common");
		System.loadLibrary("PngEngine");
		System.loadLibrary("BmpEngine");
		System.loadLibrary("JpegEngine" + ScreenUtil.getSuffix());
		System.loadLibrary("EffectEngine" + ScreenUtil.getSuffix());
		System.loadLibrary("EditEngine" + ScreenUtil.getSuffix());
	}

	/**
	 * Every native call takes the handle returned by nativeCreate as its first argument, except
	 * nativeCreate itself and the public static nativeGetType and nativeLoadTexture.
	 */
	protected static final native int nativeClear(int handle);

	protected static final native int nativeCollageFileofIndex(
			int handle, int index, int canvasWidth);

	protected static final native int nativeCreate();

	protected static final native int nativeCrop(int handle,
			int left, int top, int right, int bottom);

	protected static final native int nativeDoEffect(int engineHandle,
			int effectHandle, byte[] buffer, int width, int height, int srcFormatType);

	protected static final native int nativeDrawWM(int handle,
			int[] pixels, int width, int height, int pos, int mode);

	protected static final native int nativeFlip(int handle, int mode);

	public static final native int nativeGetType(String path);

	public static final native int nativeLoadTexture(int resId, int width, int height, int flags);

	protected static final native int nativeQSaveS(int handle,
			String path, int quality);

	protected static final native int nativeRelease(int handle);

	protected static final native int nativeRotate(int handle, int degrees);

	protected static final native int nativeRoundCorner(int handle,
			float x, float y, int cornerType);

	protected static final native int nativeSaveLargeImageFile(int handle,
			String path);

	protected static final native int nativeSavePixelsToImageBuf(int handle);

	protected static final native int nativeSetBackGroundBitmap(
			int handle, Bitmap bmp);

	protected static final native int nativeSetBackGroundParam(
			int handle, int bgId, int frameWidth, int fillColor, int x);

	protected static final native int nativeSetBackGroundTexture(
			int handle, Bitmap bmp, int flag);

	protected static final native void nativeSetCollageFiles(
			int handle, int total, int count, int layoutType, int canvasWidth);

	protected static final native int nativeSetEdgeColor(int handle,
			int bgId, int color);

	protected static final native int nativeSetFrameBitmap(int handle,
			Bitmap bmp);

	protected static final native int nativeSetS(int handle, String path, int quality);
}
