package com.cydalin.newpowerselfie.shadows;

import android.graphics.Bitmap;
import com.cydalin.newpowerselfie.effectengineserver.jni.EffectEngine;
import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

// Stand-in for the native libEffectEngine library (with libCommon, libBmpEngine, libJpegEngine and
// libPngEngine) behind EffectEngine, which can't be had here: only the app's Java sources were
// recovered, and Robolectric runs on the host JVM. Every effect, on pixels, files or (for ids from
// 4096 up, in place of the GL render of applyEffectToBitmap) bitmaps, is the colour matrix that
// EngineHandles.effect picks by the effect id; id 0 leaves the picture as it is. Merge masks are
// not blended in.
@Implements(EffectEngine.class)
public class ShadowEffectEngine {

  @RealObject private EffectEngine engine;

  /** Skips the System.loadLibrary calls. */
  @Implementation
  protected static void __staticInitializer__() {}

  /** Keeps a copy of params under paramId; -1 for a dead handle. */
  @Implementation
  protected static int nativeSetParam(int handle, int paramId, int[] params) {
    EngineHandles.State s = EngineHandles.get(handle);
    if (s == null) return -1;
    s.params.put(paramId, params == null ? new int[0] : params.clone());
    return 0;
  }

  /** Copies back what was set under paramId; -1 if nothing was. */
  @Implementation
  protected static int nativeGetParam(int handle, int paramId, int[] params) {
    EngineHandles.State s = EngineHandles.get(handle);
    int[] stored = s == null ? null : s.params.get(paramId);
    if (stored == null || params == null) return -1;
    System.arraycopy(stored, 0, params, 0, Math.min(stored.length, params.length));
    return 0;
  }

  @Implementation
  protected static int nativeCreate(int id) {
    return EngineHandles.create(id, null);
  }

  @Implementation
  protected static int nativeRelease(int handle) {
    EngineHandles.release(handle);
    return 0;
  }

  /** Writes the source with the effect to dstFile; -1 for a dead handle or a source that is no image. */
  @Implementation
  protected static int nativeDoEffectS(int handle, String srcFile, String dstFile) {
    EngineHandles.State s = EngineHandles.get(handle);
    return s == null ? -1 : EngineHandles.write(EngineHandles.effect(s.effectId, EngineHandles.decode(srcFile)), dstFile, 95);
  }

  /** Applies the effect to the ARGB colour ints in place; -1 for a dead handle. The decolor
   * effects first read back the colour under their point. */
  @Implementation
  protected static int nativeDoEffectI(int handle, int[] pixels, int width, int height) {
    EngineHandles.State s = EngineHandles.get(handle);
    if (s == null || pixels == null) return -1;
    int[] point = s.params.get(64);
    if ((s.effectId == 63 || s.effectId == 75) && point != null && point.length == 4 && width > 0 && height > 0) {
      // The decolor effects sample the colour under the point set as a float pair (64): percent
      // along the frame's width, then its height, as the renderer shows the frame (a quarter
      // turn; the front camera's also mirrored along the width, so its percent counts from the
      // other end). It is kept as blue, green, red and the tolerance set before, under 128,
      // where getParams reads it.
      float along = point[0] + point[1] / 1e8f;
      if (CameraHolder.isFrontCamera()) along = 100 - along;
      int x = Math.max(0, Math.min(width - 1, (int) (along * width / 100)));
      int y = Math.max(0, Math.min(height - 1, (int) ((point[2] + point[3] / 1e8f) * height / 100)));
      int c = pixels[y * width + x];
      int[] rect = s.params.get(128);
      s.params.put(128, new int[] {c & 0xff, (c >> 8) & 0xff, (c >> 16) & 0xff, rect != null && rect.length > 3 ? rect[3] : 0});
    }
    EngineHandles.effect(s.effectId, pixels);
    return 0;
  }

  /** As nativeDoEffectS; the mask is not blended in. */
  @Implementation
  protected static int nativeDoMergeS(int handle, String srcFile, String dstFile, byte[] pixels, int mWidth, int mHeight) {
    return nativeDoEffectS(handle, srcFile, dstFile);
  }

  /** As nativeDoEffectI; the mask is not blended in. */
  @Implementation
  protected static int nativeDoMergeI(int handle, int[] pixels, int width, int height, int[] maskPixels, int mWidth, int mHeight) {
    return nativeDoEffectI(handle, pixels, width, height);
  }

  /** The GL render of ids from 4096 up: no GL here, so the effect of the mode is applied in place. */
  @Implementation
  protected void applyEffectToBitmap(Bitmap bitmap) {
    EngineHandles.effect(engine.getMode(), bitmap);
  }
}
