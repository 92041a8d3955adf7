/*
 * Loads small square thumbnails off the UI thread and keeps each decoded result in a map keyed by
 * file path. On a hit, showImage sets the cached bitmap on the view at once. On a miss, it queues
 * a LoadTask, whose worker calls decodeInBackground: that decodes a 120x120 crop, applies the EXIF
 * orientation, caches the ThumbnailTag and passes it to deliverToView, which posts a SetImageTask
 * through the handler. The shared running flag lets cancelAll and shutdown make queued work return
 * without decoding. Each step re-checks the view's tag, so a reused view is skipped when it now
 * expects another path.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.helper.ExifHelper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class BitmapLoader {
    // view tag key holding the path the view currently expects
    private static final int IMAGE_KEY = -1412567296;
    /**
     * Target crop size in pixels for the decode, 120 by 120.
     */
    private static final int GRID_WIDTH = 120;
    private static final int GRID_HEIGHT = 120;

    private ConcurrentHashMap cache;
    private Handler handler;
    private LinkedBlockingQueue taskQueue;
    private ThreadPoolExecutor executor;
    private AtomicBoolean running;

    public BitmapLoader(Handler handler) {
        this.cache = new ConcurrentHashMap();
        this.handler = handler;
        this.taskQueue = new LinkedBlockingQueue();
        // Core size 0 with maximum 1 and an unbounded queue gives at most one worker thread, which
        // ends after 30 idle seconds; further tasks wait in the queue in order.
        this.executor = new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, taskQueue);
        // Starts true; showImage sets it back to true on every miss, so loading resumes after
        // cancelAll.
        this.running = new AtomicBoolean(true);
    }

    /**
     * A cached entry whose bitmap is missing or recycled counts as a miss and yields null, the
     * same as an absent key.
     */
    public Bitmap getCachedBitmap(String key) {
        ThumbnailTag viewTag = (ThumbnailTag) cache.get(key);
        if (viewTag != null) {
            Bitmap bmp = viewTag.getBitmap();
            if (bmp != null && !bmp.isRecycled()) {

                return bmp;
            }
        }
        return null;
    }

    public void showImage(ThumbnailTag tag) {
        Bitmap bmp = getCachedBitmap(tag.getKey());
        // Re-enabling the flag before queueing keeps decodeInBackground from dropping this request
        // after an earlier cancelAll.
        if (bmp == null || bmp.isRecycled()) {
            running.set(true);
            execute(new LoadTask(tag, this));
        } else {
            ImageView imageView = tag.getView();
            if (imageView != null) {
                imageView.setImageBitmap(bmp);
            }
        }
    }

    /**
     * Runs on the worker thread and touches the view only through handler.post, and only while the
     * view's tag still matches this key.
     */
    private void deliverToView(ThumbnailTag tag) {
        Bitmap holder = tag.getBitmap();
        ImageView imageView = tag.getView();
        if (imageView != null) {
            String key = tag.getKey();
            Object imageKey = imageView.getTag(IMAGE_KEY);
            if (imageKey != null && imageKey.toString().equals(key)) {
                if (holder != null && !holder.isRecycled()) {
                    if (handler != null) {
                        // SetImageTask re-checks for recycling on the UI thread, since the bitmap
                        // may be recycled between this post and its run.
                        handler.post(new SetImageTask(imageView, holder));
                    }
                } else {
                    // The bitmap was recycled after decoding, so the stale entry is dropped and a
                    // fresh load is queued for the same view and key.
                    if (cache != null) {
                        cache.remove(key);
                    }
                    showImage(new ThumbnailTag(imageView, key));
                }
            }
        }
    }

    public void execute(Runnable runnable) {
        synchronized (executor) {
            if (executor != null) {
                executor.execute(runnable);
            }
        }
    }

    /**
     * Clears waiting tasks and lowers the flag so a task the worker already took returns early;
     * the executor stays usable for later requests.
     */
    public void cancelAll() {
        running.set(false);
        taskQueue.clear();
    }

    /**
     * Stops the worker, waits up to one second, recycles every cached bitmap and nulls all fields,
     * after which the loader can't be used again.
     */
    public void shutdown() {
        running.set(false);
        if (executor != null) {
            executor.shutdownNow();
        }
        try {
            executor.awaitTermination(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (taskQueue != null) {
            taskQueue.clear();
        }
        if (cache != null) {
            // ConcurrentHashMap iterators are weakly consistent, so removing entries during this
            // loop doesn't throw.
            for (Object key : cache.keySet()) {
                ThumbnailTag bmp = (ThumbnailTag) cache.remove(key);
                if (bmp != null) {
                    Bitmap decoded = bmp.getBitmap();
                    if (decoded != null && !decoded.isRecycled()) {
                        decoded.recycle();
                    }
                }
            }
        }
        cache = null;
        executor = null;
        handler = null;
        taskQueue = null;
    }

    /**
     * Called by LoadTask on the worker thread; it returns without work after a cancel or shutdown,
     * or when the view has been re-tagged for another path.
     */
    final void decodeInBackground(ThumbnailTag tag) {
        if (tag == null) {
            return;
        }
        if (!running.get()) {
            return;
        }
        ImageView view = tag.getView();
        if (view != null) {
            Object imageKey = view.getTag(IMAGE_KEY);
            if (imageKey != null && imageKey.toString().equals(tag.getKey())) {
                if (tag != null && (cache == null || !cache.contains(tag.getKey()))) {
                    // Decodes the file named by the key, cropped to 120x120 in ARGB_8888.
                    Bitmap decoded = BitmapUtils.loadBitmapCropped(tag.getKey(), GRID_WIDTH,
                            GRID_HEIGHT, Bitmap.Config.ARGB_8888);
                    if (decoded != null) {
                        int orientation = ExifHelper.readOrientation(tag.getKey());
                        Bitmap rotated = BitmapUtils.applyExifOrientation(decoded, orientation);

                        // applyExifOrientation may return its input or a new bitmap; the source is
                        // recycled only when a different bitmap came back, so the tag never keeps
                        // a recycled one.
                        if (rotated != null && rotated != decoded) {
                            tag.setBitmap(rotated);
                            decoded.recycle();
                        } else {
                            tag.setBitmap(decoded);
                        }
                        if (cache != null) {
                            cache.put(tag.getKey(), tag);
                        }
                        deliverToView(tag);
                    }
                } else {
                    deliverToView(tag);
                }
            }
        }
    }
}
