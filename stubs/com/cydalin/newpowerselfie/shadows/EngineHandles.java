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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles given out by the engine shadows. One table serves EffectEngine, ImageEngine and
 * EditEngine (and CollageEngine), because the app passes a handle from one to another: ImageItem
 * hands the handle from ImageEngine.selectEffect to EffectEngine.setPairParam and friends, and
 * EditEngine calls EffectEngine.nativeCreate itself. Handles start at 1, as 0 means "none" to the app.
 * Also the picture work the native engines do: decode, turn, mirror, draw over, apply an effect,
 * write a JPEG or PNG.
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
    /** Background on save: type, scale percent, colour, blur; null for none (type 0). */
    public int[] background;
    /** Background picture (type 1), and tile (type 3) with its scale in percent. */
    public Bitmap backdrop;
    public Bitmap tile;
    public int tileRatio;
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

  /**
   * Colour matrices (rows r, g, b of r, g, b factors and an offset) that stand for the effects: an
   * effect id picks one by id modulo their number, grey, sepia, warm or cool.
   */
  private static final float[][] EFFECTS = {
    {.299f, .587f, .114f, 0, .299f, .587f, .114f, 0, .299f, .587f, .114f, 0},
    {.393f, .769f, .189f, 0, .349f, .686f, .168f, 0, .272f, .534f, .131f, 0},
    {1, 0, 0, 40, 0, 1, 0, 10, 0, 0, .7f, 0},
    {.7f, 0, 0, 0, 0, 1, 0, 10, 0, 0, 1, 40},
  };

  /** Applies effect effectId to ARGB colour ints in place; id 0 (none) leaves them as they are. */
  static void effect(int effectId, int[] argb) {
    if (effectId == 0 || argb == null) return;
    float[] m = EFFECTS[Math.floorMod(effectId, EFFECTS.length)];
    for (int i = 0; i < argb.length; i++) {
      int p = argb[i], r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
      argb[i] = (p & 0xff000000) | (channel(m, 0, r, g, b) << 16) | (channel(m, 4, r, g, b) << 8) | channel(m, 8, r, g, b);
    }
  }

  private static int channel(float[] m, int row, int r, int g, int b) {
    return Math.max(0, Math.min(255, Math.round(m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 3])));
  }

  /** Applies the effect to a mutable bitmap in place and returns it; null stays null. */
  static Bitmap effect(int effectId, Bitmap bitmap) {
    if (effectId == 0 || bitmap == null) return bitmap;
    int w = bitmap.getWidth(), h = bitmap.getHeight();
    int[] pixels = new int[w * h];
    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
    effect(effectId, pixels);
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
