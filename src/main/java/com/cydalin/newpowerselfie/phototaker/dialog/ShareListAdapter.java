/*
 * Builds one row per share platform for ShareSelectDialog's list, reading the owner's icons,
 * inflater and current selection directly. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareStrings;

/**
 * Share list adapter.
 */
class ShareListAdapter extends BaseAdapter {
    final ShareSelectDialog owner;

    ShareListAdapter(ShareSelectDialog dialog) {
        owner = dialog;
    }

    @Override
    public int getCount() {
        // Row count follows the owner's icon array, and position also indexes ShareStrings.hints
        // and labels, so all three must stay in the same order and cover every row.
        return owner.iconIds.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder(this);
            convertView = owner.inflater.inflate(R.layout.share_item, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.share_icon);
            viewHolder.check = (ImageView) convertView.findViewById(R.id.share_item_selected);
            viewHolder.label = (TextView) convertView.findViewById(R.id.share_label);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.icon.setImageResource(owner.iconIds[position]);
        viewHolder.label.setText(ShareStrings.hints[position]);
        // A platform whose label preference is true is treated as authorized: its icon shows
        // selected, and the check appears only if it is also in the selection. Both branches set
        // every state because a recycled row still carries the previous row's values.
        if (SharedPrefsUtil.getBoolean(ShareStrings.labels[position], false)) {
            if (owner.selectedItems.contains(ShareStrings.labels[position])) {
                viewHolder.check.setVisibility(View.VISIBLE);
            } else {
                viewHolder.check.setVisibility(View.GONE);
            }
            viewHolder.icon.setSelected(true);
        } else {
            viewHolder.check.setVisibility(View.GONE);
            viewHolder.icon.setSelected(false);
        }
        return convertView;
    }

}
