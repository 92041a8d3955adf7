/*
 * Watches the album list's scroll state and records its visible range. It sends message 1503 to
 * the activity handler when scrolling comes to rest, or during a fling while the first row or the
 * last row is in view. It never queues a second copy while one is pending.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.widget.AbsListView;

class FolderScrollListener implements AbsListView.OnScrollListener {
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    final PhotoLoadPictureActivity activity;
    
    FolderScrollListener(final PhotoLoadPictureActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
        int what = -1;
        // In AbsListView, state 0 is idle, 1 is touch scrolling and 2 is fling. Touch scrolling
        // never sends the message, and idle always does. A fling sends it only at either end, e.g.
        // first 10 plus 8 visible equals a total of 18.
        if (scrollState != 1) {
            if (scrollState == 0 || this.firstVisibleItem == 0 || this.visibleItemCount + this.firstVisibleItem == this.totalItemCount) {
                what = 1503;
            }
        }
        if (what != -1 && !this.activity.handler.hasMessages(what)) {
            this.activity.handler.sendEmptyMessage(what);
        }
    }
    
    @Override
    public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Kept for onScrollStateChanged, which receives no position data of its own.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }
}
