/*
 * Timer task that shrinks the pull-to-refresh header by 30 pixels per run and posts each new
 * height through the view's handler, so the resize happens on that handler's thread. From above
 * 100 it stops at 100 and cancels itself; from 100 or below it runs down to 0, clears the
 * refreshing flag, then cancels. Example: 150 gives 120 then 100 and stops, while 90 gives 60, 30,
 * 0.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.os.Message;

import java.util.TimerTask;

class HeaderRestoreTask extends TimerTask {
    final LazyListView view;

    HeaderRestoreTask(LazyListView view) {
        super();
        this.view = view;
    }

    /**
     * The height travels in arg1 of a MESSAGE_WHAT_SET_HEADER_HEIGHT message.
     */
    private void postHeaderHeight(int height) {
        Message message;
        message = view.mLazyHandler.obtainMessage(LazyListView.MESSAGE_WHAT_SET_HEADER_HEIGHT);
        message.arg1 = height;
        message.sendToTarget();
    }

    @Override
    public void run() {
        int headerHeight;
        int resultHeight;
        headerHeight = view.mHeaderView.getHeight();
        if (headerHeight > 100) {
            resultHeight = headerHeight - 30;
            // Clamp, e.g. 115 - 30 = 85 becomes 100, so the run ends exactly on 100 and the cancel
            // below fires.
            if (resultHeight <= 100) {
                resultHeight = 100;
            }
            postHeaderHeight(resultHeight);
            if (resultHeight == 100) {
                cancel();
            }
        } else {
            resultHeight = headerHeight - 30;
            // Clamp, e.g. 20 - 30 = -10 becomes 0, which marks the end of the refresh.
            if (resultHeight < 0) {
                resultHeight = 0;
            }
            postHeaderHeight(resultHeight);
            if (resultHeight == 0) {
                view.mIsRefreshing = false;
                cancel();
            }
        }
    }
}
