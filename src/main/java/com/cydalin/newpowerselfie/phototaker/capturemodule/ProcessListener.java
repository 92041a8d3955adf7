/*
 * Receives each processed ImageItem, with result code 1 for success and 0 for failure.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

public interface ProcessListener {
    public boolean onResult(ImageItem imageItem,int resultCode);
}
