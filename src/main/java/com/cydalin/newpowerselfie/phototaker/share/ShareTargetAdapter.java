/*
 * Lists share targets for ShareActivity: position n shows ShareStrings.hints[n] as text and the
 * large icon for the key ShareStrings.labels[n]. getCount uses the hints length, so both arrays
 * must stay index-aligned and the key array must be at least as long.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.share.platform.PlatformFactory;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareStrings;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareUtils;

class ShareTargetAdapter extends BaseAdapter {
	
	private String[] labels = ShareStrings.hints;
	private String[] targetPackages = ShareStrings.labels;
	
	final ShareActivity activity;

	ShareTargetAdapter(ShareActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String packageName = targetPackages[position];
		// Recycled rows are reused; only the tag, text and icon are reset.
		if (convertView == null)
			convertView = LayoutInflater.from(activity.getApplicationContext()).inflate(
					R.layout.item_share_snslist, null);
		convertView.setTag(position);

		TextView textViewName = (TextView) convertView.findViewById(R.id.txt_target_name);
		ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.image_target_icon);

		textViewName.setText(labels[position]);
		
		imageViewIcon.setImageResource(ShareUtils.getPlatformIconLarge(packageName));
		
		// Rendering also prunes stale selections: a key whose preference flag is true but whose
		// platform is not authorized is removed from activity.selectedSites, and its preference is
		// deleted.
		if (SharedPrefsUtil.getBoolean(packageName, false)) {
			if (!PlatformFactory.getPlatformByName(activity, packageName).isAuthorized()) {
				activity.selectedSites.remove(packageName);
				SharedPrefsUtil.remove(packageName);
			}
		}
		
		return convertView;
	}
	
	
}
