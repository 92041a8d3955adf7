package com.cydalin.newpowerselfie.phototaker.share;

import android.view.MotionEvent;
import android.view.View;

/**
 * Any touch on the popup content closes a showing popup.
 */
class PhotosView$3 implements android.view.View.OnTouchListener {
    
    final PhotosView photosView;
    
    PhotosView$3(PhotosView photosview) {
        photosView = photosview;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        if (photosView.popupWindow.isShowing()) {
            photosView.popupWindow.dismiss();
        }
        // Returns false so the touch is still passed on after the dismiss.
        return false;
    }
}
