package com.cydalin.newpowerselfie.phototaker.share.weibo;

import com.cydalin.newpowerselfie.phototaker.share.model.TopicCount;

/**
 * A Weibo account in a friend list, with the remark the user gave it.
 */
public class WeiboUser extends TopicCount {
	/**
	 * Null until set. SharePlatform sets "" when the network gives no remark.
	 */
	private String remark;

	public WeiboUser(String topic) {
		super(topic);
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
