/*
 * A ListView that offers vertical drag steps to a TouchCallback before normal scrolling, while the
 * list is at its first or last rows. The default callback refuses everything, so the list acts as
 * a plain ListView until setOverstepListener replaces it. mLastY holds the raw Y of the previous
 * step, and 0 means none yet. A callback that returns true consumes the move, and the list does
 * not scroll for it.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class OverstepListView extends ListView {

    /**
     * Number of rows from each end that still count as the edge. Both stay 0 here, so only the
     * very first and last positions qualify.
     */
    private int mTailOffset;
    private int mHeadOffset;
    private TouchCallback mOverstepListener;
    private int mLastY;

    public OverstepListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetState();
    }
    private void resetState() {
        mLastY = 0;
        mHeadOffset = 0;
        mTailOffset = 0;
        mOverstepListener = new TouchCallback(){

            @Override
            public boolean isItemSelected(int y) {
                return false;
            }

            @Override
            public boolean canDrag(int y) {
                return false;
            }

            @Override
            public boolean canSwipe(int y) {
                return false;
            }

            @Override
            public boolean isDeletable(int y) {
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return false;
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen Y, so the delta does not depend on where the list itself sits.
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // The callback sees the release before the reference is cleared and the list
                // handles the event.
                mOverstepListener.onTouchEvent(event);
                mLastY = 0;
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                // With no children there is no edge to test, and getChildAt(0) below would return
                // null.
                int childNum = getChildCount();
                if (childNum == 0) {
                    return super.onTouchEvent(event);
                }
                // A move with no recorded start only records the position and returns false.
                if (mLastY == 0) {
                    mLastY = y;
                    return false;
                }

                // Positive means the finger moved down; a last Y of 500 and a current Y of 530
                // give 30.
                int offsetY = y - mLastY;

                int firstItemPos = getFirstVisiblePosition();
                int lastItemPos = getLastVisiblePosition();

                int preItemTop = getChildAt(0).getTop();
                int lastItemBottom = getChildAt(childNum - 1).getBottom();

                int listTop = getListPaddingTop();
                int listBottom = getHeight() - getPaddingBottom();

                // A pull-down at the head needs the first position and the first row's top at or
                // below the top padding, then asks canDrag; at the tail it asks isDeletable. A
                // pull-up at the head checks only the first position and asks isItemSelected; at
                // the tail it asks canSwipe.
                if (offsetY > 0) {
                    //pull down
                    if (firstItemPos <= mHeadOffset && preItemTop >= listTop) {
                        // offset head
                        if (mOverstepListener.canDrag(offsetY)) {
                            // Consumed moves advance mLastY so the next delta is measured from
                            // here.
                            mLastY = y;
                            return true;
                        }
                    } else if (lastItemPos >= getCount() - 1 - mTailOffset
                            && lastItemBottom <= listBottom) {
                        // offset tail
                        if (mOverstepListener.isDeletable(offsetY)) {
                            mLastY = y;
                            return true;							}
                        }
                } else if (offsetY < 0) {
                    //pull up
                    if(firstItemPos <= mHeadOffset){
                        // offset head
                        if(mOverstepListener.isItemSelected(offsetY)){
                            mLastY = y;
                            return true;
                        }
                    } else if (lastItemPos >= getCount() - 1 - mTailOffset
                            && lastItemBottom <= listBottom) {
                        // offset tail
                        if(mOverstepListener.canSwipe(offsetY)){
                            mLastY = y;
                            return true;
                        }
                    }
                }

                // Unconsumed moves, including a zero delta, fall through to normal scrolling.
                break;
        }

        mLastY = y;
        return super.onTouchEvent(event);
    }

    public void setOverstepListener(TouchCallback outeListener) {
        this.mOverstepListener = outeListener;
    }
}
