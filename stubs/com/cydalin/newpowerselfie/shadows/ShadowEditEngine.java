package com.cydalin.newpowerselfie.shadows;

import android.graphics.Bitmap;
import com.cydalin.newpowerselfie.jni.EditEngine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Stand-in for the native libEditEngine library (with libCommon, libPngEngine, libBmpEngine,
// libJpegEngine, libEffectEngine and libjnigraphics) behind EditEngine, which can't be had here:
// only the app's Java sources were recovered, and Robolectric runs on the host JVM. Edits are
// no-ops and saving copies the source file as it is.
@Implements(EditEngine.class)
public class ShadowEditEngine {

  /** Skips the System.loadLibrary calls. */
  @Implementation
  protected static void __staticInitializer__() {}

  @Implementation
  protected static int nativeClear(int handle) {
    EngineHandles.State s = EngineHandles.get(handle);
    if (s != null) {
      s.source = null;
      s.params.clear();
    }
    return 0;
  }

  @Implementation
  protected static int nativeCollageFileofIndex(int handle, int index, int canvasWidth) {
    return 0;
  }

  @Implementation
  protected static int nativeCreate() {
    return EngineHandles.create(0, null);
  }

  @Implementation
  protected static int nativeCrop(int handle, int left, int top, int right, int bottom) {
    return 0;
  }

  @Implementation
  protected static int nativeDoEffect(int engineHandle, int effectHandle, byte[] buffer, int width, int height, int srcFormatType) {
    return 0;
  }

  @Implementation
  protected static int nativeDrawWM(int handle, int[] pixels, int width, int height, int pos, int mode) {
    return 0;
  }

  @Implementation
  protected static int nativeFlip(int handle, int mode) {
    return 0;
  }

  /** Image type is not sniffed: 0 (not 1, the type callers treat as JPEG). */
  @Implementation
  protected static int nativeGetType(String path) {
    return 0;
  }

  /** Hands back the texture id it was given (PixelRenderer passes its current one last). */
  @Implementation
  protected static int nativeLoadTexture(int resId, int width, int height, int flags) {
    return flags;
  }

  /** Copies the source file to path; -1 without one. */
  @Implementation
  protected static int nativeQSaveS(int handle, String path, int quality) {
    EngineHandles.State s = EngineHandles.get(handle);
    return s == null ? -1 : EngineHandles.copyFile(s.source, path);
  }

  @Implementation
  protected static int nativeRelease(int handle) {
    EngineHandles.release(handle);
    return 0;
  }

  @Implementation
  protected static int nativeRotate(int handle, int degrees) {
    return 0;
  }

  @Implementation
  protected static int nativeRoundCorner(int handle, float x, float y, int cornerType) {
    return 0;
  }

  /** Copies the source file to path; -1 without one. */
  @Implementation
  protected static int nativeSaveLargeImageFile(int handle, String path) {
    EngineHandles.State s = EngineHandles.get(handle);
    return s == null ? -1 : EngineHandles.copyFile(s.source, path);
  }

  @Implementation
  protected static int nativeSavePixelsToImageBuf(int handle) {
    return 0;
  }

  @Implementation
  protected static int nativeSetBackGroundBitmap(int handle, Bitmap bmp) {
    return 0;
  }

  @Implementation
  protected static int nativeSetBackGroundParam(int handle, int bgId, int frameWidth, int fillColor, int x) {
    return 0;
  }

  @Implementation
  protected static int nativeSetBackGroundTexture(int handle, Bitmap bmp, int flag) {
    return 0;
  }

  @Implementation
  protected static void nativeSetCollageFiles(int handle, int total, int count, int layoutType, int canvasWidth) {}

  @Implementation
  protected static int nativeSetEdgeColor(int handle, int bgId, int color) {
    return 0;
  }

  @Implementation
  protected static int nativeSetFrameBitmap(int handle, Bitmap bmp) {
    return 0;
  }

  /** Remembers path as the source image. */
  @Implementation
  protected static int nativeSetS(int handle, String path, int quality) {
    EngineHandles.State s = EngineHandles.get(handle);
    if (s == null) return -1;
    s.source = path;
    return 0;
  }
}
