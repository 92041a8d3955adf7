package com.cydalin.newpowerselfie.phototaker.capturemodule.util;

/** The collage screen, as the collage helper calls it. */
public interface CollageListener {
    /** The last cell is in: showGuide 1 makes the collage and opens the preview. */
    boolean requestCapture(boolean showGuide, String guideText);

    void openGallery();
}
