package com.cydalin.newpowerselfie.phototaker.share;

import android.widget.PopupWindow;

/**
 * Stops pending bitmap loads when the popup closes.
 */
class PhotosView$2 implements PopupWindow.OnDismissListener {
    
    final PhotosView photosView;

    PhotosView$2(PhotosView photosview) {
        photosView = photosview;
    }

    @Override
    public void onDismiss() {
        photosView.cache.cancelAll();
    }
}
