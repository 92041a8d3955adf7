/*
 * Holds the title, icon and subtitle views of one network row, so ShareSettingAdapter can refill a
 * recycled row without looking them up again.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.widget.ImageView;
import android.widget.TextView;

class ShareSettingViewHolder {
	public TextView titleView;
	public ImageView iconView;
	public TextView subtitleView;
	
	final ShareSettingAdapter adapter;
	

	ShareSettingViewHolder(final ShareSettingAdapter adapter) {
		this.adapter = adapter;
	}
}
