/*
 * Builds a focusable popup that holds a topic list, is anchored to a view, and reports choices
 * through a TopicSelectListener. The item click listener reads this object's topics and window
 * fields, so topics must match the rows shown, with the more entry last. The back key and any
 * touch on the content close the window.
 */
package com.cydalin.newpowerselfie.phototaker.share.picker;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cydalin.newpowerselfie.R;

import java.util.ArrayList;

public class TopicPopup {
	PopupWindow window;

	private View contentView;

	private TopicStore topicStore;

	private ListView listView;

	TopicSelectListener listener;
	private View anchor;
	ArrayList topics;
	private TopicItemClickListener itemClickListener;

	public TopicPopup(View anchor, TopicSelectListener listener) {
		this.anchor = anchor;
		this.listener = listener;
		initialize();
	}

	public void selectMore() {
		listener.onMoreSelected();
	}

	private void initialize() {
		topicStore = new TopicStore(anchor.getContext());

		// Created before the content view because setupContentView attaches it to the list.
		itemClickListener = new TopicItemClickListener(this);

		setupContentView();

		// Must follow setupContentView, which creates the view passed to setContentView.
		setupPopupWindow();
	}

	private void setupContentView() {
		contentView = View.inflate(anchor.getContext(),
				R.layout.phototaker_share_topic_more, null);
		listView = (ListView) contentView.findViewById(R.id.topicList);
		listView.setOnItemClickListener(itemClickListener);

		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					window.dismiss();
					result = true;
				}
				return result;
			}
		});
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				window.dismiss();
				return false;
			}
		});
	}

	private void setupPopupWindow() {
		window = new PopupWindow(anchor.getContext());

		// A background drawable is set so that touches outside the popup can dismiss it.
		window.setBackgroundDrawable(new BitmapDrawable());

		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);

		// Width is 260 pixels regardless of screen density; height follows the list content.
		window.setWidth(260);
		window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		window.setAnimationStyle(R.style.Popup_Bounce);

		window.setContentView(contentView);
	}

}
