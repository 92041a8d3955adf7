/*
 * Lists the grid layout icons for the frame options panel, taking panel.gridIconsSelected when the
 * stored preview aspect ratio is "4:3" and panel.gridIconsNormal otherwise, with "1:1" as the
 * default ratio. The chosen grid type name, "2x2" by default, comes from preferences, and the item
 * whose position equals that name's index in panel.gridTypeNames is shown selected. refresh
 * rereads both preferences but does not redraw, so the caller must notify the list itself.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;

class GridTypeAdapter extends BaseAdapter {

    private String gridType;

    private int[] gridSizes;

    final FrameOptionsPanel panel;

    public GridTypeAdapter(FrameOptionsPanel panel) {
        super();
        this.panel = panel;
        if ("4:3".equals(SharedPrefsUtil.getString("preview_aspect_ratio", "1:1"))) {
            gridSizes = panel.gridIconsSelected;
        } else {
            gridSizes = panel.gridIconsNormal;
        }

        gridType = SharedPrefsUtil.getString("multi_grid_type", "2x2");
        // Also stores the index on the panel; a name not in gridTypeNames gives -1, so no item is
        // shown selected.
        panel.selectedGridType = panel.gridTypeNames.indexOf(gridType);
    }

    public void refresh() {
        gridType = SharedPrefsUtil.getString("multi_grid_type", "2x2");
        if("4:3".equals(SharedPrefsUtil.getString("preview_aspect_ratio", "1:1"))) {
            gridSizes = panel.gridIconsSelected;
        } else {
            gridSizes = panel.gridIconsNormal;
        }
    }

    @Override
    public int getCount() {
        return gridSizes.length;
    }

    @Override
    public Object getItem(int position) {
        return gridSizes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        // A new cell is inflated and sized once; a reused one gets its holder back from the tag
        // and only has its icon and selection state updated.
        if (convertView == null) {
            holder = new GridViewHolder(this);
            convertView = LayoutInflater.from(panel.host.getActivity()).inflate(R.layout.grid_type_item, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.grid_type_thumbnail);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(panel.cellSize, panel.cellHeight);
            holder.thumbnail.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        holder.thumbnail.setBackgroundResource(gridSizes[position]);

        // Icon positions are assumed to line up with the order of panel.gridTypeNames.
        if (panel.gridTypeNames.indexOf(gridType) == position) {
            holder.thumbnail.setSelected(true);
        } else {
            holder.thumbnail.setSelected(false);
        }
        return convertView;
    }

}
