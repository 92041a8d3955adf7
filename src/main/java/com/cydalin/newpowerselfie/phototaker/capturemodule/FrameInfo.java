/*
 * Holds one frame entry: its position, title, path and enabled flag, plus the FrameAdapter it
 * belongs to. Only parent is final; the public fields can change after construction.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

/**
 * frame info.
 */
final class FrameInfo {

    final FrameAdapter parent;

    public int index;
    public String title;
    public String path;
    public boolean enabled;

    public FrameInfo(FrameAdapter father, int i, String name, String p, boolean available) {
        parent = father;
        index = i;
        title = name;
        path = p;
        enabled = available;
    }
}
