/*
 * Holds the avatar, name and check-mark views of one mention row, filled in by
 * MentionAdapter.getView.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.widget.ImageView;
import android.widget.TextView;

//保存视图
final class MentionViewHolder {
    final MentionActivity activity;
    public ImageView icon;
    public TextView title;
    public ImageView checkBox;

    MentionViewHolder(MentionActivity activity) {
        this.activity = activity;
    }
}
