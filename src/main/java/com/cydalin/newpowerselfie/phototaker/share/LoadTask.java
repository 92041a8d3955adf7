/*
 * One queued thumbnail decode for the loader's worker thread; the loader is held weakly, so a
 * waiting task doesn't keep it reachable.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import java.lang.ref.WeakReference;

class LoadTask implements Runnable {
    ThumbnailTag request;
    WeakReference loader;

    LoadTask(ThumbnailTag request, BitmapLoader loader) {
        this.request = request;
        this.loader = new WeakReference<BitmapLoader>(loader);
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        BitmapLoader loader = (BitmapLoader) this.loader.get();
        if (loader != null) {
            loader.decodeInBackground(this.request);
        }
        // Drops the request after the run so the finished task no longer references the view.
        this.request = null;
    }
}
