/*
 * Background task that fetches a platform's friend list and posts its members to ShareManager's
 * static handler as message what 1, with arg1 set to the platform id. doInBackground runs off the
 * UI thread, and onPostExecute delivers the result on the UI thread.
 */
package com.cydalin.newpowerselfie.phototaker.share.picker;

import android.os.AsyncTask;
import android.os.Message;

import com.cydalin.newpowerselfie.phototaker.share.model.ItemStatus;
import com.cydalin.newpowerselfie.phototaker.share.model.ShareItem;
import com.cydalin.newpowerselfie.phototaker.share.platform.SharePlatform;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
class LoadMembersTask extends AsyncTask {
	private ArrayList members;
	private SharePlatform session;
	final ShareManager owner;

	public LoadMembersTask(ShareManager owner, SharePlatform session,
			ArrayList members) {
		super();
		this.owner = owner;
		this.session = session;
		this.members = members;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchMembers(params);
	}

	protected ArrayList fetchMembers(Object... params) {
		// params[0] must be present; ShareManager passes the update flag here.
		Boolean refresh = Boolean.valueOf(params[0].toString());
		ShareItem group = session.getFriendList();
		// A missing list, or any status other than OK, yields null, and that null is still posted
		// so the receiver sees the failure.
		if (group == null || group.getStatus() != ItemStatus.OK)
			return null;
		return group.getMembers();
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((ArrayList) result);
	}

	protected void deliverResult(ArrayList result) {
		if (ShareManager.handler != null) {
			Message msg = ShareManager.handler.obtainMessage(1);
			msg.obj = result;
			msg.arg1 = session.getPlatformId();
			msg.sendToTarget();
		}
		super.onPostExecute(result);
	}
}
