/*
 * Told whether the share selection was confirmed (true) or cancelled (false).
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

public interface SelectionListener {
    public void onSelectionChanged(boolean changed);
}
