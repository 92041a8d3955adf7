package com.cydalin.newpowerselfie.shadows;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles given out by the engine shadows. One table serves EffectEngine, ImageEngine and
 * EditEngine (and CollageEngine), because the app passes a handle from one to another: ImageItem
 * hands the handle from ImageEngine.selectEffect to EffectEngine.setPairParam and friends, and
 * EditEngine calls EffectEngine.nativeCreate itself. Handles start at 1, as 0 means "none" to the app.
 * Also the picture work the native engines do: decode, turn, mirror, grey, draw over, write a JPEG or PNG.
 */
public final class EngineHandles {

  /** What the shadows remember about one handle. */
  public static final class State {
    /** Effect the handle was created for, or the one last selected on an image engine. */
    public int effectId;
    /** Effect handle an image engine gave out through nativeSetEffect, 0 if none. */
    public int effectHandle;
    /** Source image: a file path (String) or pixels (int[]); null when there is none. */
    public Object source;
    /** Parameter arrays by key, as last set. */
    public final Map<Integer, int[]> params = new ConcurrentHashMap<>();
    /** The decoded picture an edit engine works on, null before a source is set. */
    public Bitmap image;
    /** Picture drawn over the whole output (ImageEngine frame cover). */
    public Bitmap cover;
    /** Collage grid: columns, rows, cell width, cell height; null when none was set. */
    public int[] grid;
    /** Collage picture, made when the first cell is drawn. */
    public Bitmap canvas;
  }

  private static final AtomicInteger NEXT = new AtomicInteger(1);
  private static final Map<Integer, State> STATES = new ConcurrentHashMap<>();

  private EngineHandles() {}

  public static int create(int effectId, Object source) {
    State state = new State();
    state.effectId = effectId;
    state.source = source;
    int handle = NEXT.getAndIncrement();
    STATES.put(handle, state);
    return handle;
  }

  /** The state behind a live handle, or null. */
  public static State get(int handle) {
    return STATES.get(handle);
  }

  /** Forgets the handle; returns its state, or null if it was not live. */
  public static State release(int handle) {
    return STATES.remove(handle);
  }

  /** The file decoded as a mutable ARGB picture, or null when it is not a readable image. */
  static Bitmap decode(Object path) {
    if (!(path instanceof String)) return null;
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    options.inMutable = true;
    return BitmapFactory.decodeFile((String) path, options);
  }

  /** Width and height of the image file, read from its header; null when it is not one. */
  static int[] size(Object path) {
    if (!(path instanceof String)) return null;
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile((String) path, options);
    return options.outWidth > 0 && options.outHeight > 0 ? new int[] {options.outWidth, options.outHeight} : null;
  }

  /** Writes the picture to path, PNG for a .png name and JPEG otherwise; 0 on success, -1 if not. */
  static int write(Bitmap bitmap, String path, int quality) {
    if (bitmap == null || path == null) return -1;
    Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    try (OutputStream out = new FileOutputStream(path)) {
      return bitmap.compress(format, quality > 0 && quality <= 100 ? quality : 95, out) ? 0 : -1;
    } catch (IOException e) {
      return -1;
    }
  }

  /** The monochrome filters, as FilterManager names them: 11 "bw" and 45 "gray". */
  private static final Set<Integer> GREY_EFFECTS = Set.of(11, 45);

  /**
   * Applies the effect to packed pixels in place: a monochrome one turns each pixel grey (its
   * luminance in the three colour bytes, the top byte kept), any other leaves them as they are.
   */
  static void applyEffect(int effectId, int[] pixels) {
    if (pixels == null || !GREY_EFFECTS.contains(effectId)) return;
    for (int i = 0; i < pixels.length; i++) {
      int p = pixels[i];
      int y = (((p >> 16) & 0xff) * 77 + ((p >> 8) & 0xff) * 150 + (p & 0xff) * 29) >> 8;
      pixels[i] = (p & 0xff000000) | (y << 16) | (y << 8) | y;
    }
  }

  /** As applyEffect on pixels, on the picture (a mutable copy when it is not mutable); returns it. */
  static Bitmap applyEffect(int effectId, Bitmap bitmap) {
    if (bitmap == null || !GREY_EFFECTS.contains(effectId)) return bitmap;
    if (!bitmap.isMutable()) bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    int w = bitmap.getWidth(), h = bitmap.getHeight();
    int[] pixels = new int[w * h];
    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
    applyEffect(effectId, pixels);
    bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    return bitmap;
  }

  /** The picture turned clockwise by degrees (a multiple of 90); the same bitmap for 0. */
  static Bitmap rotate(Bitmap bitmap, int degrees) {
    if (bitmap == null || degrees % 360 == 0) return bitmap;
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true).copy(Bitmap.Config.ARGB_8888, true);
  }

  /** The picture mirrored: bit 1 left to right, bit 2 top to bottom; the same bitmap for 0. */
  static Bitmap mirror(Bitmap bitmap, int mode) {
    if (bitmap == null || (mode & 3) == 0) return bitmap;
    Matrix matrix = new Matrix();
    matrix.postScale((mode & 1) != 0 ? -1 : 1, (mode & 2) != 0 ? -1 : 1);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true).copy(Bitmap.Config.ARGB_8888, true);
  }

  /** Draws top scaled into dst's rect (l, t, r, b) of base, which must be mutable. */
  static void drawInto(Bitmap base, Bitmap top, Rect dst) {
    if (base == null || top == null || top.isRecycled()) return;
    new Canvas(base).drawBitmap(top, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
  }
}
