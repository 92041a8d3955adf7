package com.cydalin.newpowerselfie.shadows;

import com.cydalin.newpowerselfie.jni.CSConvEngine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Stand-in for the native libCSConvEngine library (with libCommon) behind CSConvEngine, which
// can't be had here: only the app's Java sources were recovered, and Robolectric runs on the host
// JVM. No color space is converted.
@Implements(CSConvEngine.class)
public class ShadowCSConvEngine {

  /** Skips the System.loadLibrary calls. */
  @Implementation
  protected static void __staticInitializer__() {}

  /** dstBuffer is left as it is. */
  @Implementation
  protected static void convertBI(byte[] srcBuffer, int[] dstBuffer, int width, int height, int srcFormat, int dstFormat) {}

  /** Copies the ints across unchanged, as far as both arrays reach. */
  @Implementation
  protected static void convertII(int[] srcBuffer, int[] dstBuffer, int width, int height, int srcFormat, int dstFormat) {
    if (srcBuffer == null || dstBuffer == null) return;
    System.arraycopy(srcBuffer, 0, dstBuffer, 0, Math.min(srcBuffer.length, dstBuffer.length));
  }

  /** dstBuffer is left as it is. */
  @Implementation
  protected static void convertIB(int[] srcBuffer, byte[] dstBuffer, int width, int height, int srcFormat, int dstFormat) {}
}
