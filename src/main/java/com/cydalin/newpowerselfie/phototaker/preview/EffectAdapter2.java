/*
 * Supplies the category label cells for a grid. Each cell shows the string for labelIds[position];
 * the cell at selectedIndex gets the tab text color as its background and the others get the
 * half-transparent color. setLabelIds must be called before the grid asks for its count.
 */
package com.cydalin.newpowerselfie.phototaker.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;

public class EffectAdapter2 extends BaseAdapter {
	private Context context;
	private int selectedIndex;
	private int[] labelIds;

	private int itemWidth;
	private int itemHeight;

	public EffectAdapter2(Context context) {
		this.context = context;
		selectedIndex = 0;
	}

	public void setItemSize(int w, int h) {
		itemWidth = w;
		itemHeight = h;
	}

	public void setLabelIds(int[] ids) {
		labelIds = ids;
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
		return (long) position;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		EffectViewHolder vh;
		if (v == null) {
			vh = new EffectViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.image_row_item_semi, null, false);
			// Size is set only when a cell is inflated, so setItemSize must come before the first
			// bind; recycled cells keep the size they were given.
			v.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
			vh.background = v.findViewById(R.id.viewselect);
			vh.label = (TextView) v.findViewById(R.id.txtcatelabel);
			v.setTag(vh);
		} else {
			vh = (EffectViewHolder) v.getTag();
		}
		// An index of -1 matches no position, so every cell gets the dimmed background.
		if (selectedIndex == position) {
			vh.background.setBackgroundColor(context.getResources().getColor(R.color.tab_text_color));
		} else {
			vh.background.setBackgroundColor(context.getResources().getColor(R.color.half_transparent));
		}
		vh.label.setText(context.getResources().getString(labelIds[position]));
		return v;
	}

	/**
	 * notifyDataSetChanged makes the grid rebind its visible cells, which moves the highlight.
	 */
	public void setSelectedIndex(int position) {
		selectedIndex = position;
		this.notifyDataSetChanged();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}
}
