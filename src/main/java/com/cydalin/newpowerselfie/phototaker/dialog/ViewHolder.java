/*
 * Caches one share row's icon, check mark and label, stored as the row view's tag.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    ImageView icon;
    ImageView check;
    TextView label;
    final ShareListAdapter adapter;

    ViewHolder(ShareListAdapter adapter) {
        this.adapter = adapter;
    }
}
