/*
 * Receives FocusHandler's new focus state each time a focus attempt finishes or fails to start.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

public abstract interface FocusStateListener
{
  public abstract void onFocusStateChanged(int state);
}
