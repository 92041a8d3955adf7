/*
 * Called by ShakeDetector, which always passes strength 0.8 and synthesize false.
 */
package com.cydalin.newpowerselfie.phototaker.camera;

public interface OnShakeListener {
  public abstract void onShake(float strength, boolean synthesize);
}
