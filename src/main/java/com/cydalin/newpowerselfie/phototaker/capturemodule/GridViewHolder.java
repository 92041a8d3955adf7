/*
 * Caches one grid cell's thumbnail ImageView, stored as that view's tag by GridTypeAdapter.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.widget.ImageView;

class GridViewHolder {

    ImageView thumbnail;

    final GridTypeAdapter owner;

    GridViewHolder(GridTypeAdapter owner) {
        this.owner = owner;
    }
}
