package com.cydalin.newpowerselfie.phototaker.share;

import android.view.KeyEvent;
import android.view.View;

/**
 * Any key event on the top bar, whether down or up, closes a showing popup.
 */
class PhotosView$4 implements android.view.View.OnKeyListener {
    
    final PhotosView photosView;
    
    PhotosView$4(PhotosView photosview) {
        photosView = photosview;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyevent) {
        if (photosView.popupWindow.isShowing()) {
            photosView.popupWindow.dismiss();
        }
        // Returns false, leaving the key event unconsumed for other handlers.
        return false;
    }
}
