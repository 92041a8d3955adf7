package com.cydalin.newpowerselfie.phototaker.share.pinyin;

import com.cydalin.newpowerselfie.phototaker.share.model.TopicCount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Friend lists by group, searched by a typed piece of a friend's name.
 */
public class UserIndexMap {
	private HashMap<String, ArrayList> groups = new HashMap<String, ArrayList>();

	/**
	 * Replaces any list already under the group. The list is kept as given, so later changes to it
	 * show up in searches.
	 */
	public void addIndex(String group, ArrayList members) {
		groups.put(group, members);
	}

	/** The group's members whose name holds the query, case ignored. */
	public ArrayList search(String group, String query) {
		ArrayList result = new ArrayList();
		ArrayList members = groups.get(group);
		if (members == null)
			return result;
		// Locale.ROOT gives the same case folding on every device locale. An empty query matches
		// every member that has a name.
		String q = query.toLowerCase(Locale.ROOT);
		for (Object member : members) {
			// Every member must be a TopicCount; anything else throws ClassCastException here.
			String name = ((TopicCount) member).getName();
			if (name != null && name.toLowerCase(Locale.ROOT).contains(q))
				result.add(member);
		}
		return result;
	}
}
