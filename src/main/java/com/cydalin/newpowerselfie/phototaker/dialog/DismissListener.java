/*
 * Called by BackKeyDialog once its window has detached.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

public interface DismissListener {
    void onDismiss();
}
