package com.cydalin.newpowerselfie.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import com.cydalin.newpowerselfie.jni.BitmapEngine;
import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Stand-in for the native libBitmapEngine library (with libFlipEngine, libCSConvEngine,
// libRotateEngine, libJpegEngine, libPngEngine, libBmpEngine, libEffectEngine, libEditEngine and
// libjnigraphics) behind BitmapEngine, which can't be had here: only the app's Java sources were
// recovered, and Robolectric runs on the host JVM. Flip mirrors the bitmap in place, blur box-blurs
// it in place and crop decodes part of a file into one; colour and edge calls leave the bitmap as
// it is.
@Implements(BitmapEngine.class)
public class ShadowBitmapEngine {

  /** Skips the System.loadLibrary calls. */
  @Implementation
  protected static void __staticInitializer__() {}

  @Implementation
  protected static int nativeCombineColor(Bitmap bitmap, int color) {
    return 0;
  }

  /**
   * Mirrors in place: bit 1 left to right, bit 2 top to bottom. Works on the raw pixel bytes, as
   * the native code does, so immutable and 16-bit bitmaps are flipped too.
   */
  @Implementation
  protected static int nativeFlip(Bitmap bitmap, int flag) {
    int w = bitmap.getWidth(), h = bitmap.getHeight(), rowBytes = bitmap.getRowBytes();
    int bpp = bitmap.getByteCount() / Math.max(1, w * h);
    ByteBuffer buffer = ByteBuffer.allocate(rowBytes * h);
    bitmap.copyPixelsToBuffer(buffer);
    byte[] src = buffer.array();
    byte[] dst = new byte[src.length];
    for (int y = 0; y < h; y++) {
      int ty = (flag & 2) != 0 ? h - 1 - y : y;
      for (int x = 0; x < w; x++) {
        int tx = (flag & 1) != 0 ? w - 1 - x : x;
        System.arraycopy(src, y * rowBytes + x * bpp, dst, ty * rowBytes + tx * bpp, bpp);
      }
    }
    bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(dst));
    return 0;
  }

  @Implementation
  protected static int nativeRoundEdgeColor(Bitmap bitmap, float roundness, float lightness, int level, int color) {
    return 0;
  }

  /**
   * Box-blurs the mutable bitmap in place, level (0 to 10) pixels to each side, across then down;
   * level 0 leaves it as it is.
   */
  @Implementation
  protected static int nativeBlur(Bitmap bitmap, int level) {
    int w = bitmap.getWidth(), h = bitmap.getHeight();
    int[] pixels = new int[w * h], across = new int[w * h];
    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
    boxBlur(pixels, across, w, h, 1, w, level);
    boxBlur(across, pixels, h, w, w, 1, level);
    bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    return 0;
  }

  /** Averages each pixel of src with radius neighbours on each side along lines of length n. */
  private static void boxBlur(int[] src, int[] dst, int n, int lines, int step, int lineStep, int radius) {
    for (int line = 0; line < lines; line++) {
      for (int i = 0; i < n; i++) {
        int a = 0, r = 0, g = 0, b = 0, count = 0;
        for (int k = Math.max(0, i - radius); k <= Math.min(n - 1, i + radius); k++, count++) {
          int p = src[line * lineStep + k * step];
          a += p >>> 24;
          r += (p >> 16) & 0xff;
          g += (p >> 8) & 0xff;
          b += p & 0xff;
        }
        dst[line * lineStep + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
      }
    }
  }

  /**
   * Decodes the part roi (left, top, right, bottom) of the file and draws it scaled over the whole
   * bitmap, which the callers make mutable; -1 when the file is not an image.
   */
  @Implementation
  protected static int nativeCropBS(Bitmap bitmap, String srcFile, int[] roi) {
    Bitmap source = EngineHandles.decode(srcFile);
    if (source == null) return -1;
    new Canvas(bitmap).drawBitmap(source, new Rect(roi[0], roi[1], roi[2], roi[3]),
        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
    return 0;
  }
}
