/*
 * Holds one ColorTextureAdapter cell's swatch and check ImageViews, kept in the view's tag for
 * reuse.
 */
package com.cydalin.newpowerselfie.phototaker.preview;

import android.widget.ImageView;

class ViewHolder {
    final ColorTextureAdapter adapter;
    ImageView image;
    ImageView check;

    ViewHolder(ColorTextureAdapter adapter) {
        this.adapter = adapter;
    }
}
