/*
 * Main-thread handler that applies LazyListView state changes posted from other threads, holding
 * the view weakly. A completed refresh clears the refreshing flag and shows the list. An error
 * hides the list and shows the error view. A finished fetch-more clears its flag and sets footer
 * state 3, and a height message sets the header height from arg1.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

class RefreshHandler extends Handler {
    private WeakReference viewRef;

    public RefreshHandler(LazyListView view) {
        viewRef = new WeakReference(view);
    }

    public void handleMessage(Message msg) {
        LazyListView view = (LazyListView) viewRef.get();
        if (view != null) {
            switch (msg.what) {
                case LazyListView.MESSAGE_WHAT_DID_REFRESH:
                    view.mIsRefreshing = false;
                    view.setHeaderState(-1);
                    view.mInternalListView.setVisibility(View.VISIBLE);
                    view.mErrorView.setVisibility(View.GONE);
                    break;

                case LazyListView.MESSAGE_WHAT_DID_REFRESH_ERROR:
                    // Unlike the success case, mIsRefreshing is left as it is here.
                    view.mInternalListView.setVisibility(View.GONE);
                    view.setHeaderState(-1);
                    view.mErrorView.setVisibility(View.VISIBLE);
                    break;

                case LazyListView.MESSAGE_WHAT_DID_FETCHING_MORE:
                    view.mIsFetchingMore = false;
                    view.setFooterState(3);
                    break;

                case LazyListView.MESSAGE_WHAT_SET_HEADER_HEIGHT:
                    int offsetY = msg.arg1;
                    view.setHeaderHeight(offsetY);
                    break;
            }
        }
    }
}
