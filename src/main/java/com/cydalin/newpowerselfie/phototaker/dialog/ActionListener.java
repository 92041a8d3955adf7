/*
 * Callback with no arguments that NoticeDialog runs when its OK button is pressed.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

public interface ActionListener {
    void onAction();
}
