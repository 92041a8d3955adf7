/*
 * Applies the same rule to the picture grid: it sends message 1503 when the grid comes to rest, or
 * during a fling while the first item or the end is in view. Touch scrolling sends nothing.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.widget.AbsListView;

class GridScrollListener implements AbsListView.OnScrollListener {
	int firstVisibleItem;
	int visibleItemCount;
	int totalItemCount;
	final PhotoLoadPictureActivity activity;
	

	GridScrollListener(final PhotoLoadPictureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
		int what = -1;
		if (scrollState != 1) {
			// A fling in the middle of the grid returns early without sending anything.
			if (scrollState != 0) {
				if (this.firstVisibleItem != 0) {
					if (this.firstVisibleItem + this.visibleItemCount != this.totalItemCount) {
						return;
					}
				}
			}
			what = 1503;
		}
		if (what != -1) {
			// Skips sending while a 1503 message is already queued, so repeated stops cause one
			// refresh.
			if (!this.activity.handler.hasMessages(what)) {
				this.activity.handler.sendEmptyMessage(what);
			}
		}
	}
}
