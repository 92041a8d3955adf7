package com.cydalin.newpowerselfie.phototaker.share;

import android.view.MotionEvent;

/**
 * Callbacks queried when a photo is touched, depending on its position.
 */
public interface TouchCallback {

    /**
     * Tell whether the item at the specified position can be dragged.
     * @param position Position of the item.
     * @return True if can be dragged, false otherwise.
     */
    boolean canDrag(int position);


    /**
     * Tell whether the item at the specified position can be swiped to delete.
     * @param position Position of the item.
     * @return True if can swipe, false otherwise.
     */
    boolean canSwipe(int position);


    /**
     * Tell whether the item at the specified position can be deleted. 
     * @param position Position of the item.
     * @return True if can be deleted, false otherwise.
     */
    boolean isDeletable(int position);


    /**
     * Tell whether the item at the specified position is the one selected.
     * @param position Position of the item.
     * @return True if already selected, false otherwise.
     */
    boolean isItemSelected(int position);


    /**
     * Pass the event on for processing.
     * 
     * @param event
     *            MotionEvent to process.
     * @return True if event was handled, false otherwise.
     */
    boolean onTouchEvent(MotionEvent event);
}
