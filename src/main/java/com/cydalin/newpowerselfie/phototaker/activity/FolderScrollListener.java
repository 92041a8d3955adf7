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
    public void onScrollStateChanged(final AbsListView absListView, final int n) {
        int n2 = -1;
        if (n != 1) {
            if (n == 0 || this.firstVisibleItem == 0 || this.visibleItemCount + this.firstVisibleItem == this.totalItemCount) {
                n2 = 1503;
            }
        }
        if (n2 != -1 && !this.activity.handler.hasMessages(n2)) {
            this.activity.handler.sendEmptyMessage(n2);
        }
    }
    
    @Override
    public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }
}
