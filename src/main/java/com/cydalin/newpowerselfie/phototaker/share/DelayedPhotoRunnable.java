package com.cydalin.newpowerselfie.phototaker.share;

import java.lang.ref.WeakReference;

/**
 * Delayed Runnable for removing the photo after the user releases it on the
 * screen. It uses a delay in order the animation to be visible.
 */
class DelayedPhotoRunnable implements Runnable {

    /**
     * A weak reference, so a pending removal does not keep the view alive; nothing happens if it
     * has already been collected.
     */
    WeakReference viewRef;
    String tag;


    public DelayedPhotoRunnable(PhotosView view, String tag) {
        viewRef = new WeakReference<PhotosView>(view);
        this.tag = tag;
    }


    public void run() {
        PhotosView view = (PhotosView) viewRef.get();
        if (view != null) {
            view.removePhotoAnimated(tag);
        }
    }
}
