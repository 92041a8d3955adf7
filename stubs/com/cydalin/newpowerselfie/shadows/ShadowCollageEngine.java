package com.cydalin.newpowerselfie.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import com.cydalin.newpowerselfie.jni.CollageEngine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Stand-in for the native libCollageEngine library (with libJpegEngine, libPngEngine and
// libjnigraphics) behind CollageEngine, which can't be had here: only the app's Java sources were
// recovered, and Robolectric runs on the host JVM. Each handle keeps a canvas of the created size;
// colours and bitmaps are drawn into it and saving writes it as a JPEG.
@Implements(CollageEngine.class)
public class ShadowCollageEngine {

  /** Skips the System.loadLibrary calls. */
  @Implementation
  protected static void __staticInitializer__() {}

  @Implementation
  protected static int nativeCreate(int width, int height) {
    if (width <= 0 || height <= 0) return 0;
    int handle = EngineHandles.create(0, null);
    EngineHandles.get(handle).canvas = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    return handle;
  }

  @Implementation
  protected static int nativeRelease(int handle) {
    EngineHandles.release(handle);
    return 0;
  }

  /** Draws the part bbox (l, t, r, b) of the bitmap scaled into roi of the canvas. */
  @Implementation
  protected static int nativeDrawBitmap(int handle, Bitmap bitmap, int[] bbox, int[] roi, int[] flag2) {
    EngineHandles.State s = EngineHandles.get(handle);
    if (s == null || s.canvas == null || bitmap == null) return -1;
    new Canvas(s.canvas).drawBitmap(bitmap, new Rect(bbox[0], bbox[1], bbox[2], bbox[3]),
        new Rect(roi[0], roi[1], roi[2], roi[3]), new Paint(Paint.FILTER_BITMAP_FLAG));
    return 0;
  }

  /** Fills rect (l, t, r, b) with the colour. */
  @Implementation
  protected static int nativeDrawColor(int handle, int color, int[] rect) {
    EngineHandles.State s = EngineHandles.get(handle);
    if (s == null || s.canvas == null) return -1;
    Paint paint = new Paint();
    paint.setColor(color);
    new Canvas(s.canvas).drawRect(rect[0], rect[1], rect[2], rect[3], paint);
    return 0;
  }

  @Implementation
  protected static int nativeSaveFile(int handle, String file, int quality) {
    EngineHandles.State s = EngineHandles.get(handle);
    return s == null ? -1 : EngineHandles.write(s.canvas, file, quality);
  }
}
