/*
 * Background task that indexes a group's members in ShareManager's shared cache, searches that
 * cache with a pinyin string, and posts the matches to the static handler as message what 2, with
 * arg1 set to the platform code of the group name.
 */
package com.cydalin.newpowerselfie.phototaker.share.picker;

import android.os.AsyncTask;
import android.os.Message;

import com.cydalin.newpowerselfie.phototaker.share.platform.ShareUtils;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
class UpdateFriendsTask extends AsyncTask {
	private String groupName;
	private ArrayList members;
	final ShareManager owner;

	public UpdateFriendsTask(ShareManager owner, String groupName,
			ArrayList members) {
		super();
		this.owner = owner;
		this.groupName = groupName;
		this.members = members;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// ShareManager.search passes a String array, so this cast holds.
		return updateAndFetch((String[]) params);
	}

	@SuppressWarnings("unchecked")
	protected ArrayList updateAndFetch(String... params) {
		String pinyin = params[0];
		ArrayList result = null;
		try {
			owner.cache.addIndex(groupName, members);
			result = owner.cache.search(groupName, pinyin);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((ArrayList) result);
	}

	protected void deliverResult(ArrayList result) {
		if (ShareManager.handler != null) {
			Message msg = ShareManager.handler.obtainMessage(2);
			msg.arg1 = ShareUtils.getPlatformCode(groupName);
			msg.obj = result;
			msg.sendToTarget();
		}
	}
}
