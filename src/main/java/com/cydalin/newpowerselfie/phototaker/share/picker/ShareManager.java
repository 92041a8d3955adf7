/*
 * Single shared coordinator for the share picker. It starts background member loads and pinyin
 * searches, whose results arrive as handler messages (what 1 for loads, 2 for searches), and it
 * saves friend groups to disk. The handler is static, so the latest one passed to getInstance
 * receives results from all tasks, including tasks started earlier.
 */
package com.cydalin.newpowerselfie.phototaker.share.picker;

import android.content.Context;
import android.os.Handler;

import com.cydalin.newpowerselfie.phototaker.share.platform.PlatformFactory;
import com.cydalin.newpowerselfie.phototaker.share.platform.SharePlatform;
import com.cydalin.newpowerselfie.phototaker.share.pinyin.UserIndexMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ShareManager {
	static Handler handler;
	UserIndexMap cache;
	private Context context;
	private FriendStore friendStore;

	private static ShareManager instance;

	public static ShareManager getInstance(Handler handler, Context context) {
		if (instance == null)
			instance = new ShareManager(handler, context);
		else
			ShareManager.handler = handler;
		return instance;
	}

	private ShareManager(Handler handler, Context context) {
		ShareManager.handler = handler;
		// Keeps the application context so the singleton does not hold on to an activity.
		this.context = context.getApplicationContext();
		cache = new UserIndexMap();
		friendStore = new FriendStore(this.context);
	}

	public void loadMembers(SharePlatform session, ArrayList members, boolean update) {
		new LoadMembersTask(this, session, members).execute(update);
	}

	public void search(
		String platform,
		ArrayList members,
		String pinyin
	) {
		new UpdateFriendsTask(this, platform, members).execute(new String[] { pinyin });
	}

	public void saveFriendGroups(HashMap groups) {
		for (String group : (Set<String>) groups.keySet()) {
			SharePlatform session = PlatformFactory.getPlatformByName(context,
					group);
			ArrayList members = (ArrayList) groups.get(group);
			// An exception for one group is printed, and the remaining groups are still saved.
			try {
				friendStore.saveGroup(group, session.getClient().getUserName(), members);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
