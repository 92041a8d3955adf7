/*
 * Supplies the category strip's cells: one inflated item per label string id, given a fixed size
 * and tinted with a highlight colour when its position equals the selected index. Changing the
 * selection redraws the grid through notifyDataSetChanged. setLabelIds must be called before the
 * adapter is queried, because getCount reads the array directly.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;

public class LabelAdapter extends BaseAdapter
{	
	private int selectedIndex;
	private int itemWidth;
	private int itemHeight;
	
	private int[] labelIds;
	private Context context;

	public LabelAdapter(Context context) {
		this.context = context;
		// Starts with the first label highlighted; -1 highlights none.
		selectedIndex = 0;
	}

	public void setItemSize(int itemWidth, int itemHeight) {
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
	}
	
	public void setLabelIds(int[] labelIds) {
		this.labelIds = labelIds;
	}
	
	@Override
	public int getCount() {
		return labelIds.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		LabelViewHolder viewHolder;
		// Recycled views carry their holder in the tag, so the child lookups run only once per
		// inflated view.
		if (convertView == null) {
			viewHolder = new LabelViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.captuur_effect_item, null, false);
			// The size is applied only when a view is inflated, so setItemSize must come before
			// the first getView.
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
			viewHolder.indicator = convertView.findViewById(R.id.effect_item_lin);
			viewHolder.label = (TextView) convertView.findViewById(R.id.effect_item_label);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (LabelViewHolder) convertView.getTag();
		}
		
		// The colour is set on every call because a recycled view still shows the colour from its
		// previous position.
		if (selectedIndex == position) {
			viewHolder.indicator.setBackgroundColor(context.getResources().getColor(R.color.labeladapter_current_bg));
		} else {
			viewHolder.indicator.setBackgroundColor(context.getResources().getColor(R.color.labeladapter_other_bg));			
		}
		
		viewHolder.label.setText(context.getResources().getString(labelIds[position]));
		return convertView;
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
		notifyDataSetChanged();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}
	
}
