package com.cydalin.newpowerselfie.shadows;

import com.cydalin.newpowerselfie.jni.FlipEngine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Stand-in for the native libFlipEngine library behind FlipEngine, which can't be had here: only
// the app's Java sources were recovered, and Robolectric runs on the host JVM.
@Implements(FlipEngine.class)
public class ShadowFlipEngine {

  /** Skips the System.loadLibrary calls. */
  @Implementation
  protected static void __staticInitializer__() {}

  /** Pixels are left as they are. */
  @Implementation
  protected static void FlipI(int[] pixels, int width, int height, int type, int bitCount) {}
}
