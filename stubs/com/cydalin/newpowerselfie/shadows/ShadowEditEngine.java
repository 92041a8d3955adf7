package com.cydalin.newpowerselfie.shadows;

import android.graphics.Bitmap;
import android.graphics.Rect;
import com.cydalin.newpowerselfie.jni.EditEngine;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

// Stand-in for the native libEditEngine library (with libCommon, libPngEngine, libBmpEngine,
// libJpegEngine, libEffectEngine and libjnigraphics) behind EditEngine, which can't be had here:
// only the app's Java sources were recovered, and Robolectric runs on the host JVM. Each handle
// keeps its picture decoded: crop, turn, mirror, effect, frame and watermark change it, collage
// cells are drawn into a grid, and saving writes it as a JPEG, set on a square background when one
// was chosen. Effects are EngineHandles.effect, for ids from 4096 up in place of the GL render
// (renderToBuffer). Edges and corners leave the picture as it is.
@Implements(EditEngine.class)
public class ShadowEditEngine {

  @RealObject private EditEngine engine;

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

  /** Applies the effect the effect handle was created for to the picture. */
  @Implementation
  protected static int nativeDoEffect(int engineHandle, int effectHandle, byte[] buffer, int width, int height, int srcFormatType) {
    EngineHandles.State s = EngineHandles.get(engineHandle), effect = EngineHandles.get(effectHandle);
    if (s == null || s.image == null || effect == null) return -1;
    s.image = EngineHandles.effect(effect.effectId, s.image);
    return 0;
  }

  /**
   * Draws the watermark's ARGB pixels into the collage, or the picture, inset px in from its bottom
   * right corner (the one caller passes pos 0).
   */
  @Implementation
  protected static int nativeDrawWM(int handle, int[] pixels, int width, int height, int pos, int inset) {
    EngineHandles.State s = EngineHandles.get(handle);
    Bitmap target = s == null ? null : s.canvas != null ? s.canvas : s.image;
    if (target == null || pixels == null || width <= 0 || height <= 0) return -1;
    Bitmap mark = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    int right = target.getWidth() - inset, bottom = target.getHeight() - inset;
    EngineHandles.drawInto(target, mark, new Rect(right - width, bottom - height, right, bottom));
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

  /**
   * Writes the collage when a cell was drawn, the picture otherwise, as a JPEG; with a background
   * (colour, or a picture or tile that was set) on a square as wide as its longer side, at the
   * scale set, centred.
   */
  @Implementation
  protected static int nativeSaveLargeImageFile(int handle, String path) {
    EngineHandles.State s = EngineHandles.get(handle);
    if (s == null) return -1;
    Bitmap picture = s.canvas != null ? s.canvas : s.image;
    int type = s.background == null ? 0 : s.background[0];
    Bitmap fill = type == 1 ? s.backdrop : type == 3 ? s.tile : null;
    if (picture == null || (type != 2 && fill == null)) return EngineHandles.write(picture, path, 95);
    int w = picture.getWidth(), h = picture.getHeight(), side = Math.max(w, h);
    Bitmap square = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
    if (type == 2) {
      square.eraseColor(s.background[2]);
    } else if (type == 1) {
      EngineHandles.drawInto(square, fill, new Rect(0, 0, side, side));
    } else {
      int tw = Math.max(1, fill.getWidth() * s.tileRatio / 100), th = Math.max(1, fill.getHeight() * s.tileRatio / 100);
      for (int y = 0; y < side; y += th) {
        for (int x = 0; x < side; x += tw) EngineHandles.drawInto(square, fill, new Rect(x, y, x + tw, y + th));
      }
    }
    int pw = w * s.background[1] / 100, ph = h * s.background[1] / 100;
    int left = (side - pw) / 2, top = (side - ph) / 2;
    EngineHandles.drawInto(square, picture, new Rect(left, top, left + pw, top + ph));
    return EngineHandles.write(square, path, 95);
  }

  @Implementation
  protected static int nativeSavePixelsToImageBuf(int handle) {
    return 0;
  }

  /** Keeps a copy of the background picture (type 1), which the caller recycles at once. */
  @Implementation
  protected static int nativeSetBackGroundBitmap(int handle, Bitmap bmp) {
    EngineHandles.State s = EngineHandles.get(handle);
    if (s == null || bmp == null || bmp.isRecycled()) return -1;
    s.backdrop = bmp.copy(Bitmap.Config.ARGB_8888, false);
    return 0;
  }

  /**
   * Background on save: type 0 none, 1 picture, 2 colour, 3 tile; the picture's longer side at
   * scale percent of the square; the colour. The blur is not applied: the preview hands over its
   * background picture blurred already.
   */
  @Implementation
  protected static int nativeSetBackGroundParam(int handle, int type, int scale, int color, int blur) {
    EngineHandles.State s = EngineHandles.get(handle);
    if (s == null) return -1;
    s.background = type != 0 ? new int[] {type, scale, color, blur} : null;
    return 0;
  }

  /** Keeps a copy of the tile (type 3) and its size on save, in percent of its own. */
  @Implementation
  protected static int nativeSetBackGroundTexture(int handle, Bitmap bmp, int ratio) {
    EngineHandles.State s = EngineHandles.get(handle);
    if (s == null || bmp == null || bmp.isRecycled()) return -1;
    s.tile = bmp.copy(Bitmap.Config.ARGB_8888, false);
    s.tileRatio = ratio;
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

  /** The GL render of ids from 4096 up: no GL here, so the engine's effect is applied to the picture. */
  @Implementation
  protected void renderToBuffer(int width, int height) {
    EngineHandles.State s = EngineHandles.get(field("engineHandle"));
    if (s != null) s.image = EngineHandles.effect(field("effectType"), s.image);
  }

  /** An int field of the EditEngine, which keeps its handle and effect to itself. */
  private int field(String name) {
    try {
      Field f = EditEngine.class.getDeclaredField(name);
      f.setAccessible(true);
      return f.getInt(engine);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
