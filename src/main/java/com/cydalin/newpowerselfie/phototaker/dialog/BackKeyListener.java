/*
 * Called by BackKeyDialog on key code 4; its return value is ignored there.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

public interface BackKeyListener {
    boolean onBackKey();
}
