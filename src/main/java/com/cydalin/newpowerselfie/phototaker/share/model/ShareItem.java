/*
 * Item with a member list, a timestamp and a count. It is created with an empty list, and
 * getMembers hands back that same list instance, so callers that change it change this item's
 * members.
 */
package com.cydalin.newpowerselfie.phototaker.share.model;

import java.util.ArrayList;

public abstract class ShareItem extends ItemBase {
	protected int type;
	protected long timestamp = 0;
	protected long count = 0;
	protected ArrayList members;

	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp
	 *            the timestamp to set
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return the members
	 */
	public ArrayList getMembers() {
		return members;
	}

	public ShareItem() {
		members = new ArrayList();
	}

	@Override
	protected abstract String computeId();

}
