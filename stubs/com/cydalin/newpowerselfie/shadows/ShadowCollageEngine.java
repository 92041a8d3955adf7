package com.cydalin.newpowerselfie.shadows;

import android.graphics.Bitmap;
import com.cydalin.newpowerselfie.jni.CollageEngine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Stand-in for the native libCollageEngine library (with libJpegEngine, libPngEngine and
// libjnigraphics) behind CollageEngine, which can't be had here: only the app's Java sources were
// recovered, and Robolectric runs on the host JVM. Drawing is a no-op; nothing is saved.
@Implements(CollageEngine.class)
public class ShadowCollageEngine {

  /** Skips the System.loadLibrary calls. */
  @Implementation
  protected static void __staticInitializer__() {}

  @Implementation
  protected static int nativeCreate(int width, int height) {
    return EngineHandles.create(0, null);
  }

  @Implementation
  protected static int nativeRelease(int handle) {
    EngineHandles.release(handle);
    return 0;
  }

  @Implementation
  protected static int nativeDrawBitmap(int handle, Bitmap bitmap, int[] bbox, int[] roi, int[] flag2) {
    return 0;
  }

  @Implementation
  protected static int nativeDrawColor(int handle, int color, int[] rect) {
    return 0;
  }

  /** No canvas is kept, so no file is written: -1. */
  @Implementation
  protected static int nativeSaveFile(int handle, String file, int quality) {
    return -1;
  }
}
