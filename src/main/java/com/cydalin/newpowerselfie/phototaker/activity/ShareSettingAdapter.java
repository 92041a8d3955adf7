/*
 * Lists the sharing networks on the settings screen, one row per networkLabels entry. The
 * networkKeys entry at the same index names the preference and the platform. If that preference is
 * true and the platform still reports authorization, the row shows the small icon and the user
 * name when one is known. Otherwise the row shows "unbound" with the alternate icon. When
 * authorization has lapsed, the preference is also removed, so the network counts as unbound from
 * then on.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.share.platform.PlatformFactory;
import com.cydalin.newpowerselfie.phototaker.share.platform.SharePlatform;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareUtils;

class ShareSettingAdapter extends BaseAdapter {
	final PhotoShareSettingActivity activity;

	ShareSettingAdapter(final PhotoShareSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// The count comes from networkLabels, so networkKeys must be at least as long.
		return activity.networkLabels.length;
	}

	@Override
	public Object getItem(final int i) {
		return activity.networkLabels[i];
	}

	@Override
	public long getItemId(final int n) {
		return n;
	}

	@Override
	public View getView(int position, View inflate, ViewGroup viewGroup) {
		final String s = activity.networkKeys[position];
		ShareSettingViewHolder tag;
		// The holder is built once per inflated row and kept as its tag for recycled rows.
		if (inflate == null) {
			tag = new ShareSettingViewHolder(this);
			inflate = LayoutInflater.from(activity).inflate(R.layout.network_item, (ViewGroup) null);
			tag.titleView = (TextView) inflate.findViewById(R.id.network_title);
			tag.iconView = (ImageView) inflate.findViewById(R.id.network_icon);
			tag.subtitleView = (TextView) inflate.findViewById(R.id.network_subtitle);
			inflate.setTag(tag);
		} else {
			tag = (ShareSettingViewHolder) inflate.getTag();
		}
		tag.titleView.setText((CharSequence) activity.networkLabels[position]);
		if (SharedPrefsUtil.getBoolean(s, false)) {
			final SharePlatform platformByName = PlatformFactory.getPlatformByName(activity, s);
			if (platformByName.isAuthorized()) {
				// The subtitle is set only when the client reports a user name.
				if (platformByName.getClient().getUserName() != null) {
					tag.subtitleView.setText(platformByName.getClient().getUserName());
				}
				tag.iconView.setImageResource(ShareUtils.getPlatformIconSmall(s));
			} else {
				tag.subtitleView.setText(R.string.setting_unbound);
				tag.iconView.setImageResource(ShareUtils.getPlatformIconAlt(s));
				// This runs each time the row is drawn, so a lapsed binding is cleared as soon as
				// the row appears.
				SharedPrefsUtil.remove(s);
			}
		} else {
			tag.subtitleView.setText(R.string.setting_unbound);
			tag.iconView.setImageResource(ShareUtils.getPlatformIconAlt(s));
		}
		return inflate;
	}
}
