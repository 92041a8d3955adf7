/*
 * Called by ImageItem when an import finishes, with whether it succeeded.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

/**
 * image process callback
 */
public interface ProcessCallback {
    public boolean onProcessed(ImageItem imageItem, boolean result);
}
