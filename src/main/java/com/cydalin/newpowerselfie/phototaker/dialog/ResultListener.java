/*
 * Callback receiving one integer result, such as the DialogInterface button constant ConfirmDialog
 * reports.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

public interface ResultListener {
    public void onResult(int what);
}
