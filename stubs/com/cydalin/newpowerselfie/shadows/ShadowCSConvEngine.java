package com.cydalin.newpowerselfie.shadows;

import com.cydalin.newpowerselfie.jni.CSConvEngine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Stand-in for the native libCSConvEngine library (with libCommon) behind CSConvEngine, which
// can't be had here: only the app's Java sources were recovered, and Robolectric runs on the host
// JVM. Converts between YUV 4:2:0 frames, semi-planar with V first (4115, the camera's NV21) or
// planar Y, U, V (4114), and one int per pixel: 8193 an ARGB colour int, 8209 R, G, B, A bytes
// in memory order (what a GL_RGBA upload reads). BT.601 video range; other codes are left alone.
@Implements(CSConvEngine.class)
public class ShadowCSConvEngine {

  private static final int NV21 = 4115;
  private static final int I420 = 4114;
  private static final int ARGB = 8193;
  private static final int RGBA_BYTES = 8209;

  /** Skips the System.loadLibrary calls. */
  @Implementation
  protected static void __staticInitializer__() {}

  @Implementation
  protected static void convertBI(byte[] srcBuffer, int[] dstBuffer, int srcFormat, int dstFormat, int width, int height) {
    if (srcBuffer == null || dstBuffer == null || (srcFormat != NV21 && srcFormat != I420)
        || (dstFormat != ARGB && dstFormat != RGBA_BYTES)
        || srcBuffer.length < width * height * 3 / 2 || dstBuffer.length < width * height) return;
    int frame = width * height;
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int c = (y >> 1) * (width >> 1) + (x >> 1);
        int u, v;
        if (srcFormat == NV21) {
          int vu = frame + (y >> 1) * width + (x & ~1);
          v = srcBuffer[vu] & 0xff;
          u = srcBuffer[vu + 1] & 0xff;
        } else {
          u = srcBuffer[frame + c] & 0xff;
          v = srcBuffer[frame + frame / 4 + c] & 0xff;
        }
        int yy = Math.max(0, (srcBuffer[y * width + x] & 0xff) - 16) * 1192;
        int r = clamp((yy + 1634 * (v - 128)) >> 10);
        int g = clamp((yy - 833 * (v - 128) - 400 * (u - 128)) >> 10);
        int b = clamp((yy + 2066 * (u - 128)) >> 10);
        dstBuffer[y * width + x] = dstFormat == ARGB
            ? 0xff000000 | (r << 16) | (g << 8) | b
            : 0xff000000 | (b << 16) | (g << 8) | r;
      }
    }
  }

  /** Copies the ints across unchanged, as far as both arrays reach. */
  @Implementation
  protected static void convertII(int[] srcBuffer, int[] dstBuffer, int srcFormat, int dstFormat, int width, int height) {
    if (srcBuffer == null || dstBuffer == null) return;
    System.arraycopy(srcBuffer, 0, dstBuffer, 0, Math.min(srcBuffer.length, dstBuffer.length));
  }

  @Implementation
  protected static void convertIB(int[] srcBuffer, byte[] dstBuffer, int srcFormat, int dstFormat, int width, int height) {
    if (srcBuffer == null || dstBuffer == null || (srcFormat != ARGB && srcFormat != RGBA_BYTES)
        || (dstFormat != NV21 && dstFormat != I420)
        || srcBuffer.length < width * height || dstBuffer.length < width * height * 3 / 2) return;
    int frame = width * height;
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int p = srcBuffer[y * width + x];
        int r = srcFormat == ARGB ? (p >> 16) & 0xff : p & 0xff;
        int g = (p >> 8) & 0xff;
        int b = srcFormat == ARGB ? p & 0xff : (p >> 16) & 0xff;
        dstBuffer[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
        if ((y & 1) == 0 && (x & 1) == 0) {
          byte u = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
          byte v = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
          if (dstFormat == NV21) {
            int vu = frame + (y >> 1) * width + x;
            dstBuffer[vu] = v;
            dstBuffer[vu + 1] = u;
          } else {
            int c = (y >> 1) * (width >> 1) + (x >> 1);
            dstBuffer[frame + c] = u;
            dstBuffer[frame + frame / 4 + c] = v;
          }
        }
      }
    }
  }

  private static int clamp(int value) {
    return value < 0 ? 0 : value > 255 ? 255 : value;
  }
}
