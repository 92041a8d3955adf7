package com.cydalin.newpowerselfie.shadows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles given out by the engine shadows. One table serves EffectEngine, ImageEngine and
 * EditEngine (and CollageEngine), because the app passes a handle from one to another: ImageItem
 * hands the handle from ImageEngine.selectEffect to EffectEngine.setPairParam and friends, and
 * EditEngine calls EffectEngine.nativeCreate itself. Handles start at 1, as 0 means "none" to the app.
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

  /**
   * The identity "effect" for calls that read one file and write another: copies src to dst.
   * Returns 0 when dst holds the image afterwards, -1 otherwise (no path, or src unreadable).
   */
  static int copyFile(Object src, String dst) {
    if (!(src instanceof String) || dst == null || !new File((String) src).isFile()) return -1;
    try {
      if (!new File((String) src).getCanonicalFile().equals(new File(dst).getCanonicalFile())) {
        Files.copy(new File((String) src).toPath(), new File(dst).toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      return 0;
    } catch (IOException e) {
      return -1;
    }
  }
}
