/*
 * Feeds share platforms to a list view, reading names and keys by position from the owning
 * ShareMultiActivity's parallel lists snsNameList and snsKeyList. For each row it checks a saved
 * boolean flag under the platform key, asks the platform for its auth state, and picks the icon,
 * label and status badge from that. Rows whose state is -1 or 0 also lose their saved flag, so the
 * next draw shows them as unflagged.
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
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareUtils;
import com.cydalin.newpowerselfie.phototaker.share.platform.SharePlatform;

public class ShareMultiAdapter extends BaseAdapter {
	final ShareMultiActivity activity;
	
	public ShareMultiAdapter(ShareMultiActivity mactivity){
		activity   = mactivity;
	}

	@Override
	public int getCount() {
		// The count follows the name list; the key list must be at least as long, since getView
		// indexes both by the same position.
		return activity.snsNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.snsNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String key = activity.snsKeyList.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(activity.getApplicationContext())
					.inflate(R.layout.activity_share_share_item, null);
		}
		convertView.setTag(position);
		ImageView iconImg = (ImageView) convertView
				.findViewById(R.id.im_share_icon);
		TextView nameTxt = (TextView) convertView
				.findViewById(R.id.txt_share_name);
		TextView checkStatus = (TextView) convertView
				.findViewById(R.id.check_status);

		nameTxt.setText(activity.snsNameList.get(position));

		// Only rows with a saved true flag are checked against the platform; all others keep the
		// alternate icon and the default name.
		if (SharedPrefsUtil.getBoolean(key, false)) {
			SharePlatform platform = PlatformFactory.getPlatformByName(activity,key);
			// For states -1 and 0 the flag is removed, so on the next redraw this row takes the
			// plain else branch at the bottom; only state 0 also sets the status badge.
			if (platform.getAuthState() == -1) {
				iconImg.setBackgroundResource(ShareUtils
						.getPlatformIconAlt(key));
				SharedPrefsUtil.remove(key);
			} else if (platform.getAuthState() == 0) {
				iconImg.setBackgroundResource(ShareUtils
						.getPlatformIconAlt(key));
				SharedPrefsUtil.remove(key);
				checkStatus
						.setBackgroundResource(R.drawable.alipay_portraitno_r);
			} else {
				// The label is replaced only when the client reports a user name; otherwise the
				// platform name set above stays.
				if (platform.getClient().getUserName() != null)
					nameTxt.setText(platform.getClient().getUserName());
				
				// The saved last selection is one string and matching is by substring, so the key
				// only has to appear somewhere in it; a match gets the small icon.
				if (SharedPrefsUtil.getString("last_sns_selection", null) != null
						&& SharedPrefsUtil.getString("last_sns_selection", null).contains(key)) 
					{
					iconImg.setBackgroundResource(ShareUtils.getPlatformIconSmall(key));
				}
					
				else {
					iconImg.setBackgroundResource(ShareUtils
							.getPlatformIconAlt(key));
				}
			}
		} else {
			iconImg.setBackgroundResource(ShareUtils.getPlatformIconAlt(key));
		}

		return convertView;
	}

}
