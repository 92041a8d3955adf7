/*
 * Callback that receives an integer result code together with the dialog that produced it.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

import android.app.Dialog;

public interface DialogActionListener {
    public void onAction(int result, Dialog dialog);
}
