package com.cydalin.newpowerselfie.shadows;

import android.graphics.Bitmap;
import android.graphics.Rect;
import com.cydalin.newpowerselfie.jni.EditEngine;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Stand-in for the native libEditEngine library (with libCommon, libPngEngine, libBmpEngine,
// libJpegEngine, libEffectEngine and libjnigraphics) behind EditEngine, which can't be had here:
// only the app's Java sources were recovered, and Robolectric runs on the host JVM. Each handle
// keeps its picture decoded: crop, turn, mirror, frame and watermark change it, collage cells are
// drawn into a grid, and saving writes it as a JPEG. Effects change it as EngineHandles.applyEffect
// does; backgrounds, edges and corners leave it as it is; the GL path (renderToBuffer) draws nothing.
@Implements(EditEngine.class)
public class ShadowEditEngine {

  /** Skips the System.loadLibrary calls. */
  @Implementation
  protected static void __staticInitializer__() {}

  /** Drops the picture; a collage grid and its cells stay for the next source. */
  @Implementation
  protected static int nativeClear(int handle) {
    EngineHandles.State s = EngineHandles.get(handle);
    if (s != null) {
      s.source = null;
      s.image = null;
      s.params.clear();
    }
    return 0;
  }

  /** Draws the picture scaled into cell (column, row) of the grid set by nativeSetCollageFiles. */
  @Implementation
  protected static int nativeCollageFileofIndex(int handle, int column, int row) {
    EngineHandles.State s = EngineHandles.get(handle);
    if (s == null || s.image == null || s.grid == null) return -1;
    int cellWidth = s.grid[2], cellHeight = s.grid[3];
    if (s.canvas == null) {
      s.canvas = Bitmap.createBitmap(cellWidth * s.grid[0], cellHeight * s.grid[1], Bitmap.Config.ARGB_8888);
    }
    int left = column * cellWidth, top = row * cellHeight;
    EngineHandles.drawInto(s.canvas, s.image, new Rect(left, top, left + cellWidth, top + cellHeight));
    return 0;
  }

  @Implementation
  protected static int nativeCreate() {
    return EngineHandles.create(0, null);
  }

  /** Keeps the part from (left, top) to (right, bottom), clipped to the picture. */
  @Implementation
  protected static int nativeCrop(int handle, int left, int top, int right, int bottom) {
    EngineHandles.State s = EngineHandles.get(handle);
    if (s == null || s.image == null) return -1;
    Rect r = new Rect(left, top, right, bottom);
    if (!r.intersect(0, 0, s.image.getWidth(), s.image.getHeight())) return -1;
    s.image = Bitmap.createBitmap(s.image, r.left, r.top, r.width(), r.height()).copy(Bitmap.Config.ARGB_8888, true);
    return 0;
  }

  /** Applies the effect of effectHandle to the picture. */
  @Implementation
  protected static int nativeDoEffect(int engineHandle, int effectHandle, byte[] buffer, int width, int height, int srcFormatType) {
    EngineHandles.State s = EngineHandles.get(engineHandle);
    EngineHandles.State effect = EngineHandles.get(effectHandle);
    if (s == null || s.image == null || effect == null) return -1;
    s.image = EngineHandles.applyEffect(effect.effectId, s.image);
    return 0;
  }

  /** Draws the watermark's ARGB pixels at the bottom right corner of the collage, or the picture. */
  @Implementation
  protected static int nativeDrawWM(int handle, int[] pixels, int width, int height, int pos, int mode) {
    EngineHandles.State s = EngineHandles.get(handle);
    Bitmap target = s == null ? null : s.canvas != null ? s.canvas : s.image;
    if (target == null || pixels == null || width <= 0 || height <= 0) return -1;
    Bitmap mark = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    int right = target.getWidth(), bottom = target.getHeight();
    EngineHandles.drawInto(target, mark, new Rect(right - Math.min(width, right), bottom - Math.min(height, bottom), right, bottom));
    return 0;
  }

  /** Bit 1 mirrors left to right, bit 2 top to bottom. */
  @Implementation
  protected static int nativeFlip(int handle, int mode) {
    EngineHandles.State s = EngineHandles.get(handle);
    if (s == null || s.image == null) return -1;
    s.image = EngineHandles.mirror(s.image, mode);
    return 0;
  }

  /** 1 for a JPEG file (it starts FF D8), 0 for anything else. */
  @Implementation
  protected static int nativeGetType(String path) {
    if (path == null) return 0;
    try (InputStream in = new FileInputStream(path)) {
      return in.read() == 0xFF && in.read() == 0xD8 ? 1 : 0;
    } catch (IOException e) {
      return 0;
    }
  }

  /** Hands back the texture id it was given (PixelRenderer passes its current one last). */
  @Implementation
  protected static int nativeLoadTexture(int resId, int width, int height, int flags) {
    return flags;
  }

  /** Writes the picture to path as a JPEG of the given quality. */
  @Implementation
  protected static int nativeQSaveS(int handle, String path, int quality) {
    EngineHandles.State s = EngineHandles.get(handle);
    return s == null ? -1 : EngineHandles.write(s.image, path, quality);
  }

  @Implementation
  protected static int nativeRelease(int handle) {
    EngineHandles.release(handle);
    return 0;
  }

  /** Turns the picture clockwise. */
  @Implementation
  protected static int nativeRotate(int handle, int degrees) {
    EngineHandles.State s = EngineHandles.get(handle);
    if (s == null || s.image == null) return -1;
    s.image = EngineHandles.rotate(s.image, degrees);
    return 0;
  }

  @Implementation
  protected static int nativeRoundCorner(int handle, float x, float y, int cornerType) {
    return 0;
  }

  /** Writes the collage when a cell was drawn, the picture otherwise, as a JPEG. */
  @Implementation
  protected static int nativeSaveLargeImageFile(int handle, String path) {
    EngineHandles.State s = EngineHandles.get(handle);
    return s == null ? -1 : EngineHandles.write(s.canvas != null ? s.canvas : s.image, path, 95);
  }

  @Implementation
  protected static int nativeSavePixelsToImageBuf(int handle) {
    return 0;
  }

  @Implementation
  protected static int nativeSetBackGroundBitmap(int handle, Bitmap bmp) {
    return 0;
  }

  @Implementation
  protected static int nativeSetBackGroundParam(int handle, int bgId, int frameWidth, int fillColor, int x) {
    return 0;
  }

  @Implementation
  protected static int nativeSetBackGroundTexture(int handle, Bitmap bmp, int flag) {
    return 0;
  }

  /** Remembers the grid: columns, rows and the size of one cell. Nothing is drawn until a cell is. */
  @Implementation
  protected static void nativeSetCollageFiles(int handle, int columns, int rows, int cellWidth, int cellHeight) {
    EngineHandles.State s = EngineHandles.get(handle);
    if (s == null) return;
    s.grid = columns > 0 && rows > 0 && cellWidth > 0 && cellHeight > 0 ? new int[] {columns, rows, cellWidth, cellHeight} : null;
    s.canvas = null;
  }

  @Implementation
  protected static int nativeSetEdgeColor(int handle, int bgId, int color) {
    return 0;
  }

  /** Draws the frame scaled over the whole picture. */
  @Implementation
  protected static int nativeSetFrameBitmap(int handle, Bitmap bmp) {
    EngineHandles.State s = EngineHandles.get(handle);
    if (s == null || s.image == null || bmp == null) return -1;
    EngineHandles.drawInto(s.image, bmp, new Rect(0, 0, s.image.getWidth(), s.image.getHeight()));
    return 0;
  }

  /** Decodes path as the picture to work on; -1 when it is not a readable image. */
  @Implementation
  protected static int nativeSetS(int handle, String path, int quality) {
    EngineHandles.State s = EngineHandles.get(handle);
    if (s == null) return -1;
    s.source = path;
    s.image = EngineHandles.decode(path);
    return s.image == null ? -1 : 0;
  }

  /** The GL render of ids from 4096 up: no GL here, so the picture is left as it is. */
  @Implementation
  protected void renderToBuffer(int width, int height) {}
}
