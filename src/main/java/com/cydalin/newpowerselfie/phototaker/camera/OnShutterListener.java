/*
 * Receives the shutter moment; unlike the others, it gets no holder.
 */
package com.cydalin.newpowerselfie.phototaker.camera;

public interface OnShutterListener {
    public void onShutter();
}
