/*
 * Touch callback that drives the list header for pull-to-refresh. canDrag grows or shrinks the
 * header by each drag delta while refresh is enabled and idle, setting state 1 at or above 100
 * pixels and 0 below it. isItemSelected applies only upward, negative moves. onTouchEvent requests
 * a refresh when the header has reached 100, then starts a HeaderRestoreTask every 10 ms to shrink
 * it back. isDeletable and canSwipe always return false.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.view.MotionEvent;

import java.util.Timer;

//对头布局的响应
class HeaderTouchListener implements TouchCallback {
    final LazyListView view;

    HeaderTouchListener(LazyListView view) {
        this.view = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        if (view.mHeaderView.getHeight() >= 100 && !view.mIsRefreshing) {
            view.requestRefresh();
        }
        // A new daemon Timer is created on each call and runs the task at a fixed 10 ms rate,
        // starting at once.
        Timer timer = new Timer(true);
        timer.scheduleAtFixedRate(new HeaderRestoreTask(view), 0, 10);
        // Returns false, leaving the event unconsumed.
        return false;
    }

    @Override
    public boolean isItemSelected(int touchDelta) {
        boolean result = false;
        int headerHeight = view.mHeaderView.getHeight();
        if (headerHeight > 0) {
            // Only negative deltas apply; e.g. 130 with delta -40 gives 90, which drops below 100,
            // sets state 0 and plays the rotate-back animation if the state was not already 0.
            if (touchDelta < 0) {
                headerHeight += touchDelta;
                view.setHeaderHeight(headerHeight);
                if (headerHeight <= 100) {
                    if (view.mHeaderState != 0) {
                        view.setHeaderState(0);
                        view.mHeaderImageView.startAnimation(view.mRotate180To0Animation);
                    }
                }
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean isDeletable(int touchDelta) {
        return false;
    }

    @Override
    public boolean canDrag(int touchDelta) {
        boolean result;
        int headerHeight;
        result = false;
        if (view.mEnalbleRefresh) {
            if (!view.mIsRefreshing) {
                // The delta may have either sign; e.g. 80 + 30 = 110 sets state 1, and a later
                // drag back below 100 returns it to 0.
                headerHeight = view.mHeaderView.getHeight() + touchDelta;
                view.setHeaderHeight(headerHeight);
                if (headerHeight < 100) {
                    if (view.mHeaderState != 0) {
                        view.setHeaderState(0);
                    }
                } else {
                    if (view.mHeaderState != 1) {
                        view.setHeaderState(1);
                    }
                }
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean canSwipe(int touchDelta) {
        return false;
    }
}
