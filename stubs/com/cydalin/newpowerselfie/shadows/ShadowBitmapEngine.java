package com.cydalin.newpowerselfie.shadows;

import android.graphics.Bitmap;
import com.cydalin.newpowerselfie.jni.BitmapEngine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Stand-in for the native libBitmapEngine library (with libFlipEngine, libCSConvEngine,
// libRotateEngine, libJpegEngine, libPngEngine, libBmpEngine, libEffectEngine, libEditEngine and
// libjnigraphics) behind BitmapEngine, which can't be had here: only the app's Java sources were
// recovered, and Robolectric runs on the host JVM. Bitmaps are left as they are.
@Implements(BitmapEngine.class)
public class ShadowBitmapEngine {

  /** Skips the System.loadLibrary calls. */
  @Implementation
  protected static void __staticInitializer__() {}

  @Implementation
  protected static int nativeCombineColor(Bitmap bitmap, int color) {
    return 0;
  }

  @Implementation
  protected static int nativeFlip(Bitmap bitmap, int flag) {
    return 0;
  }

  @Implementation
  protected static int nativeRoundEdgeColor(Bitmap bitmap, float roundness, float lightness, int level, int color) {
    return 0;
  }

  @Implementation
  protected static int nativeBlur(Bitmap bitmap, int level) {
    return 0;
  }

  /** Nothing is decoded into the bitmap, so -1: BitmapUtils then falls back to its Java decode. */
  @Implementation
  protected static int nativeCropBS(Bitmap bitmap, String dstFile, int[] roi) {
    return -1;
  }
}
