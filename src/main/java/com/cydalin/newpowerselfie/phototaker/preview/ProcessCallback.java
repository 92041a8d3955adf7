/*
 * Callback that receives a result path and whether processing succeeded.
 */
package com.cydalin.newpowerselfie.phototaker.preview;

public interface ProcessCallback {
    public boolean onResult(String path, boolean success);
}
