/*
 * Destroys the dialog's web view on dismiss and nulls the field, so the null checks in the web
 * client and the handler skip any later loads.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.content.DialogInterface;

/**
 * Dismiss listener for the ShareDialog.
 * 
 */
class DismissListener implements DialogInterface.OnDismissListener {

    final ShareDialog dialog;


    DismissListener(ShareDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        this.dialog.webView.destroy();
        this.dialog.webView = null;
    }
}
