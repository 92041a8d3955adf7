/*
 * Forwards a tap in the topic list to the popup's listener, passing the tapped row's topic string,
 * then always dismisses the popup.
 */
package com.cydalin.newpowerselfie.phototaker.share.picker;

import android.view.View;
import android.widget.AdapterView;

class TopicItemClickListener implements AdapterView.OnItemClickListener {
	final TopicPopup popup;

	TopicItemClickListener(TopicPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// the last entry is the "more" item
		if (position == popup.topics.size() - 1)
			popup.listener.onMoreSelected();
		else
			popup.listener.onTopicSelected((String) popup.topics.get(position));
		popup.window.dismiss();
	}
}
