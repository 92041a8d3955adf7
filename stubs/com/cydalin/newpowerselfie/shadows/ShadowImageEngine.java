package com.cydalin.newpowerselfie.shadows;

import android.graphics.Bitmap;
import com.cydalin.newpowerselfie.jni.ImageEngine;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Stand-in for the native libImageEngine library (with libCommon, libFlipEngine, libJpegEngine,
// libCSConvEngine, libRotateEngine, libPngEngine, libBmpEngine, libEffectEngine and libjnigraphics)
// behind ImageEngine, which can't be had here: only the app's Java sources were recovered, and
// Robolectric runs on the host JVM. Processing is the identity: the source file is copied out.
@Implements(ImageEngine.class)
public class ShadowImageEngine {

  /** Skips the System.loadLibrary calls. */
  @Implementation
  protected static void __staticInitializer__() {}

  @Implementation
  protected static int nativeCreate() {
    return EngineHandles.create(0, null);
  }

  @Implementation
  protected static int nativeCreateWithIntBuffer(int[] pixels, int bitCount, int length) {
    return EngineHandles.create(0, pixels == null ? null : pixels.clone());
  }

  @Implementation
  protected static int nativeCreateWithSrcFile(String jpegPath) {
    return EngineHandles.create(0, jpegPath);
  }

  /** A blank frame of the requested size. */
  @Implementation
  protected static int[] nativeDecodeFile(int engineHandle, String path, int maxWidth, int maxHeight) {
    return new int[Math.max(0, maxWidth) * Math.max(0, maxHeight)];
  }

  @Implementation
  protected static int nativeGetCurrentEffectID(int engineHandle) {
    EngineHandles.State s = EngineHandles.get(engineHandle);
    return s == null ? 0 : s.effectId;
  }

  /** The source is never decoded, so its size is unknown: 0x0. */
  @Implementation
  protected static Size nativeGetSrcImageSize(int engineHandle) {
    return new Size();
  }

  @Implementation
  protected static int nativeHasSrcImage(int engineHandle) {
    EngineHandles.State s = EngineHandles.get(engineHandle);
    return s != null && s.source != null ? 1 : 0;
  }

  /** Hands back the texture id it was given (PixelRenderer passes its current one last). */
  @Implementation
  protected static int nativeLoadTexture(int resId, int width, int height, int flags) {
    return flags;
  }

  /** Copies the engine's source file to outputPath; -1 if the source is not a file. */
  @Implementation
  protected static int nativeProcessBS(int engineHandle, byte[] buffer, int width, int height, int bitCount, String outputPath) {
    EngineHandles.State s = EngineHandles.get(engineHandle);
    return s == null ? -1 : EngineHandles.copyFile(s.source, outputPath);
  }

  @Implementation
  protected static int nativeProcessSS(int engineHandle, String inputPath, byte[] buffer, int width, int height, int bitCount, String outputPath) {
    return EngineHandles.copyFile(inputPath, outputPath);
  }

  /** Also frees the effect handle this engine gave out. */
  @Implementation
  protected static int nativeRelease(int engineHandle) {
    EngineHandles.State s = EngineHandles.release(engineHandle);
    if (s != null && s.effectHandle != 0) EngineHandles.release(s.effectHandle);
    return 0;
  }

  @Implementation
  protected static int nativeSavePixelsToImageBuf(int engineHandle) {
    return 0;
  }

  @Implementation
  protected static int nativeSet(int engineHandle, int key, int[] value) {
    EngineHandles.State s = EngineHandles.get(engineHandle);
    if (s == null) return -1;
    s.params.put(key, value == null ? new int[0] : value.clone());
    return 0;
  }

  /** Returns a fresh effect handle (usable with EffectEngine's setters) in place of the previous one. */
  @Implementation
  protected static int nativeSetEffect(int engineHandle, int effectId) {
    EngineHandles.State s = EngineHandles.get(engineHandle);
    if (s == null) return 0;
    if (s.effectHandle != 0) EngineHandles.release(s.effectHandle);
    s.effectId = effectId;
    s.effectHandle = EngineHandles.create(effectId, null);
    return s.effectHandle;
  }

  @Implementation
  protected static int nativeSetFrameCover(int engineHandle, Bitmap bmp) {
    return 0;
  }
}
