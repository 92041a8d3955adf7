package com.cydalin.newpowerselfie.phototaker.share;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handles taps on the popup grid.
 */
class PhotosView$1 implements AdapterView.OnItemClickListener {
    
    final PhotosView photosView;

    PhotosView$1(PhotosView photosview) {
        photosView = photosview;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Only the first cell cancels; with no listener set, the tap does nothing, not even
        // dismissing the popup.
        if (position == 0 && photosView.listener != null) {
            photosView.popupWindow.dismiss();
            photosView.listener.onCancel();
        }
    }
}
