/*
 * Callbacks for TopicPopup: either the more row or a named topic was chosen.
 */
package com.cydalin.newpowerselfie.phototaker.share.picker;

public interface TopicSelectListener {
	public void onMoreSelected();

	public void onTopicSelected(String topic);
}
