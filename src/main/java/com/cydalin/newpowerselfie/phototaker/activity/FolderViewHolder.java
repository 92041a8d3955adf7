/*
 * Holds the four views of one album row, so FolderListAdapter can refill a recycled row without
 * looking them up again.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.widget.ImageView;
import android.widget.TextView;

public final class FolderViewHolder {
	TextView nameView;
	TextView countView;
	ImageView thumbView;
	TextView pathView;

	final FolderListAdapter adapter;

	public FolderViewHolder(final FolderListAdapter adapter) {
		this.adapter = adapter;
	}
}
