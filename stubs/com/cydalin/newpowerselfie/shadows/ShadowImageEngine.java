package com.cydalin.newpowerselfie.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import com.cydalin.newpowerselfie.jni.ImageEngine;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Stand-in for the native libImageEngine library (with libCommon, libFlipEngine, libJpegEngine,
// libCSConvEngine, libRotateEngine, libPngEngine, libBmpEngine, libEffectEngine and libjnigraphics)
// behind ImageEngine, which can't be had here: only the app's Java sources were recovered, and
// Robolectric runs on the host JVM. Processing decodes the source, turns it by the rotation set
// under key 1, mirrors it by the mode set under key 2 (1 = left to right), draws the frame cover
// over it and writes a JPEG of the quality set under key 16. Before the cover goes on, the
// selected effect is applied as EngineHandles.effect does it, for ids from 4096 up in place of the
// GL render (renderPixels), which draws nothing here.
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

  /**
   * The file centre-cropped to the aspect of maxWidth x maxHeight and scaled to exactly that size,
   * one int per pixel holding R, G, B, A bytes in memory order (the encoder's format 8209); null
   * when the file is not an image.
   */
  @Implementation
  protected static int[] nativeDecodeFile(int engineHandle, String path, int maxWidth, int maxHeight) {
    Bitmap source = EngineHandles.decode(path);
    if (source == null || maxWidth <= 0 || maxHeight <= 0) return null;
    int w = source.getWidth(), h = source.getHeight();
    Rect crop = (long) w * maxHeight > (long) h * maxWidth
        ? new Rect((w - h * maxWidth / maxHeight) / 2, 0, (w + h * maxWidth / maxHeight) / 2, h)
        : new Rect(0, (h - w * maxHeight / maxWidth) / 2, w, (h + w * maxHeight / maxWidth) / 2);
    Bitmap frame = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
    new Canvas(frame).drawBitmap(source, crop, new Rect(0, 0, maxWidth, maxHeight), null);
    int[] pixels = new int[maxWidth * maxHeight];
    frame.getPixels(pixels, 0, maxWidth, 0, 0, maxWidth, maxHeight);
    for (int i = 0; i < pixels.length; i++) {
      int p = pixels[i];
      pixels[i] = (p & 0xff00ff00) | ((p >> 16) & 0xff) | ((p & 0xff) << 16);
    }
    return pixels;
  }

  @Implementation
  protected static int nativeGetCurrentEffectID(int engineHandle) {
    EngineHandles.State s = EngineHandles.get(engineHandle);
    return s == null ? 0 : s.effectId;
  }

  /** The source's size as its header gives it; 0x0 when it is not an image. */
  @Implementation
  protected static Size nativeGetSrcImageSize(int engineHandle) {
    EngineHandles.State s = EngineHandles.get(engineHandle);
    int[] size = s == null ? null : EngineHandles.size(s.source);
    return size == null ? new Size() : new Size(size[0], size[1]);
  }

  /** 1 when the source file is a readable image. */
  @Implementation
  protected static int nativeHasSrcImage(int engineHandle) {
    EngineHandles.State s = EngineHandles.get(engineHandle);
    return s != null && EngineHandles.size(s.source) != null ? 1 : 0;
  }

  /** Hands back the texture id it was given (PixelRenderer passes its current one last). */
  @Implementation
  protected static int nativeLoadTexture(int resId, int width, int height, int flags) {
    return flags;
  }

  /** Processes the engine's source file into outputPath. */
  @Implementation
  protected static int nativeProcessBS(int engineHandle, byte[] buffer, int width, int height, int bitCount, String outputPath) {
    EngineHandles.State s = EngineHandles.get(engineHandle);
    return s == null ? -1 : process(s, s.source, outputPath);
  }

  /** Processes inputPath into outputPath, which may be the same file. */
  @Implementation
  protected static int nativeProcessSS(int engineHandle, String inputPath, byte[] buffer, int width, int height, int bitCount, String outputPath) {
    EngineHandles.State s = EngineHandles.get(engineHandle);
    return s == null ? -1 : process(s, inputPath, outputPath);
  }

  private static int process(EngineHandles.State s, Object inputPath, String outputPath) {
    Bitmap image = EngineHandles.decode(inputPath);
    if (image == null) return -1;
    image = EngineHandles.rotate(image, value(s, 1, 0));
    image = EngineHandles.effect(s.effectId, EngineHandles.mirror(image, value(s, 2, 0)));
    if (s.cover != null) {
      EngineHandles.drawInto(image, s.cover, new Rect(0, 0, image.getWidth(), image.getHeight()));
    }
    return EngineHandles.write(image, outputPath, value(s, 16, 95));
  }

  private static int value(EngineHandles.State s, int key, int fallback) {
    int[] v = s.params.get(key);
    return v == null || v.length == 0 ? fallback : v[0];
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

  /** Keeps a copy of the cover, which the caller may recycle at once. */
  @Implementation
  protected static int nativeSetFrameCover(int engineHandle, Bitmap bmp) {
    EngineHandles.State s = EngineHandles.get(engineHandle);
    if (s == null || bmp == null || bmp.isRecycled()) return -1;
    s.cover = bmp.copy(Bitmap.Config.ARGB_8888, false);
    return 0;
  }

  /** The GL render of ids from 4096 up: no GL here; processing applies the effect instead. */
  @Implementation
  protected void renderPixels(int engineHandle, int effectType, int maxDimension, int maxTexture) {}
}
